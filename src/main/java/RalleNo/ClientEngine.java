/*
 * The HTTP client behind ClientWrapper, over java.net.HttpURLConnection. The request goes to the URI,
 * or else to the endpoint (or "http://" and the host) followed by the path, with the query parameters
 * appended. Timeouts and the retry delay are in seconds; a request that gets no answer is tried again
 * retry-count times. Every setting and the last answer are kept until reset.
 */
package RalleNo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Vector;
import java.util.stream.Collectors;

public class ClientEngine {
  /** Set while the owner applies its default settings. */
  public boolean initializing;
  private final ClientEvents events;
  /**
   * Holds every setting under a fixed name together with the last answer's status, headers and
   * body; the getters read it through text, number and part, and reset empties it all.
   */
  private final HashMap<String, Object> state = new HashMap<>();

  /** Events go to the given receiver; the owner object is not needed by this engine. */
  public ClientEngine(ClientEvents events, Object owner) {
    this.events = events;
  }

  /** Settings of authentication or of the connection. */
  public static class Settings {
    String domain, realm, user, workstation;
    int port, maxConnections, authType, retryCount, authScheme;
    /**
     * Redirects are followed unless turned off; of these fields, execute and request read only
     * retryCount and followRedirects of the connection settings.
     */
    boolean keepAlive, followRedirects = true;

    public void setDomain(String value) { domain = value; }
    public void setRealm(String value) { realm = value; }
    public void setUser(String value) { user = value; }
    public void setWorkstation(String value) { workstation = value; }
    public void setPort(int value) { port = value; }
    public void setMaxConnections(int value) { maxConnections = value; }
    public void setAuthType(int value) { authType = value; }
    public void setRetryCount(int value) { retryCount = value; }
    public void setAuthScheme(int value) { authScheme = value; }
    public void setKeepAlive(boolean value) { keepAlive = value; }
    public void setFollowRedirects(boolean value) { followRedirects = value; }
  }

  /**
   * Each setter only records its value in state; nothing is checked or sent until execute.
   */
  public void setAutoConnect(boolean value) throws ClientException { state.put("autoConnect", value); }
  public void setPersistConnection(boolean value) throws ClientException { state.put("persistConnection", value); }
  public void setProxyHost(String value) throws ClientException { state.put("proxyHost", value); }
  public void setProxyPort(int value) throws ClientException { state.put("proxyPort", value); }
  public void setProxyUser(String value) throws ClientException { state.put("proxyUser", value); }
  public void setProxyPassword(String value) throws ClientException { state.put("proxyPassword", value); }
  public void setUseProxy(boolean value) throws ClientException { state.put("useProxy", value); }
  public void setReadTimeout(int value) throws ClientException { state.put("readTimeout", value); }
  public void setTimeout(int value) throws ClientException { state.put("timeout", value); }
  public void setRetryDelay(int value) throws ClientException { state.put("retryDelay", value); }
  public void setContentType(String value) throws ClientException { state.put("contentType", value); }
  public void setContentLength(long value) throws ClientException { state.put("contentLength", value); }
  public void setCharset(String value) throws ClientException { state.put("charset", value); }
  public void setUserAgent(String value) throws ClientException { state.put("userAgent", value); }
  public void setAccept(String value) throws ClientException { state.put("accept", value); }
  public void setVersion(String value) throws ClientException { state.put("version", value); }
  public void setTokenType(String value) throws ClientException { state.put("tokenType", value); }
  public void setTokenValue(String value) throws ClientException { state.put("tokenValue", value); }
  public void setTokenScope(String value) throws ClientException { state.put("tokenScope", value); }
  public void setSignature(String value) throws ClientException { state.put("signature", value); }
  /** The scheme written before the signature in the Authorization header. */
  public void setPrefix(String value) throws ClientException { state.put("prefix", value); }
  public void setAccountKey(String value) throws ClientException { state.put("accountKey", value); }
  public void setAuthHost(String value) throws ClientException { state.put("authHost", value); }
  public void setTableName(String value) throws ClientException { state.put("tableName", value); }
  public void setEndpoint(String value) throws ClientException { state.put("endpoint", value); }
  public void setUri(String value) throws ClientException { state.put("uri", value); }
  public void setHost(String value) throws ClientException { state.put("host", value); }
  public void setPath(String value) throws ClientException { state.put("path", value); }
  public void setMethod(String value) throws ClientException { state.put("method", value); }
  public void setBody(byte[] value) throws ClientException { state.put("body", value); }

  /**
   * An unset name reads as "", so an empty setting and a missing one are treated alike by every
   * check below.
   */
  private String text(String name) {
    Object value = state.get(name);
    return value == null ? "" : value.toString();
  }

  /**
   * Unset reads as 0; a stored value that is not a Number fails with ClassCastException.
   */
  private int number(String name) {
    Object value = state.get(name);
    return value == null ? 0 : ((Number) value).intValue();
  }

  @SuppressWarnings("unchecked")
  private <T> T part(String name, T empty) {
    // computeIfAbsent stores the default, so callers get the live collection and anything they add
    // stays in state until request clears it or reset runs.
    return (T) state.computeIfAbsent(name, k -> empty);
  }

  private String target() {
    if (!text("uri").isEmpty()) return text("uri");
    return (text("endpoint").isEmpty() ? "http://" + text("host") : text("endpoint")) + text("path");
  }

  public boolean isSecure() { return target().startsWith("https:"); }
  public boolean isUseProxy() { return Boolean.TRUE.equals(state.get("useProxy")); }
  public int getProxyPort() { return number("proxyPort"); }
  public String getProxyPassword() { return text("proxyPassword"); }
  public int getConnectTimeout() { return number("timeout"); }
  public int getStatusCode() { return number("statusCode"); }
  public String getStatusMessage() { return text("statusMessage"); }
  public String getRequestLine() { return text("requestLine"); }
  public String getRawResponse() { return text("rawResponse"); }
  public String getErrorText() { return text("errorText"); }
  public byte[] getBody() { return (byte[]) state.get("body"); }
  public byte[] getResponseBody() { return part("responseBody", new byte[0]); }
  public Vector<RequestHeader> getRequestHeaders() { return part("requestHeaders", new Vector<>()); }
  public Vector<ResponseHeader> getResponseHeaders() { return part("responseHeaders", new Vector<>()); }
  public Settings getAuthSettings() throws ClientException { return part("authSettings", new Settings()); }
  public Settings getConnectionSettings() throws ClientException { return part("connectionSettings", new Settings()); }

  /** The first label of the host the request goes to. */
  public String getAccountName() {
    String host = URI.create(target()).getHost();
    return host == null ? "" : host.split("\\.")[0];
  }

  public String getResponseText() {
    // Decodes with the charset setting when set, else UTF-8; an unknown charset name makes
    // Charset.forName throw.
    return new String(getResponseBody(), text("charset").isEmpty() ? StandardCharsets.UTF_8 : Charset.forName(text("charset")));
  }

  public String resolveHeader(String name) throws ClientException {
    // Names match case-insensitively and the first match wins; the null for an absent header lets
    // AbstractTableSource.read leave that name out of its continuation.
    for (ResponseHeader header : getResponseHeaders()) {
      if (header.getName().equalsIgnoreCase(name)) return header.getValue();
    }
    return null;
  }

  public void addCookie(RequestCookie cookie) throws ClientException { part("cookies", new ArrayList<RequestCookie>()).add(cookie); }
  public void addQueryParam(QueryParam param) throws ClientException { part("queryParams", new ArrayList<QueryParam>()).add(param); }

  /**
   * Clears settings and answers alike; the next getAuthSettings or getConnectionSettings makes a
   * fresh Settings that follows redirects again.
   */
  public void reset() throws ClientException { state.clear(); }

  public void send() throws ClientException { execute(new ExecuteOptions()); }

  public void readFrom(InputStream in) throws ClientException {
    try {
      // The whole stream becomes the body, which also makes request default to POST.
      setBody(in.readAllBytes());
    } catch (IOException e) {
      throw new ClientException(e.getMessage());
    }
  }

  public void writeTo(OutputStream out) throws ClientException {
    try {
      out.write(getResponseBody());
    } catch (IOException e) {
      throw new ClientException(e.getMessage());
    }
  }

  public void execute(ExecuteOptions options) throws ClientException {
    // With retryCount 2 the attempts are numbered 0, 1 and 2, and the third IOException is thrown
    // as ClientException; only IOException is retried, while a ClientException from request passes
    // straight out.
    for (int attempt = 0; ; attempt++) {
      try {
        request();
        return;
      } catch (IOException e) {
        state.put("errorText", e.toString());
        // Each failed attempt is reported, whether or not it is retried, and errorText keeps the
        // latest one.
        events.onError(-1, e.toString());
        if (attempt >= getConnectionSettings().retryCount) throw new ClientException(e.toString());
      }
      try {
        // retryDelay is in seconds; unset or zero retries at once.
        Thread.sleep(number("retryDelay") * 1000L);
      } catch (InterruptedException e) {
        throw new ClientException("Interrupted before a retry.");
      }
    }
  }

  private void request() throws IOException, ClientException {
    // Clears the previous answer so that a failed attempt leaves status 0 and empty text instead
    // of stale values; query parameters, cookies and request headers stay and are sent again.
    for (String name : new String[] {"statusCode", "statusMessage", "rawResponse", "errorText", "responseBody", "responseHeaders"}) {
      state.remove(name);
    }
    StringBuilder address = new StringBuilder(target());
    // Parameters are appended as given, without encoding; the first uses '?' only when the address
    // has none, so a target already holding "?NextRowKey=x" gets "&$top=5".
    for (QueryParam param : part("queryParams", new ArrayList<QueryParam>())) {
      address.append(address.indexOf("?") < 0 ? '?' : '&').append(param.name).append('=').append(param.value);
    }
    // A malformed address throws MalformedURLException, an IOException, so execute counts it as a
    // failed attempt.
    URL url = new URL(address.toString());
    HttpURLConnection connection = (HttpURLConnection) (isUseProxy()
        ? url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(text("proxyHost"), getProxyPort())))
        : url.openConnection());
    byte[] body = getBody();
    // An explicit method wins; otherwise a body means POST and no body means GET.
    String method = text("method").isEmpty() ? (body == null ? "GET" : "POST") : text("method");
    connection.setRequestMethod(method);
    // Seconds become milliseconds; 0, the value when unset, makes HttpURLConnection wait without
    // limit.
    connection.setConnectTimeout(getConnectTimeout() * 1000);
    connection.setReadTimeout(number("readTimeout") * 1000);
    connection.setInstanceFollowRedirects(getConnectionSettings().followRedirects);
    // The charset is added only when a content type is set, so "application/json" with charset
    // "utf-8" gives "application/json; charset=utf-8".
    String type = text("contentType") + (text("contentType").isEmpty() || text("charset").isEmpty() ? "" : "; charset=" + text("charset"));
    // A token type with a token value wins; otherwise the signature is used, after the prefix and
    // a space when both are set, and with no signature the header is left out.
    String authorization = text("tokenType").isEmpty() || text("tokenValue").isEmpty()
        ? (text("prefix").isEmpty() || text("signature").isEmpty() ? "" : text("prefix") + " ") + text("signature")
        : text("tokenType") + " " + text("tokenValue");
    // Basic proxy credentials are sent only through a proxy and only when a proxy user is set.
    String proxyUser = isUseProxy() && !text("proxyUser").isEmpty()
        ? "Basic " + Base64.getEncoder().encodeToString((text("proxyUser") + ":" + getProxyPassword()).getBytes(StandardCharsets.UTF_8)) : "";
    String cookies = part("cookies", new ArrayList<RequestCookie>()).stream().map(Object::toString).collect(Collectors.joining("; "));
    String[][] headers = {{"Accept", text("accept")}, {"User-Agent", text("userAgent")}, {"Content-Type", type},
        {"x-ms-version", text("version")}, {"Authorization", authorization}, {"Proxy-Authorization", proxyUser}, {"Cookie", cookies}};
    // Empty values are skipped, so unset settings add no header.
    for (String[] header : headers) {
      if (!header[1].isEmpty()) connection.setRequestProperty(header[0], header[1]);
    }
    // Custom headers are set after the fixed ones, so one with the same name replaces it.
    for (RequestHeader header : getRequestHeaders()) {
      connection.setRequestProperty(header.getName(), header.getValue());
    }
    state.put("requestLine", method + " " + url.getFile() + " HTTP/1.1");
    if (body != null) {
      connection.setDoOutput(true);
      // Fixed-length streaming is used only when a positive length was set; otherwise
      // HttpURLConnection buffers the body.
      if (number("contentLength") > 0) connection.setFixedLengthStreamingMode(number("contentLength"));
      try (OutputStream out = connection.getOutputStream()) {
        out.write(body);
      }
    }

    // This call sends the request and waits for the status; an HTTP error status does not throw
    // here.
    int status = connection.getResponseCode();
    state.put("statusCode", status);
    state.put("statusMessage", connection.getResponseMessage());
    // Field 0 of HttpURLConnection is the status line, which also heads rawResponse.
    events.onStatus(status, connection.getHeaderField(0));
    StringBuilder raw = new StringBuilder(connection.getHeaderField(0)).append("\r\n");
    // Header fields follow from index 1 until a null key marks the end.
    for (int i = 1; connection.getHeaderFieldKey(i) != null; i++) {
      getResponseHeaders().add(new ResponseHeader(connection.getHeaderFieldKey(i), connection.getHeaderField(i)));
      String line = connection.getHeaderFieldKey(i) + ": " + connection.getHeaderField(i);
      raw.append(line).append("\r\n");
      events.onHeader(line.length(), line);
    }
    ByteArrayOutputStream received = new ByteArrayOutputStream();
    ChecksumAlgorithm checksum = new Adler32Checksum();
    // Error bodies come from the error stream, which may be null; try-with-resources skips closing
    // a null resource, and the loop condition checks it too.
    try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
      byte[] block = new byte[8192];
      for (int n; in != null && (n = in.read(block)) > 0; ) {
        received.write(block, 0, n);
        // The checksum runs over all bytes so far, and onChunk gets the total, that running value,
        // the chunk length and a copy of just that chunk, since block is reused.
        checksum.update(block, 0, n);
        events.onProgress(received.size());
        events.onChunk(received.size(), checksum.getChecksum(), n, Arrays.copyOf(block, n));
      }
    }
    // Stored before rawResponse is built, because getResponseText reads responseBody.
    state.put("responseBody", received.toByteArray());
    state.put("rawResponse", raw.append("\r\n").append(getResponseText()).toString());
    // An error status is recorded and reported but not thrown; callers check getStatusCode, as
    // AbstractTableSource.read does.
    if (status >= 400) {
      state.put("errorText", status + " " + getStatusMessage());
      events.onError(status, getErrorText());
    }
  }
}

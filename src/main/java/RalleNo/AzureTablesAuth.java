/*
 * Shared Key signing and the endpoint of the table service. The string to sign is the method, an
 * empty Content-MD5, the content type, the x-ms-date and the canonical resource: "/", the account and
 * the request URL's path. Signing adds to the request options the x-ms-date, x-ms-version and
 * Authorization headers (as "header:NAME"), the account and the signed resource path.
 */
package RalleNo;

import java.net.PasswordAuthentication;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Locale;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AzureTablesAuth {
  static final String VERSION = "2019-02-02";

  /** The request URL's path: the Endpoint property's path, if any, then "/TABLE()". */
  public static String getResourcePath(ConnectorScope scope) {
    String endpoint = ((ConnectionContext) scope.getVariable("connection")).getProperty("Endpoint");
    String base = StringUtil.isNullOrEmpty(endpoint) ? "" : URI.create(endpoint).getPath().replaceAll("/+$", "");
    return base + "/" + ((QueryContext) scope.getVariable("query")).getStatement().getSource().getName() + "()";
  }

  public static void signRequest(PasswordAuthentication credentials, ConfigSettings requestOptions, String contentType, String method, String path)
      throws ConnectorException {
    String account = credentials.getUserName();
    String date = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).format(ZonedDateTime.now(ZoneOffset.UTC));
    String stringToSign = method + "\n\n" + (contentType == null ? "" : contentType) + "\n" + date + "\n/" + account + path;
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(Base64.getDecoder().decode(new String(credentials.getPassword())), "HmacSHA256"));
      String signature = Base64.getEncoder().encodeToString(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8)));
      requestOptions.add("account", account);
      requestOptions.add("resourcepath", path);
      requestOptions.add("header:x-ms-date", date);
      requestOptions.add("header:x-ms-version", VERSION);
      requestOptions.add("header:Authorization", "SharedKey " + account + ":" + signature);
    } catch (GeneralSecurityException | IllegalArgumentException e) {
      throw new ConnectorException("Cannot sign the request with the AccountKey: " + ExceptionUtil.getMessage(e));
    }
  }

  /** The endpoint option when set, else the account's storage or CosmosDB table endpoint. */
  public static String getEndpointUrl(ConfigSettings requestOptions, String backend) {
    String endpoint = requestOptions.get("endpoint");
    if (!StringUtil.isNullOrEmpty(endpoint)) return endpoint;
    return "https://" + requestOptions.get("account") + (StringUtil.equalsIgnoreCase(backend, "CosmosDB") ? ".table.cosmos.azure.com" : ".table.core.windows.net");
  }
}

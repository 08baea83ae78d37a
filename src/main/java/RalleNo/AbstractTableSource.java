/*
 * A table read over HTTP. initialize takes the connection's properties and credentials, the query's
 * table and the Endpoint property as the "endpoint" option; the subclass then fills the request
 * options and base URL, and finishInitialize fixes the request URL from the base URL and the
 * signed resource path. read sends the request with its "header:" options and $top = pageSize and
 * reads the entities of the JSON answer; with "pagination:type" "responseheader", it asks again with
 * each "responseheader:name#" set to the value of its "responseheader:value#" header while the answer
 * has any. With "pushOnlyHeaders" each page gives one row of those header values instead.
 */
package RalleNo;

import java.net.PasswordAuthentication;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public abstract class AbstractTableSource {
  protected String outputFormat;
  protected int pageSize;
  protected boolean parseJson;
  protected boolean xmlOutput;
  protected boolean useCache;
  protected boolean preserveCase;
  protected boolean includeResponseHeaders;
  protected ConfigSettings properties;
  protected ConfigSettings requestOptions;
  protected PasswordAuthentication credentials;
  protected String tableName;
  protected ErrorConfig responseHandler;
  private String baseUrl;
  private String url;

  protected void initialize(ConnectorScope scope) {
    properties = ((ConnectionContext) scope.getVariable("connection")).properties;
    credentials = new PasswordAuthentication(properties.get("AccountName"), Objects.toString(properties.get("AccountKey"), "").toCharArray());
    tableName = ((QueryContext) scope.getVariable("query")).getStatement().getSource().getName();
    requestOptions = new ConfigSettings();
    requestOptions.add("endpoint", properties.get("Endpoint"));
  }

  protected void setBaseUrl(String baseUrl) {
    this.baseUrl = baseUrl;
  }

  protected void finishInitialize(ConnectorScope scope) throws ConnectorException {
    try {
      url = URI.create(baseUrl).resolve(requestOptions.get("resourcepath")).toString();
    } catch (IllegalArgumentException e) {
      throw new ConnectorException("Invalid endpoint URL " + baseUrl + ": " + e.getMessage());
    }
  }

  public List<Map<String, String>> read() throws ConnectorException {
    List<Map<String, String>> rows = new ArrayList<>();
    String continuation = "";
    do {
      ClientWrapper client = new ClientWrapper();
      client.setUri(url + continuation);
      client.addQueryParam("$top", pageSize);
      client.setAccept("application/json;odata=nometadata");
      requestOptions.values.forEach((name, values) -> {
        if (name.startsWith("header:")) client.addHeader(name.substring(7), values.get(0));
      });
      if (requestOptions.get("odataversion") != null) {
        client.addHeader("DataServiceVersion", requestOptions.get("odataversion"));
        client.addHeader("MaxDataServiceVersion", requestOptions.get("odataversion"));
      }
      try {
        client.execute();
      } catch (ClientRuntimeException e) {
        throw new ConnectorException("The request to " + url + " failed: " + e.getMessage());
      }
      if (client.getStatusCode() >= 400) throw error(client);
      Map<String, String> headers = new LinkedHashMap<>();
      continuation = "";
      for (int i = 0; i < requestOptions.count("responseheader:name#"); i++) {
        String name = requestOptions.get("responseheader:name#", i);
        String value = client.resolveHeader(requestOptions.get("responseheader:value#", i));
        headers.put(name, value);
        if (value != null) continuation += (continuation.isEmpty() ? "?" : "&") + name + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8);
      }
      if ("true".equals(requestOptions.get("pushOnlyHeaders"))) {
        rows.add(headers);
      } else {
        JsonPathReader reader = new JsonPathReader(null, null);
        reader.load(client.getResponseText());
        JsonNode entities = reader.find("/json/value");
        for (int i = 0; entities != null && i < entities.getChildCount(); i++) {
          Map<String, String> row = new LinkedHashMap<>();
          for (JsonNode property : entities.child(i).children) {
            if (!property.getName().contains("odata.")) row.put(property.getName(), property.getText());
          }
          rows.add(row);
        }
      }
    } while (!continuation.isEmpty() && "responseheader".equals(requestOptions.get("pagination:type")));
    return rows;
  }

  private ServiceException error(ClientWrapper client) throws ServiceException {
    ErrorParser parser = new ErrorParser(responseHandler);
    try {
      new JsonPathReader(parser, null).load(client.getResponseText());
    } catch (ConnectorException e) {
      // Not JSON, as the XML answer to a signing failure: the status below tells of it.
    }
    ServiceException error = parser.buildError();
    return error != null ? error
        : new ServiceException(String.valueOf(client.getStatusCode()), "HTTP " + client.getStatusCode() + " " + client.getStatusMessage());
  }
}

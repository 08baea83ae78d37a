/*
 * Configures a table source for Azure Tables. It forces JSON output with pages of 1000 and no
 * cache, signs a GET request for the scope's resource path, and sets the endpoint URL for the
 * connection's backend. It then adjusts the table name to the case given in the Tables property
 * and sets up pagination from response headers. All of this runs between super.initialize, which
 * must come first, and super.finishInitialize, which comes last.
 */
package RalleNo;

public class AzureTablesSource extends AbstractTableSource implements ConnectorSettings {

  /**
   * Configure connector - Sets up connector.
   *
   * @param p_scope Variables set as part of configuring the connector.
   */
  @Override
  public void configure(ConnectorScope p_scope) throws ConnectorException {

    super.initialize(p_scope);

    outputFormat = "json";
    pageSize = 1000;
    parseJson = true;
    xmlOutput = false;
    useCache = false;    
    this.preserveCase = true;


    // Only a CosmosDB backend adds the OData version option.
    if (!StringUtil.isNullOrEmpty(properties.get("backend")) && StringUtil.equalsIgnoreCase(properties.get("backend"),"CosmosDB")) {
      requestOptions.add("odataversion", "3.0"); 
    }

    String path = AzureTablesAuth.getResourcePath(p_scope);
    String method = "GET";
    String contentType = null;

    // The signature covers a GET with no content type. It is computed before the header and
    // pagination options below are added.
    AzureTablesAuth.signRequest(credentials, requestOptions,  contentType,  method,path);
				 
    setBaseUrl(AzureTablesAuth.getEndpointUrl(requestOptions, ((ConnectionContext) p_scope.getVariable("connection")).getProperty("backend")));

    if (!StringUtil.isNullOrEmpty(properties.get("Tables"))) {
      //check table name has same case as what has been entered.
      tableName = ((QueryContext) p_scope.getVariable("query")).getStatement().getSource().getName();
      // Matching ignores case and stops at the first match. When nothing matches, tableName keeps
      // the name from the query.
      String[] tables = StringUtil.splitList(properties.get("Tables"), true);
      for (String s : tables) {
        if (StringUtil.equalsIgnoreCase(s, tableName)) {
          tableName = s;   //overwrite as have matched collection on case
          break;
        }
      }
    }

    includeResponseHeaders = true;
    requestOptions.add("addHeadersToOutput", "true");
    // Each name#/value# pair links an output name to a continuation response header, from which
    // pagination reads the next partition key and row key.
    requestOptions.add("pagination:type", "responseheader");
    requestOptions.add("responseheader:name#", "NextPartitionKey");
    requestOptions.add("responseheader:value#", "x-ms-continuation-nextpartitionkey");
    requestOptions.add("responseheader:name#", "NextRowKey");
    requestOptions.add("responseheader:value#", "x-ms-continuation-nextrowkey");	

    responseHandler = new AzureTablesResponseHandler();
    super.finishInitialize(p_scope);
  }

  @Override
  public void addPushOnlyHeader() throws ConnectorException {
    requestOptions.add("pushOnlyHeaders", "true");
  }

}

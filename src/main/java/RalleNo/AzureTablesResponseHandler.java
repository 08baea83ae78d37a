/*
 * Where the table service's JSON error answers keep their code and message.
 */
package RalleNo;

public class AzureTablesResponseHandler extends ConfigSettings {
  public AzureTablesResponseHandler() {
    add("errorcodepath", "/json/odata.error/code");
    add("errormessagepath", "/json/odata.error/message/value");
  }
}

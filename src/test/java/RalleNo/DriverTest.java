/*
 * Runs SQL through DriverManager with the azuretables URL and checks rows, metadata, service
 * errors, paging, JSON_SUM, rewritten TIMESTAMP filters and CosmosDB request headers. The query
 * helper flattens each row into a comma-joined string so results compare as plain lists. The
 * Cosmos test uses a local JDK HttpServer that records headers; the rest read the emulator tables.
 */
package RalleNo;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.sql.*;
import java.util.*;
import org.junit.Test;

/** Queries through DriverManager against the Azurite tables that stubs/seed.js makes. */
public class DriverTest {
  static final String KEY = "Eby8vdM02xNOcqFlqUwJPLlmEtlCDXJ1OUzFT50uSRZ6IFsuFq2UVErCz4I6tq/K1SZFPTOtr/KBHBeksoGMGw==";
  static final String URL = "jdbc:azuretables:AccountName=devstoreaccount1;AccountKey=" + KEY + ";Endpoint=http://127.0.0.1:10002/devstoreaccount1";

  /**
   * Closes connection and result set through try-with-resources; JDBC columns are numbered from 1,
   * hence the loop bounds.
   */
  static List<String> query(String url, String sql) throws SQLException {
    try (Connection connection = DriverManager.getConnection(url);
        ResultSet rows = connection.createStatement().executeQuery(sql)) {
      List<String> result = new ArrayList<>();
      while (rows.next()) {
        StringJoiner row = new StringJoiner(",");
        for (int i = 1; i <= rows.getMetaData().getColumnCount(); i++) row.add(rows.getString(i));
        result.add(row.toString());
      }
      return result;
    }
  }

  /**
   * Returns the message of the SQLException the query must throw; the test fails if none is
   * thrown.
   */
  static String failure(String url, String sql) {
    return assertThrows(SQLException.class, () -> query(url, sql)).getMessage();
  }

  @Test
  public void selectReadsTheEntitiesUnderTheTablesCase() throws Exception {
    // The tables option gives names in its own case; metadata reports CUSTOMERS even though the
    // SQL says Customers.
    try (Connection connection = DriverManager.getConnection(URL + ";tables=CUSTOMERS,Orders")) {
      ResultSet rows = connection.createStatement().executeQuery("SELECT * FROM Customers");
      ResultSetMetaData meta = rows.getMetaData();
      Set<String> columns = new HashSet<>();
      for (int i = 1; i <= meta.getColumnCount(); i++) columns.add(meta.getColumnName(i));
      assertEquals(Set.of("PartitionKey", "RowKey", "Timestamp", "Name", "City"), columns);
      assertEquals("CUSTOMERS", meta.getTableName(1));
      // last() needs a scrollable result, and landing on row 3 shows the table holds three
      // entities.
      assertTrue(rows.last());
      assertEquals(3, rows.getRow());
    }
    assertEquals(List.of("Ada", "Grace", "Linus"), query(URL, "SELECT Name FROM Customers"));
  }

  @Test
  public void serviceErrorsBecomeSQLExceptions() {
    // A service error body becomes the bracketed error code followed by the service text.
    assertTrue(failure(URL, "SELECT * FROM NoSuchTable").startsWith("[TableNotFound] The table specified does not exist."));
    // Replacing the first four key characters keeps valid base64 but changes the signature, so the
    // service refuses with 403.
    assertTrue(failure(URL.replace(KEY, "AAAA" + KEY.substring(4)), "SELECT * FROM Customers").contains("403"));
  }

  @Test
  public void pagesAreFollowedAndPushOnlyGivesTheirContinuations() throws Exception {
    // The Table service returns at most 1000 entities per page, so 1205 distinct keys come back
    // only if continuations are followed.
    List<String> keys = query(URL, "SELECT RowKey FROM Big");
    assertEquals(1205, keys.size());
    assertEquals(1205, new HashSet<>(keys).size());

    AzureTablesSource source = new AzureTablesSource();
    ConnectorScope scope = new ConnectorScope();
    scope.setVariable("connection", DriverManager.getConnection(URL));
    scope.setVariable("query", new QueryContext("SELECT * FROM Big"));
    source.configure(scope);
    // With the push-only header, read yields one map per page holding its continuation values;
    // only the first of the two pages has a NextRowKey.
    source.addPushOnlyHeader();
    List<Map<String, String>> pages = source.read();
    assertEquals(2, pages.size());
    assertNotNull(pages.get(0).get("NextPartitionKey"));
    assertNotNull(pages.get(0).get("NextRowKey"));
    assertNull(pages.get(1).get("NextRowKey"));
  }

  @Test
  public void jsonSumIsEvaluatedPerRow() throws Exception {
    // Each row gets its own total: RowKey 1 sums to 3.5 and RowKey 2 to 4.0.
    assertEquals(List.of("1,3.5", "2,4.0"), query(URL, "SELECT RowKey, JSON_SUM(Doc, '$.items[x].price') AS Total FROM Orders"));
  }

  @Test
  public void whereComparesRewrittenTimestamps() throws Exception {
    // The TIMESTAMP call is rewritten into a real timestamp so the comparison with When works;
    // only rows 3 and 4 are at or after it.
    assertEquals(List.of("3", "4"), query(URL, "SELECT RowKey FROM Events WHERE When >= TIMESTAMP('2026-03-10', '12:00:00')"));
    assertEquals(List.of("2", "3"), query(URL, "SELECT RowKey FROM Events WHERE Timestamp > TIMESTAMP('2000-01-01', '00:00:00') AND Kind = 'b'"));
    assertEquals(List.of("1", "4"), query(URL, "SELECT RowKey FROM Events WHERE Kind = 'a' OR Kind = 'c'"));
  }

  @Test
  public void cosmosBackendSendsTheODataVersion() throws Exception {
    Map<String, String> seen = new HashMap<>();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      // Header names are lower-cased so the lookups below do not depend on how the server
      // normalises them.
      exchange.getRequestHeaders().forEach((name, values) -> seen.put(name.toLowerCase(), values.get(0)));
      byte[] body = "{\"value\":[]}".getBytes();
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    try {
      query("jdbc:azuretables:AccountName=acct;AccountKey=" + KEY + ";Backend=CosmosDB;Endpoint=http://127.0.0.1:" + server.getAddress().getPort(), "SELECT * FROM T");
    } finally {
      server.stop(0);
    }
    assertEquals("3.0", seen.get("dataserviceversion"));
    // A SharedKey signature is an HMAC-SHA256 of 32 bytes, which base64 encodes to 43 characters
    // plus one padding sign.
    assertTrue(seen.get("authorization").matches("SharedKey acct:[A-Za-z0-9+/]{43}="));
  }
}

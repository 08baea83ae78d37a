/*
 * Tests JSON_SUM: readJsonValues picks values out of JSON text by path as strings, and evaluate
 * sums them as doubles, returns null and logs when the path is missing, and rejects non-numeric
 * values or wrong argument counts.
 */
package RalleNo;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.Test;

public class JsonSumFunctionTest {
  static final String DOC = "{\"items\":[{\"price\":1.5},{\"price\":2},{\"price\":4}]}";

  static List<?> values(String path) throws ConnectorException {
    return JsonSumFunction.readJsonValues(new String[] {DOC, path});
  }

  @Test
  public void readJsonValuesSelectsByIndexForm() throws Exception {
    // [x] takes every element, [n] in the $. form counts from 0, a..b is inclusive, and the slash
    // form counts from 1, so /items[1] is the first price.
    assertEquals(List.of("1.5", "2", "4"), values("$.items[x].price"));
    assertEquals(List.of("2"), values("$.items[1].price"));
    assertEquals(List.of("2", "4"), values("$.items[1..2].price"));
    assertEquals(List.of("1.5"), values("/items[1]/price"));
    // A path ending at an array yields all its elements.
    assertEquals(List.of("1", "2"), JsonSumFunction.readJsonValues(new String[] {"{\"a\":{\"b\":[1,2]}}", "$.a.b"}));
  }

  @Test
  public void documentArgumentSumsEveryIndexAndLogsAMissingPath() throws Exception {
    Path log = Files.createTempFile("trace", ".log");
    ConfigSettings properties = new ConfigSettings();
    properties.add("LogFile", log.toString());
    EvaluationState state = new EvaluationState(new ConnectionContext(properties), null);
    // 1.5 plus 2 plus 4 gives 7.5.
    assertEquals(7.5, (Double) new JsonSumFunction().evaluate(state, new Object[] {new JsonDocument(DOC), "$.items[x].price"}), 0);
    assertNull(new JsonSumFunction().evaluate(state, new Object[] {new JsonDocument(DOC), "$.none[x].price"}));
    // With only a document argument the whole array is summed: 1 plus 2 plus 3 gives 6.
    assertEquals(6, (Double) new JsonSumFunction().evaluate(state, new Object[] {new JsonDocument("[1,2,3]")}), 0);
    // The missing path is logged in its slash form under /json.
    assertTrue(Files.readString(log).contains("JSON_SUM: No value at path /json/none"));
  }

  @Test
  public void refusesNonNumericValuesAndWrongArgumentCounts() {
    Object[] text = {"{\"items\":[{\"price\":\"abc\"}]}", "$.items[x].price"};
    // A null state is passed because these failures must be raised regardless of it.
    assertEquals("The value abc is not a numeric.", assertThrows(ConnectorException.class, () -> new JsonSumFunction().evaluate(null, text)).getMessage());
    assertTrue(assertThrows(ConnectorException.class, () -> new JsonSumFunction().evaluate(null, new Object[3])).getMessage().startsWith("JSON_SUM"));
  }
}

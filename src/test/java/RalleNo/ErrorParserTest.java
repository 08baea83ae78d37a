/*
 * Feeds JSON error bodies through JsonPathReader into an ErrorParser configured by setting pairs,
 * then checks the error or retry rule it builds.
 */
package RalleNo;

import static org.junit.Assert.*;

import org.junit.Test;

public class ErrorParserTest {
  static ErrorParser parse(String json, String... settings) throws Exception {
    ConfigSettings config = new ConfigSettings();
    // Settings come as name, value pairs; the retry test repeats errorretrypath and its companions
    // to define two separate rules.
    for (int i = 0; i < settings.length; i += 2) config.add(settings[i], settings[i + 1]);
    ErrorParser parser = new ErrorParser(config);
    new JsonPathReader(parser, null).load(json);
    return parser;
  }

  @Test
  public void codesPairWithMessagesAndASuccessCodeClearsTheError() throws Exception {
    String json = "{\"e\":{\"code\":[\"A\",\"B\"],\"msg\":[\"one\",\"two.\",\"th\\\"ree\"],\"ok\":\"A\"}}";
    String[] paths = {"errorcodepath", "/json/e/code", "errormessagepath", "/json/e/msg"};
    // Codes and messages pair by position, a period is added only where missing, and the third
    // message, having no code, is left out.
    assertEquals("[A] one. [B] two. ", parse(json, paths).buildError().getMessage());
    // Without a code path only messages appear, and the escaped quote comes out as a plain quote.
    assertEquals("one. two. th\"ree. ", parse(json, "errormessagepath", "/json/e/m_g").buildError().getMessage());
    // A matching success code makes buildError return null.
    assertNull(parse(json, "errorcodepath", "/json/e/code", "errormessagepath", "/json/e/msg", "successcodepath", "/json/e/ok").buildError());
  }

  @Test
  public void retryRulesMatchByTheirTypeAndKeepTheirOwnSettings() throws Exception {
    ErrorParser parser = parse("{\"e\":{\"code\":\"Server is busy\",\"other\":\"x\"}}", "errorcodepath", "/json/e/code",
        "errorretrypath", "/json/e/other", "errorretryvalue", "y", "errorretrywaittime", "5",
        "errorretrypath", "/json/e/code", "errorretryvalue", "busy", "errorretrywaittime", "9", "retrymatch", "CONTAINS");
    RetryRule rule = (RetryRule) parser.buildError();
    assertEquals("busy", rule.getValue());
    assertEquals(9, rule.getWaitTime());
    // The first rule, which did not match, keeps its own wait time of 5.
    assertEquals(5, parser.retryRules.get(0).getWaitTime());
  }
}

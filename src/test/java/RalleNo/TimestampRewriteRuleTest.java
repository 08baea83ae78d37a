/*
 * Checks that TimestampRewriteRule turns a TIMESTAMP call with one or two string literals into a
 * CAST to a SQL timestamp and leaves other calls alone.
 */
package RalleNo;

import static org.junit.Assert.*;

import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import org.junit.Test;

public class TimestampRewriteRuleTest {
  static FilterExpression text(String value) {
    return new LiteralExpression(new TypedValue(ValueType.STRING, value));
  }

  /**
   * Asserts the rule matches and builds a CAST typed Types.TIMESTAMP, then evaluates it with no
   * state and returns its instant.
   */
  static Instant rewritten(FunctionExpression timestamp) throws Exception {
    TimestampRewriteRule rule = new TimestampRewriteRule();
    assertTrue(rule.matches(timestamp));
    FunctionExpression cast = (FunctionExpression) rule.rewrite(timestamp);
    assertEquals("CAST", cast.getName());
    assertEquals(Types.TIMESTAMP, cast.getResultType());
    return ((Timestamp) cast.evaluate(null)).toInstant();
  }

  @Test
  public void rewritesOneAndTwoArgumentFormsOnly() throws Exception {
    Instant expected = Instant.parse("2026-03-10T12:00:00Z");
    // Date and time given separately are read as UTC, giving the same instant as the single ISO
    // form below.
    assertEquals(expected, rewritten(new FunctionExpression("TIMESTAMP", Types.TIMESTAMP, new ExpressionList<>(text("2026-03-10"), text("12:00:00")))));
    // A lower-case name matches too, and seven fractional digits with a Z suffix are accepted.
    assertEquals(expected, rewritten(new FunctionExpression("timestamp", Types.TIMESTAMP, new ExpressionList<>(text("2026-03-10T12:00:00.0000000Z")))));
    FunctionExpression other = new FunctionExpression("CONCAT", new ExpressionList<>(text("a"), text("b")));
    assertFalse(new TimestampRewriteRule().matches(other));
    // A call the rule does not match comes back as the very same instance.
    assertSame(other, new TimestampRewriteRule().rewrite(other));
    // Three arguments are outside both accepted forms, so the rule does not match.
    assertFalse(new TimestampRewriteRule().matches(new FunctionExpression("TIMESTAMP", new ExpressionList<>(text("a"), text("b"), text("c")))));
  }
}

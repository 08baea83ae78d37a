/*
 * The arguments of a function expression.
 */
package RalleNo;

import java.util.ArrayList;
import java.util.Arrays;

public class ExpressionList<T> extends ArrayList<T> {
  @SafeVarargs
  public ExpressionList(T... items) {
    super(Arrays.asList(items));
  }
}

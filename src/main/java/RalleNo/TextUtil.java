/*
 * Text helpers for reading service answers: unescaping, LIKE patterns with '%' and '_', and a
 * lenient integer parser.
 */
package RalleNo;

import java.util.regex.Pattern;

public class TextUtil extends StringUtil {
  public static boolean isEmpty(String s) {
    return isNullOrEmpty(s);
  }

  /** Falls back to the default for any text that is not an integer. */
  public static int toInt(String s, int defaultValue) {
    try {
      return Integer.parseInt(s.trim());
    } catch (RuntimeException e) {
      return defaultValue;
    }
  }

  public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
    return s != null && s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
  }

  public static boolean hasWildcards(String s) {
    return s.indexOf('%') >= 0 || s.indexOf('_') >= 0;
  }

  /** SQL LIKE, ignoring case: '%' stands for any run of characters, '_' for one. */
  public static boolean isLike(String pattern, String value) {
    StringBuilder regex = new StringBuilder();
    for (String part : pattern.split("(?=[%_])|(?<=[%_])")) {
      regex.append(part.equals("%") ? ".*" : part.equals("_") ? "." : Pattern.quote(part));
    }
    return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
  }

  public static String unescapeXml(String s) {
    return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
  }

  /** Resolves the backslash escapes of a JSON string's text. */
  public static String unescapeJson(String s) {
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' && i + 1 < s.length()) {
        c = s.charAt(++i);
        if (c == 'u') {
          c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
          i += 4;
        } else {
          int k = "bfnrt".indexOf(c);
          c = k < 0 ? c : "\b\f\n\r\t".charAt(k);
        }
      }
      out.append(c);
    }
    return out.toString();
  }
}

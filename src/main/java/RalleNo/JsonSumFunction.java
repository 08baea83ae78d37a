/*
 * Adds up numeric values found at a path in a JSON document and returns the total as a Double, or
 * null when nothing was summed. When the first argument is already a JsonDocument, the converted
 * path goes to sumPath, which expands each "[x]" into every array index; a failure there is only
 * written to the connection's trace log and leaves the result null. Otherwise every argument is
 * turned into a string, readJsonValues parses the text and collects the text of each matching
 * node, and evaluate adds those values up.
 */
package RalleNo;

import java.sql.Types;
import java.util.Vector;

public class JsonSumFunction extends AbstractFunction
{

  public JsonSumFunction()
  {
    super("JSON_SUM", Types.DOUBLE, 1, 2);
  }

  @Override
  public Object evaluate(EvaluationState p_state, Object[] args) throws Exception
  {
    JsonDocument doc = null;
    checkArguments(args);
    // Slot 0 stays null when a JsonDocument is passed, so that branch reads only the path from
    // slot 1.
    String[] stringArgs = new String[args.length];

    for (int i = 0; i < args.length; i++)
    {
      Object arg = args[i];

      if(i == 0 && arg instanceof JsonDocument)
      {
        doc = (JsonDocument)arg;
      }
      else
      {
        stringArgs[i] = TypeConverter.asString(arg, null);
      }
    }

    // Stays null unless at least one value is added, so a missing path or an empty document
    // returns null rather than 0.
    Double sum = null;

    if (doc != null)
    {
      // Without a path argument every child of the root is summed, as readJsonValues does.
      String path = JsonPathConverter.toDocumentPath(args.length > 1 ? stringArgs[1] : "[x]");

      try
      {
        sum = sumPath(doc, path);
      }
      catch (Exception e)
      {
        // The exception is not rethrown; it is logged at level 3 only when both a connection and
        // its trace log exist.
        ConnectionContext currentContext = p_state.getConnection();
        if (currentContext != null)
        {
          TraceLog traceWriter = currentContext.getTraceLog();
          if (traceWriter != null)
          {
            traceWriter.write(3, LogCategories.FUNCTIONS, "{0}: {1}", "JSON_SUM", ExceptionUtil.getMessage(e));
          }
        }
      }
    }
    else
    {
      Vector result = JsonSumFunction.readJsonValues(stringArgs);

      double value = 0;
      for (Object o : result)
      {
        String strVal = (String) o;

        if (o != null)
        {
          try
          {
            value += StringUtil.toDouble(strVal, 0.0);
            // Assigned after each addition, so a result holding only null entries still returns
            // null.
            sum = value;
          }
          catch (Exception e)
          {
            // Any failure while converting a value becomes a Function error that names the value.
            throw ErrorFactory.create("Function", ErrorFactory.format("The value {0} is not a numeric.", new Object[]{strVal}), new Object[0]);
          }
        }
      }
    }

    return sum;
  }

  /**
   * Parses args[0] as JSON text and returns a Vector with one entry per selected child of the base
   * path, holding the node text or null when the node under it is missing. The path takes a single
   * optional bracket: "items[2].price" keeps only index 2 and reads "price" under it; "[1..3]"
   * keeps 1 to 3; "[x]" or no bracket keeps every child.
   */
  public static Vector readJsonValues(String args[]) throws ConnectorException
  {
    Vector result; 
    String path; 
    Object value; 

    result = new Vector();

    try
    {
      // Arguments:
      // 0 - Document
      // 1 - Path Expression
      //
      String jsonDoc = args[0];

      // A null or empty document gives an empty result without parsing.
      if (StringUtil.isNullOrEmpty(jsonDoc)) return result;

      path = ""; 

      if (args.length >= 2) 
      {
        path = args[1];
      }

      // Paths without a leading "/" are relative. Relative paths match child i against index i,
      // and absolute paths against i+1.
      boolean relative = false;
      if (!path.startsWith("/")) {
        relative = true;
      }

      if (path.startsWith("$")) {
        path = path.substring(1);
      }

    	JsonPathReader jsonDocument;
      StringBuffer pathBuffer;
      StringBuffer pathStringToElement;
      int index = -1;

      pathBuffer = new StringBuffer();
      pathStringToElement = new StringBuffer();
      String indexString = "";

      //append base path
      pathBuffer.append("/json/");

      // Only the first "[" and the first "]" are used, so one bracket pair is supported.
      int indexStartPos = path.indexOf("[");
      int indexClosing = path.indexOf("]");

      if (indexStartPos != -1 && indexClosing != -1) {
        //
        // Need to work out what the index is and the appended path.
        //
        String pathElement = path.substring(0, indexStartPos).replace('.', '/');

        pathBuffer.append(pathElement);
        if (!pathElement.endsWith("/") && pathElement.length() > 0) {
          pathBuffer.append("/");
        }

        pathStringToElement.append(path.substring(indexClosing + 1).replace('.', '/'));
        if (!pathStringToElement.toString().startsWith("/") && pathStringToElement.toString().length() > 0) {
          pathStringToElement.insert(0, "/");
        }
        indexString = path.substring(indexStartPos + 1, indexClosing);
      } else {
        pathBuffer.append(path.replace('.', '/')).append("/");
      }

      
      boolean setAllIndexes = false;
      boolean setIndexRange = false;
      int rangeStart = -1; 
      int rangeEnd = -1;
      try { 
        if (indexString.length() > 0) {
          //  setup the list of index we are interested in.
          int x = indexString.indexOf("..");
          if (x > -1) {
            setIndexRange = true;
            // A rangeEnd of -1 means the range has no upper bound (see the check in the loop
            // below).
            rangeStart = (int)StringUtil.toInt(indexString.substring(0, x), -1);
            rangeEnd = (int)StringUtil.toInt(indexString.substring(x + 2), -1);

          } else if (indexString.equalsIgnoreCase("x")) {
            setAllIndexes = true;
          } else {
            index = (int)StringUtil.toInt(indexString, -1);
            rangeStart = index;
          }

        } else {
          //No index specified, set all of them....
         
          setAllIndexes = true;
        }
      } catch (ConnectorException e) {
        // Errors raised while parsing the index bounds are reported as an invalid path together
        // with the path text.
        throw ErrorFactory.create("Function", ErrorFactory.format("Invalid path :{0}, {1}.", new Object[]{path, ExceptionUtil.getMessage(e)}), new Object[0]);
      }

      // set up the JSON reader and load the document.
      jsonDocument = new JsonPathReader(null, new Object());

      jsonDocument.setLenient(true);

      jsonDocument.load(jsonDoc);
      jsonDocument.setRelativePaths(relative);


      

      result = new Vector();
      // The child count of the base node fixes the loop bound. Reassigning element inside the loop
      // does not change it.
      JsonNode element = jsonDocument.find(pathBuffer.toString());
      
      if (element != null)
      {
        //Get the node count.
        int nodeCount = element.getChildCount();

        //Loop through the nodes.
        //
        for (int i = 0 ; i < nodeCount; i++)
        {

          //
          // Do we need to process this index ?
          //

          int adjustedIndex = ((relative ? i : i+1));
          boolean process = false; 

          if (setIndexRange) {
            if (adjustedIndex >= rangeStart && (adjustedIndex <= rangeEnd || rangeEnd == -1)) {
              process = true;                        
            } 
          } else if (setAllIndexes) {
            process = true;
          } else {
            if (adjustedIndex == rangeStart) {
              process = true;
            }
          }

          if (process) {
              String xpathExpression = pathBuffer.toString() + "[" + adjustedIndex + "]" + 
                                                                  pathStringToElement.toString();
              element = jsonDocument.find(xpathExpression);
        
              if (element != null) {
                value = element.getText();
              } else {
                value = null;
              }

            //  Add Value to Result;
            //
            result.add(value);

          }        
        }
      }

    } catch (Exception e) {
      // Every failure, including a JSON load error, is rethrown as a Function error carrying only
      // its message.
      throw ErrorFactory.create("Function", ExceptionUtil.getMessage(e), new Object[0]);
    }

    return result;
  }



  /**
   * Recursive: a path without "[x]" returns the number at that path, or 0 when the path is absent.
   * Otherwise it splits at the first "[x]", selects the prefix to read its count and sums the
   * paths with each index filled in. For example, "/a[x]/b" with count 3 sums "/a[0]/b", "/a[1]/b"
   * and "/a[2]/b". Any later "[x]" in the postfix is expanded by the same recursion.
   */
  private static double sumPath(JsonDocument doc, String path) throws Exception {
    double result = 0;
    if (!path.contains("[x]")) {
      if (!doc.hasPath(path))
        return 0;   //no value for this node.

      
      
      doc.select(path);
      return StringUtil.toDouble(doc.getValue(), 0.0);   //return value for current iteration
    } else {
      int length = path.length();
      int posIndex = path.indexOf("[x]");
      String prefix = path.substring(0, posIndex);
      String postfix = path.substring(posIndex + "[x]".length(), length);
      doc.select(prefix);
      
      
      // Read right after select(prefix), because the recursive calls below change the document's
      // current selection.
      int count = doc.getCount();
      for (int j = 0; j < count; j++) {
        StringBuilder jsonPathBuilder = new StringBuilder();
        jsonPathBuilder
          .append(prefix)
          .append("[")
          .append(j)
          .append("]")
          .append(postfix);
        result += sumPath(doc, jsonPathBuilder.toString());
      }
    }

    return result;
  }

}

/*
 * Collects error codes, success codes and error messages from a walked response and turns them
 * into a ServiceException. The walker reports each node through onStart and onEnd with its path.
 * Values are taken only inside the subtree that opens at the first path matching the common prefix
 * of the configured error paths. Configuration, read once in the constructor, decides which paths
 * count, whether values are unescaped as JSON or XML, and which path and value pairs trigger a
 * retry rule. After the walk, buildError returns a matched retry rule first, otherwise an error
 * built from the collected lists, otherwise null.
 */
package RalleNo;

import java.util.Vector;

public class ErrorParser implements PathListener {

    /**
     * Holds the last retry rule whose path and value matched; a later match replaces an earlier
     * one.
     */
    private RetryRule matchedRule = null;
    /**
     * True from the onStart that opens a capture until the onEnd with the same path closes it.
     */
    private boolean capturing = false;
    /**
     * JSON unescaping when true, XML unescaping when false; it stays true unless
     * errormessageencoding is set.
     */
    private boolean jsonMessages = true;
    /**
     * Common prefix of the error message and error code paths; when it is null, capture starts at
     * the first node.
     */
    private String messagePrefix;
    private String captureStart;
    /**
     * Filled while capturing and kept for the life of the parser; buildError pairs codes and
     * messages by index.
     */
    private final Vector<String> errorCodes = new Vector<>();
    private final Vector<String> successCodes = new Vector<>();
    private final Vector<String> errorMessages = new Vector<>();

    /**
     * Each kind has an exact list, compared ignoring case, and a pattern list holding the entries
     * with wildcards.
     */
    protected Vector<String> successCodePaths = new Vector<>();
    protected Vector<String> errorCodePaths = new Vector<>();
    protected Vector<String> errorMessagePaths = new Vector<>();
    protected Vector<String> successCodePatterns = new Vector<>();
    protected Vector<String> errorCodePatterns = new Vector<>();
    protected Vector<String> errorMessagePatterns = new Vector<>();

    /**
     * retryPaths[i] holds the key of retryRules[i], and matchRule relies on this to find a rule by
     * index.
     */
    protected Vector<String> retryPaths = new Vector<>();
    protected Vector<RetryRule> retryRules = new Vector<>();

    public ErrorParser(ErrorConfig config) throws ServiceException {
        loadConfig(config.getSettings());
    }

    ////////////////////////////////////////// Public Methods ///////////////////////////////////////////////

    public ServiceException buildError() {
        // A matched retry rule takes precedence over any collected error, even when messages were
        // also found.
        if (matchedRule != null) {
            return matchedRule;
        }
        ServiceException error = null;
        // No error is built without at least one message, even if codes were collected; in that
        // case null is returned.
        if (errorMessages.size() > 0) {

            String code = "500";

            StringBuilder messageBuilder = new StringBuilder();

            if (errorCodes.size() > 0) {
                code = errorCodes.get(0);
                String errorCode;
                String errorMessage;
                // Only the first min(messages, codes) pairs are written. Example: codes E1, E2 and
                // messages "Bad input", "Retry." give "[E1] Bad input. [E2] Retry. " with code E1.
                for (int i = 0, n = Math.min(errorMessages.size(), errorCodes.size()); i < n; i++) {
                    errorCode = errorCodes.get(i);
                    errorMessage = errorMessages.get(i);
                    messageBuilder.append("[").append(errorCode).append("] ").append(errorMessage).append((errorMessage.endsWith(".") ? " " : ". "));
                }
            } else {
                for (String m : errorMessages) {
                    messageBuilder.append(m).append(m.endsWith(".") ? " " : ". ");
                }
            }

            // If the chosen code equals any success code, ignoring case, null is returned; with no
            // codes the code is "500", so a success code of 500 also suppresses the error.
            for (String s : successCodes) {
                if (TextUtil.equalsIgnoreCase(code, s)) {
                    return null;
                }
            }

            error = new ServiceException(code, messageBuilder.toString());

        }

        return error;
    }

    ////////////////////////////////////////// Listener Events //////////////////////////////////////////////

    @Override
    public void onStart(StringBuilder pathBuilder) {

        String path = pathBuilder.toString();
        // Only the outermost matching node opens a capture; nested onStart calls while capturing
        // leave captureStart unchanged.
        if (!capturing && (messagePrefix == null || path.startsWith(messagePrefix))) {
            capturing = true;
            captureStart = path;
        }

    }

    @Override
    public void onEnd(StringBuilder pathBuilder, String value) {

        if (capturing) {

            String path = pathBuilder.toString();

            // A null value skips matching, but the closing check below still runs, so a capture
            // can end on a node that has no value.
            if (value != null) {
                matchRule(path, value);
            }

            // The capture ends at the onEnd whose path equals the opening path; later nodes are
            // ignored until another prefix match opens a new one.
            if (path.equals(captureStart)) {
                capturing = false;
            }

        }

    }

    ////////////////////////////////////////// Private Methods //////////////////////////////////////////////

    private void matchRule(String path, String value) {

        // Retry keys are compared exactly and with case, unlike in findMatch, and indexOf picks
        // the first rule when keys repeat; this check runs even for an empty value.
        if (retryPaths != null && retryPaths.contains(path)) {

            RetryRule rule = retryRules.get(retryPaths.indexOf(path));
            // CONTAINS tests for a substring, and any other match type requires equal text; both
            // tests are case-sensitive.
            if (TextUtil.equalsIgnoreCase(rule.getMatchType(), "CONTAINS")) {
                if (value.contains(rule.getValue())) {
                    matchedRule = rule;
                }
            } else {
                if (value.equals(rule.getValue())) {
                    matchedRule = rule;
                }
            }
        }

        // Empty values are never collected; the three checks are independent, so a path listed in
        // two kinds adds its value to both lists.
        if (value.length() > 0) {

            if (!TextUtil.isEmpty(findMatch(path, errorCodePaths, errorCodePatterns))) {
                if (jsonMessages) {
                    errorCodes.add(TextUtil.unescapeJson(value));
                } else {
                    errorCodes.add(TextUtil.unescapeXml(value));
                }
            }

            if (!TextUtil.isEmpty(findMatch(path, successCodePaths, successCodePatterns))) {
                if (jsonMessages) {
                    successCodes.add(TextUtil.unescapeJson(value));
                } else {
                    successCodes.add(TextUtil.unescapeXml(value));
                }
            }

            if (!TextUtil.isEmpty(findMatch(path, errorMessagePaths, errorMessagePatterns))) {
                if (jsonMessages) {
                    errorMessages.add(TextUtil.unescapeJson(value));
                } else {
                    errorMessages.add(TextUtil.unescapeXml(value));
                }
            }

        }
    }

    private void loadConfig(ConfigSettings config) throws ServiceException {

        if (config.count("errormessagepath") > 0) {
            for (int i = 0; i < config.count("errormessagepath"); i++) {
                addPath(config.get("errormessagepath", i), errorMessagePaths, errorMessagePatterns);
            }
        }
        if (config.count("errorcodepath") > 0) {
            for (int i = 0; i < config.count("errorcodepath"); i++) {
                addPath(config.get("errorcodepath", i), errorCodePaths, errorCodePatterns);
            }
        }
        if (config.count("successcodepath") > 0) {
            for (int i = 0; i < config.count("successcodepath"); i++) {
                addPath(config.get("successcodepath", i), successCodePaths, successCodePatterns);
            }
        }

        // Success code paths do not shape the prefix, so they are read only when they lie inside a
        // capture that the other paths opened.
        if (errorMessagePaths.size() > 0 ||
                errorMessagePatterns.size() > 0 ||
                errorCodePaths.size() > 0 ||
                errorCodePatterns.size() > 0
                ) {
            // Example: the message path /error/message and the code pattern /error/%/code narrow
            // the prefix to /error/, and then to /error once the trailing slash is removed.
            messagePrefix = commonPrefix(null, errorMessagePaths, false);
            messagePrefix = commonPrefix(messagePrefix, errorMessagePatterns, true);
            messagePrefix = commonPrefix(messagePrefix, errorCodePaths, false);
            messagePrefix = commonPrefix(messagePrefix, errorCodePatterns, true);
        }

        // Retry rules are built only when both lists are non-empty and the same length, so path i
        // pairs with value i; otherwise no rules are built.
        if (config.count("errorretrypath") > 0 && config.count("errorretryvalue") > 0 && config.count("errorretrypath") == config.count("errorretryvalue")) {
            String operator = "EQUALS";
            // One match type applies to every rule: CONTAINS if retrymatch says so, ignoring case,
            // and EQUALS otherwise.
            if (!TextUtil.isEmpty(config.get("retrymatch"))) {
                if (TextUtil.equalsIgnoreCase(config.get("retrymatch"), "CONTAINS")) {
                    operator = "CONTAINS";
                }
            }
            for (int i = 0; i < config.count("errorretrypath"); i++) {
                RetryRule rule = new RetryRule("");
                rule.setPath(config.get("errorretrypath", i));
                rule.setValue(config.get("errorretryvalue", i));
                // -1 is the fallback for non-numeric text.
                if (config.count("errormaxreqretries") > i) {
                    rule.setMaxRetries(TextUtil.toInt(config.get("errormaxreqretries", i), -1));
                }
                if (config.count("errorretrywaittime") > i) {
                    rule.setWaitTime(TextUtil.toInt(config.get("errorretrywaittime", i), -1));
                }
                rule.setMatchType(operator);
                retryPaths.add(rule.getKey());
                retryRules.add(rule);
            }
        }

        if (!TextUtil.isEmpty(config.get("errormessageencoding"))) {
            // Any non-empty value other than json, ignoring case, switches to XML unescaping.
            jsonMessages = TextUtil.equalsIgnoreCase(config.get("errormessageencoding"), "json");
        }

    }

    // Paths with wildcards go to the pattern list, the rest to the exact list
    private void addPath(String p, Vector<String> paths, Vector<String> patterns) {

        String tmp = escapeWildcards(p);
        if (TextUtil.hasWildcards(tmp)) {
            patterns.add(tmp);
        } else {
            paths.add(tmp);
        }

    }

    /**
     * Returns the index of the first '%', '_' or backslash, or the full length if there is none,
     * so any underscore also ends the prefix of a pattern.
     */
    private static int findPrefixEnd(String a) {
        for (int i = 0; i < a.length(); i++) {
            char c = a.charAt(i);
            if (c == '_' || c == '%' || c == '\\') {
                return i;
            }
        }
        return a.length();
    }

    // Longest common prefix; for patterns only the part before the first wildcard counts
    private static String commonPrefix(String x, Vector<String> vector, boolean patterns) {
        String prefix = x;
        int pend;
        for (String str : vector) {
            pend = (patterns ? findPrefixEnd(str) : str.length());
            if (prefix == null) {
                if (pend == str.length()) {
                    prefix = str;
                } else {
                    prefix = str.substring(0, pend);
                }
                continue;
            }
            // Compares only up to the shorter of the current prefix and this entry's prefix part,
            // and cuts at the first character that differs.
            int last = Math.min(prefix.length(), pend);
            for (int i = 0; i < last; i++) {
                if (prefix.charAt(i) != str.charAt(i)) {
                    prefix = prefix.substring(0, i);
                    break;
                }
            }
            // If no character differed but this entry's part is shorter, the prefix is cut to that
            // length.
            if (prefix.length() > last) {
                prefix = prefix.substring(0, last);
            }
        }
        // With the trailing slash removed, the node at "/error" itself also starts with the prefix
        // checked in onStart.
        if (TextUtil.endsWith(prefix, "/", true)) {
            prefix = prefix.substring(0, prefix.length() - 1);
        }
        return prefix;
    }

    private static String escapeWildcards(String path) {
        return path.replaceAll("\\*", "%");
    }

    /**
     * Tries the exact paths first, ignoring case, and then the patterns through TextUtil.isLike;
     * returns the first hit, or null if nothing matches.
     */
    private static String findMatch(String path, Vector<String> paths, Vector<String> patterns) {
        for (String p : paths) {
            if (TextUtil.equalsIgnoreCase(p, path)) {
                return p;
            }
        }

        for (String p : patterns) {
            if (TextUtil.isLike(p, path)) {
                return p;
            }
        }
        return null;
    }

}

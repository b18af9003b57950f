/*
 * Static wrappers over android.util.Log that drop null or empty text and skip all output while
 * isDisabled is true. Also provides named timers, a JSON pretty-printer and a Retrofit response
 * dump. Objects are turned into JSON by JsonUtils and indented by formatJson before being logged
 * at debug level. Timers share one static map keyed by tag, so startTimer and endTimer must be
 * given the same tag. The short-named methods at the end only delegate to the level methods.
 */
package com.cydelor.common.utils;

import android.util.Log;

import java.util.HashMap;

import retrofit2.Response;

public class LogUtils {

    /**
     * Read only by isDisabled; no shown code changes it from false.
     */
    private static boolean debugOverride = false;
    /**
     * Maps a tag to its start time in milliseconds; an entry lives from startTimer until endTimer.
     */
    private static HashMap<String, Long> timers = new HashMap<>();

    public static void logDebug(String tag, String text) {
        boolean disabled = isDisabled();
        if (disabled) return;
        if (StringUtils.isEmpty(text)) {
            return;
        }

        Log.d(tag, text);
    }

    public static void logError(String tag, String text) {
        boolean disabled = isDisabled();
        if (disabled) return;
        if (StringUtils.isEmpty(text)) {
            return;
        }

        Log.e(tag, text);
    }

    public static void logInfo(String tag, String text) {
        boolean disabled = isDisabled();
        if (disabled) return;
        if (StringUtils.isEmpty(text)) {
            return;
        }

        Log.i(tag, text);
    }

    public static void logWarn(String tag, String text) {
        boolean disabled = isDisabled();
        if (disabled) return;
        if (StringUtils.isEmpty(text)) {
            return;
        }

        Log.w(tag, text);
    }


    public static void logDebugObject(String tag, Object object) {
        boolean disabled = isDisabled();
        if (disabled) return;

        if (object == null) {
            return;
        }

        String text = JsonUtils.toJson(object);

        Log.d(tag, formatJson(text));
    }

    /**
     * Formats only when at least one argument is passed, so text containing '%' with no args is
     * logged as is.
     */
    public static void logVerbose(String tag, String format, Object... args) {
        boolean disabled = isDisabled();
        if (disabled) return;

        if (StringUtils.isEmpty(format)) {
            return;
        }
        if (args != null && args.length > 0) {
            format = String.format(format, args);
        }

        Log.v(tag, format);
    }

    public static void endTimer(String tag) {
        boolean disabled = isDisabled();
        if (disabled) return;

        if (!timers.containsKey(tag)) {
            return;
        }

        Long endTime = System.currentTimeMillis();
        Long startTime = timers.get(tag);
        timers.remove(tag);

        if (startTime == null) {
            return;
        }

        // Example: a timer started at 1000 ms and ended at 1250 ms logs "tag cost 250ms" under the
        // Performance tag.
        Long diff = endTime - startTime;

        LogUtils.logVerbose(tag, "=======timer end=======");
        LogUtils.logVerbose("Performance", tag + " cost " + diff + "ms");
    }

    public static void logDebugWithPrefix(String tag, String prefix, Object object) {
        // Checks the build flag directly instead of calling isDisabled, and prints only when
        // isDebugBuild is false; debugOverride has no effect here.
        boolean debug = AssertUtils.isDebugBuild();

        if (!debug && object != null) {
            String text = JsonUtils.toJson(object);
            Log.d(tag, prefix + formatJson(text));
        }
    }

    public static void logErrorFormatted(String tag, String format, Object... args) {
        boolean disabled = isDisabled();
        if (disabled) return;

        if (StringUtils.isEmpty(format)) {
            return;
        }

        // Unlike logVerbose, this formats whenever args is non-null, which includes an empty
        // varargs array.
        if (args != null) {
            format = String.format(format, args);
        }

        Log.e(tag, format);
    }

    public static void startTimer(String tag) {
        boolean disabled = isDisabled();
        if (disabled) return;

        // A timer that is already running is not restarted, so the first start time wins.
        if (timers.containsKey(tag)) {
            return;
        }
        Long startTime = System.currentTimeMillis();
        timers.put(tag, startTime);

        LogUtils.logVerbose(tag, "=======timer start=======");
    }

    public static void logException(String tag, Exception ex) {
        boolean disabled = isDisabled();
        if (disabled) return;

        // A null message is dropped by logError's empty check.
        String text = ex.getMessage();
        logError(tag, text);
    }

    /**
     * Walks the text once. Outside strings it adds a line break plus tab indent after each opening
     * bracket and comma, and a line break with one less indent before each closing bracket.
     * Example: {"a":1,"b":[2]} becomes {, then tab "a":1, then tab "b":[, then two tabs 2, then
     * tab ], then }, each on its own line. Colons get no space.
     */
    public static String formatJson(String json) {
        if (json == null || "".equals(json)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        char last = '\0';
        char current = '\0';
        int indent = 0;
        boolean needIndent = true;
        //是否在双引号之内
        boolean inQuotation = false;
        boolean escaped = false;

        for (int i = 0; i < json.length(); i++) {
            last = current;
            current = json.charAt(i);
            switch (current) {
                case '{':
                case '[':
                    sb.append(current);
                    // A bracket inside a string is copied without a line break or indent change.
                    if (inQuotation) {
                        break;
                    }
                    sb.append('\n');
                    indent++;

                    needIndent = true;
                    break;
                case '}':
                case ']':
                    if (!inQuotation) {
                        sb.append('\n');
                        indent--;

                        appendIndent(sb, indent);
                    }

                    sb.append(current);
                    break;
                case ',':
                    sb.append(current);

                    if (last != '\\' && !inQuotation) {
                        sb.append('\n');

                        needIndent = true;
                    } else {
                        needIndent = false;
                    }
                    break;
                case '"':
                    // A quote preceded by an unescaped backslash is treated as escaped and does
                    // not toggle the in-string state.
                    if (!escaped) {
                        inQuotation = !inQuotation;
                    }

                    sb.append(current);
                    needIndent = false;
                    break;
                default:
                    sb.append(current);
            }

            // True only right after a backslash inside a string that was not itself escaped, so
            // after an escaped backslash pair the next quote still ends the string.
            escaped = inQuotation && current == '\\' && !escaped;

            // The indent is written after the character that asked for it, so it lands at the
            // start of the new line.
            if (needIndent) {
                needIndent = false;

                appendIndent(sb, indent);
            }
        }

        return sb.toString();
    }

    private static void appendIndent(StringBuilder sb, int count) {
        for (int i = 0; i < count; i++) {
            sb.append('\t');
        }
    }

    public static void logResponse(Response response) {
        boolean disabled = isDisabled();
        if (disabled) return;

        try {
            logDebug("netWork", "=====================================");
            // Checking each hop for null keeps a response without a raw request from throwing.
            if (response != null && response.raw() != null && response.raw().request() != null) {
                String url = response.raw().request().url().uri().toString();
                logDebug("netWork", url);
            }
            if (response != null && response.body() != null) {
                Object body = response.body();
                logDebugObject("netWork", body);
            } else {
                logDebug("netWork", "response/body is null");
            }
            logDebug("netWork", "=====================================");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only for a debug build with debugOverride false; non-debug builds always log.
     */
    private static boolean isDisabled() {
        boolean ret = false;

        boolean debugBuild = AssertUtils.isDebugBuild();
        if (debugBuild) {
            if (debugOverride) {
                ret |= false;
            } else {
                ret |= true;
            }
        } else {
            ret |= false;
        }

        return ret;
    }

    public static void d(String tag, String text) {
        logDebug(tag, text);
    }

    public static void debug(String text) {
        logDebug("LogUtils", text);
    }

    public static void debug(String tag, String text) {
        logDebug(tag, text);
    }

    /**
     * Goes to verbose level rather than debug, and applies String.format.
     */
    public static void debug(String tag, String format, Object... args) {
        logVerbose(tag, format, args);
    }

    public static void log(String tag, String text) {
        logDebug(tag, text);
    }

    public static void trace(String tag, String text) {
        // Verbose level with no args, so the text is never formatted.
        logVerbose(tag, text);
    }

    public static void i(String tag, Object value) {
        // String.valueOf turns null into the text "null", so it is logged rather than dropped.
        logInfo(tag, String.valueOf(value));
    }

    public static void info(String tag, String text) {
        logInfo(tag, text);
    }

    public static void warn(String tag, String text) {
        logWarn(tag, text);
    }

    public static void error(String tag, String text) {
        logError(tag, text);
    }

    public static void error(String tag, Throwable e) {
        // Logs the full stack trace string at error level.
        logError(tag, android.util.Log.getStackTraceString(e));
    }
}

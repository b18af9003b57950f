/*
 * Null-or-empty and blank checks plus a lenient integer parse.
 */
package com.cydelor.common.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return (str == null) || ("".equals(str));
    }

    /**
     * Keeps every digit up to the first '.', skipping other characters; a '-' counts only before
     * any digit and right before one. Example: "a-12b3" gives -123 and "v1.2" gives 1. Null or
     * empty text gives -1, while text with no digits throws NumberFormatException.
     */
    public static int parseLeadingInt(String s) {
        if (isEmpty(s)) {
            return -1;
        }
        StringBuilder result = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if ('-' == chars[i] && result.length() == 0 && i + 1 < chars.length && ((chars[i + 1] >= '0' && chars[i + 1] <= '9'))) {
                result.append("-");
            }
            if (chars[i] >= '0' && chars[i] <= '9') {
                result.append(chars[i]);
            }
            if ('.' == chars[i]) {
                break;
            }
        }
        return Integer.parseInt(result.toString());
    }

    public static boolean isBlank(String name) {
        return StringUtils.isEmpty(name) || name.trim().length() == 0;
    }
}

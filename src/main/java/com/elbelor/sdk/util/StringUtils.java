/*
 * Null-tolerant string checks: null and "" both count as empty, and null equals only null while
 * other strings compare ignoring case.
 */
package com.elbelor.sdk.util;

public final class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** Null equals only null. */
    public static boolean isSameIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}

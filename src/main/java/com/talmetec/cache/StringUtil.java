/*
 * Null-tolerant string checks: a null and a zero-length string both count as empty, and isBlank
 * also counts whitespace-only text as empty.
 */
package com.talmetec.cache;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}

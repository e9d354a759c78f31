// Host stand-in: the host's string helpers.
package org.jkiss.utils;

public class CommonUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static String notEmpty(String value) {
        return value == null ? "" : value;
    }

    public static String trim(String value) {
        return value == null ? null : value.trim();
    }

    public static String capitalize(String value) {
        return isEmpty(value) ? value : Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }
}

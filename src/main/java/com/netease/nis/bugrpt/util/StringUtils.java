/*
 * Null-tolerant string helpers. isEmpty treats null as empty. limitLength returns null, and any
 * string no longer than maxLength, unchanged; a longer string is cut to its first maxLength chars.
 */
package com.netease.nis.bugrpt.util;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 最多保留maxLength个字符
     */
    public static String limitLength(String str, int maxLength) {
        if (str != null && str.length() > maxLength) {
            return str.substring(0, maxLength);
        }
        return str;
    }
}

/*
 * Provides null-safe string checks and left padding, with isNotEmpty defined as the negation of
 * isEmpty.
 */
package com.valbedor.util;

/**
 * 字符串工具类
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 左补字符串至指定长度
     *
     * @param str 原字符串
     * @param size 补齐后的长度
     * @param padStr 补齐用的字符串
     * @return 补齐后的字符串，原字符串为null时返回null
     */
    public static String leftPad(String str, int size, String padStr) {
        if (str == null) {
            return null;
        }
        if (isEmpty(padStr)) {
            padStr = " ";
        }
        StringBuffer pad = new StringBuffer();
        // Whole copies of padStr are appended until the pad plus str reach size, then the pad is
        // cut back, so a multi-character pad is trimmed at its end: leftPad("7", 4, "ab") builds
        // "abab", cuts it to "aba" and returns "aba7".
        while (pad.length() + str.length() < size) {
            pad.append(padStr);
        }
        // When str already has size characters or more, the pad becomes empty and str is returned
        // unchanged, never truncated.
        pad.setLength(Math.max(size - str.length(), 0));
        return pad.append(str).toString();
    }
}

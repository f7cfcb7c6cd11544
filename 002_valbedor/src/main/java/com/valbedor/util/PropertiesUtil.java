/*
 * Produces a copy of a Properties object in which each "${name}" placeholder in a value is
 * replaced by the system property of that name. The convert method walks every key, and the
 * recursive getValue method resolves placeholders one name per pass. Each pass calls replace, a
 * literal search-and-replace helper that can also be used on its own.
 */
package com.valbedor.util;

import java.util.Enumeration;
import java.util.Properties;

/**
 * PropertiesUtil.java properties文件支持动态property.
 *
 *  ${XXX} -> system.properties
 */
public class PropertiesUtil {
    private static final String START_TOKEN = "${";
    private static final String END_TOKEN = "}";

    /**
     * 参数分析，替换${XXX}为System.getProperty("XXX").
     *
     * @param props 参数
     *
     * @return Properties 参数
     */
    public static Properties convert(Properties props) {
        if (props == null) {
            return null;
        }

        // propertyNames also yields keys from the defaults list, so the copy holds those entries
        // directly.
        Properties result = new Properties();
        Enumeration e = props.propertyNames();

        while (e.hasMoreElements()) {
            String s = (String) e.nextElement();

            result.setProperty(s, getValue(props.getProperty(s)));
        }

        return result;
    }

    private static String getValue(String base) {
        if (base == null) {
            return null;
        }

        int begin = -1;
        int end = -1;
        String result = base;

        // Only the first "${" and the first "}" after it are matched, so "${a}/${b}" is resolved a
        // before b.
        if (((begin = base.indexOf(START_TOKEN)) > -1) &&
                ((end = base.indexOf(END_TOKEN, begin)) > -1)) {
            String key = base.substring(begin + START_TOKEN.length(), end);
            String val = System.getProperty(key);

            // An unset system property makes the placeholder vanish instead of leaving it in
            // place.
            if (val == null) {
                val = "";
            }

            // Every occurrence of the same placeholder is swapped at once, and the call recurses
            // for any remaining ones. For example, with system property a set to /tmp, "${a}/x"
            // becomes "/tmp/x".
            result = getValue(replace(base, START_TOKEN + key + END_TOKEN, val));
        }

        return result;
    }

    /**
     * 字符串替代.
     *
     * @param text String 原字符串
     * @param repl String 要替换的字符串
     * @param with String 替换入的字符串
     *
     * @return String 处理后的新字符串
     */
    public static String replace(String text, String repl, String with) {
        // An empty search string would match at every index, so it returns the text unchanged.
        if ((text == null) || (repl == null) || ("".equals(repl))) {
            return text;
        }

        if (with == null) {
            with = "";
        }

        StringBuffer result = new StringBuffer();
        int idxOld = 0;
        int startIdx = 0;

        while ((idxOld = text.indexOf(repl, startIdx)) >= 0) {
            result.append(text.substring(startIdx, idxOld));
            result.append(with);
            // Searching resumes after the match, so inserted text is never searched again. For
            // example, replace("aXbX", "X", "-") gives "a-b-".
            startIdx = idxOld + repl.length();
        }

        result.append(text.substring(startIdx));

        return result.toString();
    }
}

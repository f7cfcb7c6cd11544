package com.valbedor.util.date;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

    /**
     * 获取当前时间
     *
     * @param kind 时间类型，DTM：日期+时间
     * @param yearType 年份格式，AD：4位年份，AD2：2位年份
     * @return String 当前时间，例如 DTM、AD 时为 yyyyMMddHHmmss
     * @throws Exception 不支持的类型
     */
    public static String getCurrentTime(String kind, String yearType) throws Exception {
        if ("DTM".equals(kind) && "AD".equals(yearType)) {
            return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        }
        if ("DTM".equals(kind) && "AD2".equals(yearType)) {
            return new SimpleDateFormat("yyMMddHHmmss").format(new Date());
        }
        throw new Exception("unsupported time kind: " + kind + "," + yearType);
    }
}

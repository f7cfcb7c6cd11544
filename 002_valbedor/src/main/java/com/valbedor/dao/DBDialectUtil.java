/*
 * Maps a numeric database type code to SQL text that differs between DB2 and Oracle. The text
 * covers current-time expressions, timestamp bind placeholders, timestamp and day formatting of a
 * column, and the names of conversion functions. Every method is static and compares dbType
 * against the two constants in order. Any other code leaves the local at null and returns null, so
 * callers must pass one of the constants or handle null. Column names are concatenated into the
 * returned text unchanged.
 */
package com.valbedor.dao;

/**
 * 类说明
 * 针对数据库方言不同的产生的一些DBMS特有方法：
 * 用于获取DBMS特有的方法比如DB2，ORACLE分别对应操作方法时间等不同功能获取，都是返回不同的方法。
 */
public class DBDialectUtil {

    /**
     * These two codes are the only values any method here recognises; every other int, including
     * negatives, produces a null result.
     */
    public static final int DB_TYPE_DB2 = 0; //db2
    public static final int DB_TYPE_ORACLE = 1;//oracle

    /****
     * 获取当前系统时间SQL语句
     * 得到当前数据库服务器的系统时间
     *
     * @param dbType
     * @return 例如：如果dbType=0表示DB2数据库,则返回结果为：" current timestamp "
     */
    public static String getCurrentTimeStamp(int dbType) {
        // Starts as null so an unknown dbType falls through both branches and returns null rather
        // than a default dialect.
        String str = null;
        //DB2
        if (DB_TYPE_DB2 == dbType) {
            str = " current timestamp ";
        }
        //ORACLE
        else if (DB_TYPE_ORACLE == dbType) {
            str = " systimestamp ";
        }
        return str;
    }

    /****
     * SQL语句中添加一条时间标记语句
     * 添加一条时间表达式标记语句
     *
     * @param dbType
     * @return 例如：如果dbType=1表示ORACLE数据库,则返回结果为：" to_timestamp(?,'YYYY-MM-DD HH24:MI:SS.ff9') "
     */
    public static String getTimeStampCond(int dbType) {
        String str = null;
        //DB2
        if (DB_TYPE_DB2 == dbType) {
            // DB2 takes the timestamp parameter bare, while Oracle wraps the placeholder in
            // to_timestamp so a string value in 'YYYY-MM-DD HH24:MI:SS.ff9' form (space between
            // date and time) is parsed on the server.
            str = " ? ";
        }
        //ORACLE
        else if (DB_TYPE_ORACLE == dbType) {
            str = " to_timestamp(?,'YYYY-MM-DD HH24:MI:SS.ff9') ";
        }
        return str;
    }

    /****
     * 标准化的时间格式化查询语句（DB2,ORACLE）
     *
     * @param columnName
     * @param dbType
     * @return 如果dbType=0表示DB2数据库,则返回columnName本身;如果dbType=1表示ORACLE数据库,则返回to_char(columnName,'YYYY-MM-DD.HH24:MI:SS.ff9')
     */
    public static String formartTimeStamp(String columnName, int dbType) {
        String str = null;
        //DB2
        if (DB_TYPE_DB2 == dbType)
            str = columnName;
            //ORACLE
        else if (DB_TYPE_ORACLE == dbType) {
            // Example: columnName queryTime gives to_char(queryTime,'YYYY-MM-DD.HH24:MI:SS.ff9');
            // the format puts a dot between date and time, unlike the space expected by
            // getTimeStampCond.
            str = new StringBuffer("to_char(").append(columnName).append(",'YYYY-MM-DD.HH24:MI:SS.ff9')").toString();
        }
        return str;

    }

    /****
     * 从数据库中获取时间戳（列字段类型为TIMESTAMP）中的日期部分，并以"YYYYMMDD"的格式输出（标准函数，DB2,ORACLE）
     * 例如：返回内容为 20040812
     *
     * @param columnName
     * @param dbType
     * @return 例如如果dbType=0表示DB2数据库则和columnName为'queryTime'列则返回结果为：ts_fmt(queryTime,'yyyymmdd');
     *         如果dbType=1表示ORACLE数据库则和columnName为'queryTime'列则返回结果为：" TO_CHAR(queryTime,'YYYYMMDD') "。
     */
    public static String getDayByTS(String columnName, int dbType) {
        String str = null;
        //DB2
        if (DB_TYPE_DB2 == dbType) {
            // No leading or trailing spaces are added on the DB2 side, whereas the Oracle form is
            // padded with a space on each end.
            str = new StringBuffer("ts_fmt(").append(columnName).append(",'yyyymmdd')").toString();
        }
        //ORACLE
        else if (DB_TYPE_ORACLE == dbType) {
            str = new StringBuffer(" TO_CHAR(").append(columnName).append(",'YYYYMMDD') ").toString();
        }

        return str;
    }

    /****
     * 获取数据库的字符转换方法名。(标准函数,DB2,ORACLE)
     *
     * @param dbType
     * @return DB2返回"char"，ORACLE返回"to_char"
     */
    public static String getToCharMethod(int dbType) {
        String str = null;
        //DB2
        if (DB_TYPE_DB2 == dbType) {
            str = "char";
        }
        //ORACLE
        else if (DB_TYPE_ORACLE == dbType) {
            str = "to_char";
        }
        return str;
    }

    /****
     * getBigIntMethod(得到bigInt的操作方法) (标准函数,DB2,ORACLE)
     *
     * @param dbType
     * @return DB2返回"bigint"，ORACLE返回空串
     */
    public static String getBigIntMethod(int dbType) {
        String str = null;
        //DB2
        if (DB_TYPE_DB2 == dbType) {
            str = "bigint";
        }
        //ORACLE 什么都不需要，但是和其他接口保持一致
        else if (DB_TYPE_ORACLE == dbType) {
            // An empty string instead of null means prefixing the result to a parenthesised
            // expression yields just the expression on Oracle, e.g. "" + "(col)" stays "(col)".
            str = "";
        }

        return str;
    }

    /*****
     * 得到数据库的数值转换方法名（DB2,ORACLE)
     *
     * @param dbType
     * @return DB2返回"decimal"，ORACLE返回"to_number"
     */
    public static String decimal(int dbType) {
        String str = null;
        //DB2
        if (DB_TYPE_DB2 == dbType) {
            str = "decimal";
        }
        //ORACLE
        else if (DB_TYPE_ORACLE == dbType) {
            // DB2 returns decimal and Oracle returns to_number; like the other methods, an unknown
            // dbType gives null.
            str = "to_number";
        }
        return str;
    }

}

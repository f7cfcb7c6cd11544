/*
 * Fetches the next value of a named database sequence through ProductDatabase. The two-argument
 * getSequence opens the connection only if it was closed and runs "values nextval for" the name.
 * It reads the first column of the first row and closes the connection only if it opened it. The
 * three-argument overload left-pads that value with zeros.
 */
package com.valbedor.util;

import com.valbedor.database.ProductDatabase;
import com.valbedor.util.log.TraceLog;

import java.util.List;

/**
 * Sequence 获取序列表功能类.
 * 
 *  
 */
public class SequenceUtil {

    /**
     * 获取序列表的一个ID
     * 
     * @param database ProductDatabase
     * @param name String 序列表名称
     * @param length int 左补0后的长度
     * 
     * @return String 返回序列表的一个id
     */
    public static String getSequence(ProductDatabase database, String name,
        int length) {
        String id = getSequence(database, name);

        // The inner call returns an empty string on any failure or empty result. This overload
        // turns that into null instead of padding it.
        if ((id == null) || "".equals(id)) {
            return null;
        } else {
            id = StringUtils.leftPad(id, length, "0");

            return id;
        }
    }

    /**
     * 获取序列表的一个ID
     * 
     * @param database ProductDatabase
     * @param name String 序列表名称
     * 
     * @return String 返回序列表的一个id
     */
    @SuppressWarnings("unchecked")
	public static String getSequence(ProductDatabase database, String name) {
        String seqId = "";
        String sql = "values nextval for " + name;
        // The open state is captured before the try block, so finally closes only a connection
        // this method opened and leaves a caller's connection open.
        boolean isOpened = database.isOpen();

        try {
            // 数据库未打开时先打开
            if (!isOpened) {
                database.open();
            }

            database.setRecordBean(null);
            database.setPreparedStatement(sql);

            if (database.queryPrepared()) {
                // Rows come back as a List of String arrays, and only the first element of row 0
                // is used.
                List result = (List) database.getResultSet();

                if ((result != null) && (result.size() > 0)) {
                    TraceLog.debug("", "seqid=[" +
                        ((String[]) result.get(0))[0] + "]");
                    seqId = ((String[]) result.get(0))[0];
                }
            }
        } catch (Exception e) {
            TraceLog.logStackTrace(SequenceUtil.class.getName(), e);
        } finally {
            // 只关闭本方法打开的连接
            if (!isOpened) {
                database.close();
            }
        }

        return seqId;
    }

   
}

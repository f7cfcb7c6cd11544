/*
 * Base for DAOs that run parameterized SQL through a shared ProductDatabase. Each operation opens
 * the database only if it was closed on entry, and closes it in finally only in that case. This
 * lets a caller that opened it first run several calls on one connection or transaction.
 * setParameter binds parameters from an Object[] in order; bean-backed writes call the subclass's
 * setStatement first, then bind condition parameters from the index it returns. Exceptions are
 * logged and turned into null, false or -1 rather than thrown.
 */
package com.valbedor.dao;

import com.valbedor.database.ProductDatabase;
import com.valbedor.util.log.TraceLog;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import toolkit.bean.RecordBeanImpl;

public abstract class OperateDAO implements DAOImpl {
    protected ProductDatabase database;

    protected OperateDAO() {
        this(new ProductDatabase());
    }

    protected OperateDAO(ProductDatabase database) {
        this.database = database;
    }

    public void setDatabase(ProductDatabase productDatabase) {
        database = productDatabase;
    }

    /**
     * 设置数据库操作所用的PreparedStatement的参数。
     * @param index 开始位数
     * @param bean	记录对应bean
     * @return int
     * @throws SQLException
     */
    protected abstract int setStatement(int index, RecordBeanImpl bean)
            throws SQLException;

    /**
     * 查询对应SQL,同时填充对应的bean,返回结果为一个装载有n个bean的集合。 如果集合无效时返回null;
     * @param sql    	查询SQL
     * @param bean     记录对应bean
     * @return List 含有n个对应bean的集合
     */
    protected List query(String sql, RecordBeanImpl bean, Object[] sqlParams) {
        // Remembering whether the database was already open decides who closes it: only a call
        // that opened it closes it in finally.
        boolean hasOpened = database.isOpen();
        try {
            if (!hasOpened)
                database.open();

            database.setRecordBean(bean);
            // Only this unpaged variant resets the list size limit to 0 before querying; the paged
            // variant leaves the existing setting.
            database.setMaxListSize(0);
            database.setPreparedStatement(sql);
            setParameter(1, sqlParams);

            // A false result from queryPrepared gives null, the same value an exception gives, so
            // callers cannot tell the two apart.
            if (!database.queryPrepared())
                return null;

            return (List) database.getResultSet();
        } catch (Exception e) {
            TraceLog.logStackTrace(this, e);
        } finally {
            if (!hasOpened)
                database.close();
        }

        return null;
    }

    /**
     * 查询对应SQL,同时填充对应的bean,返回结果为一个装载有n个bean的集合。 如果集合无效时返回null;
     * @param sql    查询SQL
     * @param bean   	记录对应bean
     * @param sqlParams 查询SQL中的参数数组,他们的顺序与查询SQL中的参数的顺序保持一致。如果SQL中不含参数可以为null。
     * @param startPos 分页起始页数
     * @param endPos   分页结尾页数
     * @return List 含有n个对应bean的集合
     */
    protected List query(String sql, RecordBeanImpl bean, Object[] sqlParams,
                         long startPos, long endPos) {
        boolean hasOpened = database.isOpen();
        try {
            if (!hasOpened)
                database.open();

            database.setRecordBean(bean);
            database.setPreparedStatement(sql);
            setParameter(1, sqlParams);

            // Positions are narrowed to int, so they must fit in an int to reach the database
            // unchanged.
            if (!database.queryPrepared((int) startPos, (int) endPos))
                return null;

            return (List) database.getResultSet();
        } catch (Exception e) {
            TraceLog.logStackTrace(this, e);
        } finally {
            if (!hasOpened)
                database.close();
        }

        return null;
    }

    /**
     * 设置查询，或更新所需的SQL参数。
     * @param startPos 开始位数
     * @param sqlParams 查询SQL中的参数数组， 他们的顺序与查询SQL中的参数的顺序保持一致。如果SQL中不含参数可以为null.
     * @return int
     * @throws SQLException
     */
    protected int setParameter(int startPos, Object[] sqlParams)
            throws SQLException {
        // Binds sqlParams to consecutive placeholders starting at startPos and returns the next
        // unused index. For example, startPos 1 with three values binds 1, 2 and 3 and returns 4,
        // while a null array binds nothing and returns startPos.
        int index = startPos;
        PreparedStatement stmt = database.getPreparedStatement();
        for (int i = 0; sqlParams != null && i < sqlParams.length; i++) {
            if (sqlParams[i] == null) {
                // A null element is bound with setString, which gives the placeholder an SQL NULL.
                stmt.setString(index++, null);
            } else {
                //比如参数类型为long，而值为""。该值放入参数会出错的。
                stmt.setObject(index++, sqlParams[i]);
            }
        }
        return index;
    }

    /**
     * 根据SQL 语句，语句参数，和语句参数值。 更新数据库。
     * @param sql    更新语句
     * @param sqlParams 更新SQL中的参数数组， 他们的顺序与更新SQL中的参数的顺序保持一致。如果SQL中不含参数可以为null。
     * @return true：更新成功 false：更新失败
     */
    protected boolean execute(String sql, Object[] sqlParams) {
        boolean hasOpened = database.isOpen();
        try {
            if (!hasOpened)
                database.open();
            database.setPreparedStatement(sql);
            setParameter(1, sqlParams);
            // Returns executePrepared's result directly; any exception becomes false after
            // logging.
            return database.executePrepared();
        } catch (Exception e) {
            TraceLog.logStackTrace(this, e);
        } finally {
            if (!hasOpened)
                database.close();
        }
        return false;
    }

    /**
     * 提供给需要返回实际更新记录数的执行方法
     * @param sql    更新语句
     * @param sqlParams 更新SQL中的参数数组， 他们的顺序与更新SQL中的参数的顺序保持一致。如果SQL中不含参数可以为null。
     * @return -1:操作失败 大于等于0 操作成功
     */
    protected int realExecute(String sql, Object[] sqlParams) {
        boolean hasOpened = database.isOpen();
        // Stays -1 when execution fails or throws; only a successful execute replaces it with the
        // update count.
        int count = -1;

        try {
            if (!hasOpened)
                database.open();
            database.setPreparedStatement(sql);
            setParameter(1, sqlParams);
            if (database.executePrepared())
                count = database.getUpdateCount();
        } catch (Exception e) {
            TraceLog.logStackTrace(this, e);
        } finally {
            if (!hasOpened)
                database.close();
        }
        return count;
    }

    /**
     * 根据SQL 语句，以及对应的参数集合，执行对应生的的批处理命令。
     * 该函数保证所有的更新需要具备原子性。
     * @param sql 创建PreparedStatement 的语句。。
     * @param paramList 传入的参数列表， 每个元素为一条语句的参数数组Object[]
     * @return 批量更新结果。 如果任何一项更新失败，则整体更新失败。
     */
    protected boolean batchPreparedExecute(String sql, List paramList) {
        boolean hasOpened = database.isOpen();
        try {
            // A transaction is begun and automatic open/close disabled only when this call opened
            // the database. With an already open database, the statements run under whatever
            // transaction mode the caller set.
            if (!hasOpened) {
                database.open();
                database.transationBegin();
                database.setAutoOpenClose(false);
            }

            database.setPreparedStatement(sql);
            Object[] sqlParams;
            // A null paramList throws here and takes the catch path: logged, rolled back, false.
            for (int i = 0; i < paramList.size(); i++) {
                sqlParams = (Object[]) paramList.get(i);
                setParameter(1, sqlParams);
                if (!database.executePrepared()) {
                    // Rollback is called on the first failing statement whether or not this call
                    // opened the database, and later rows are not executed.
                    database.rollback();
                    return false;
                }
            }
            // transationEnd is called only for a transaction this call began; otherwise success is
            // reported and ending the transaction is left to the caller. An empty list runs
            // nothing and comes straight here.
            if (!hasOpened) {
                return database.transationEnd();
            } else {
                return true;
            }
        } catch (Exception e) {
            TraceLog.logStackTrace(this, e);
            database.rollback();
        } finally {
            if (!hasOpened)
                database.close();
        }
        return false;
    }

    /**
     * 插入一条记录
     * @param  insertSql 插入SQL
     * @param  bean     	对应的bean
     * @return true：插入成功  false：插入失败
     */
    protected boolean insert(String insertSql, RecordBeanImpl bean) {
        boolean hasOpened = database.isOpen();
        try {
            if (!hasOpened) {
                database.open();
            }

            database.setPreparedStatement(insertSql);
            // The index returned by setStatement is not needed here because the insert binds only
            // the bean.
            setStatement(1, bean);

            return database.executePrepared();

        } catch (Exception e) {
            TraceLog.logStackTrace(this, e);
        } finally {
            if (!hasOpened)
                database.close();
        }
        return false;
    }

    /**
     * 根据实体bean和条件参数更新记录
     * @param updateSql 更新sql
     * @param bean         实体bean
     * @param conditionparamArray  条件参数
     * @return true:操作成功 false 操作失败
     */
    protected boolean update(String updateSql, RecordBeanImpl bean,
                             Object[] conditionparamArray) {
        boolean hasOpened = database.isOpen();
        try {
            if (!hasOpened) {
                database.open();
            }

            database.setPreparedStatement(updateSql);
            // setStatement must return the first placeholder after the bean's values. For example,
            // a bean filling placeholders 1 to 5 returns 6, and conditionparamArray is then bound
            // from 6.
            int index = setStatement(1, bean);

            setParameter(index, conditionparamArray);

            return database.executePrepared();

        } catch (Exception e) {
            TraceLog.logStackTrace(this, e);
        } finally {
            if (!hasOpened)
                database.close();
        }
        return false;
    }

    /**
     * 提供需要返回实际插入或更新记录数的update方法
     * @param updateSql 更新sql
     * @param bean         实体bean
     * @param conditionparamArray  条件参数
     * @return -1:操作失败 大于等于0 更新数目
     */
    protected int realUpdate(String updateSql, RecordBeanImpl bean,
                             Object[] conditionparamArray) {
        boolean hasOpened = database.isOpen();
        // -1 marks a failure or an exception; otherwise the result is the database's update count,
        // which may be 0.
        int count = -1;
        try {
            if (!hasOpened) {
                database.open();
            }

            database.setPreparedStatement(updateSql);
            int index = setStatement(1, bean);

            setParameter(index, conditionparamArray);

            if (database.executePrepared()) {
                count = database.getUpdateCount();
            }

        } catch (Exception e) {
            TraceLog.logStackTrace(this, e);
        } finally {
            if (!hasOpened)
                database.close();
        }
        return count;
    }

    /**
     * 提供给需要根据条件删除一条或多条记录
     * @param deleteSQl 删除sql
     * @param conditionparamArray  条件参数
     * @return true:操作成功 false 操作失败
     */
    protected boolean delete(String deleteSQl, Object[] conditionparamArray) {
        // Same open/close and error handling as execute; no bean is involved.
        return execute(deleteSQl, conditionparamArray);
    }

    /**
     * 提供给需要根据条件删除一条或多条记录并返回实际数据影响数的方法
     * @param deleteSQl 删除sql
     * @param conditionparamArray  条件参数
     * @return -1:操作失败 大于等于0 更新数目
     */
    protected int realDelete(String deleteSQl, Object[] conditionparamArray) {
        return realExecute(deleteSQl, conditionparamArray);
    }

    /**
     * 根据条件语句，返回记录数量。   主要是没有分页标签的记录个数。
     * @param sql  查询SQL
     * @param paramArray 查询SQL中的参数数组
     * @return 记录数量，查询失败时返回-1
     */
    protected long count(String sql, Object[] paramArray) {
        // Runs the SQL with no bean and expects exactly one row whose first element is a String[].
        // Its first column is parsed as a base-10 long. Zero or several rows, or a failed query,
        // give -1, while a non-numeric value throws NumberFormatException to the caller.
        List result = query(sql, null, paramArray);

        if (result != null && result.size() == 1) {
            return Long.parseLong(((String[]) result.get(0))[0], 10);
        } else {
            return -1;
        }
    }
}

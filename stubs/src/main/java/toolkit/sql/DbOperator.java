/*
 * Stand-in for toolkit.sql.DbOperator of the "toolkit" library (outside code that is not
 * available): a working JDBC helper with the members the project calls.
 * Connect type false = JDBC through DriverManager, true = a JNDI DataSource looked up with
 * the context factory that setContextParam names. Query rows are String[] when no record
 * bean is set, else the beans the record bean makes; setMaxListSize caps the rows (0 = no
 * cap); toList(start, end) pages them by 1-based record positions. With autoOpenClose the
 * connection is opened when a query needs it and closed by autoClose().
 */
package toolkit.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import toolkit.bean.RecordBeanImpl;

public class DbOperator {
    private String driverName;
    private String url;
    private String lookupName;
    private String userName;
    private String password;
    private String contextParam;
    private boolean connectType;
    private boolean autoOpenClose;
    private long maxListSize;
    private RecordBeanImpl recordBean;
    private Connection connection;
    private PreparedStatement preparedStatement;
    private List rows = new ArrayList();
    private int updateCount = -1;
    private String message = "";

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLookupName(String lookupName) {
        this.lookupName = lookupName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setContextParam(String contextParam) {
        this.contextParam = contextParam;
    }

    public void setConnectType(boolean connectType) {
        this.connectType = connectType;
    }

    public void setAutoOpenClose(boolean autoOpenClose) {
        this.autoOpenClose = autoOpenClose;
    }

    public void setMaxListSize(long maxListSize) {
        this.maxListSize = maxListSize;
    }

    public void setRecordBean(RecordBeanImpl recordBean) {
        this.recordBean = recordBean;
    }

    public String getMessage() {
        return message;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public boolean isOpen() {
        return connection != null;
    }

    public boolean open() {
        if (connection != null) {
            return true;
        }
        try {
            if (connectType) {
                Hashtable<String, String> env = new Hashtable<>();
                if (contextParam != null) {
                    env.put(Context.INITIAL_CONTEXT_FACTORY, contextParam);
                }
                connection = ((DataSource) new InitialContext(env).lookup(lookupName)).getConnection();
            } else {
                if (driverName != null && driverName.length() > 0) {
                    Class.forName(driverName);
                }
                connection = DriverManager.getConnection(url, userName, password);
            }
            return true;
        } catch (Exception e) {
            message = e.toString();
            return false;
        }
    }

    public void close() {
        try {
            if (preparedStatement != null) {
                preparedStatement.close();
            }
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            message = e.toString();
        } finally {
            preparedStatement = null;
            connection = null;
        }
    }

    public void autoClose() {
        if (autoOpenClose) {
            close();
        }
    }

    private boolean ensureOpen() {
        if (connection == null && autoOpenClose) {
            return open();
        }
        if (connection == null) {
            message = "database is not open";
        }
        return connection != null;
    }

    public boolean query(String sql) {
        if (!ensureOpen()) {
            return false;
        }
        try (Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery(sql)) {
            readRows(resultSet);
            return true;
        } catch (SQLException e) {
            message = e.toString();
            autoClose();
            return false;
        }
    }

    public void setPreparedStatement(String sql) throws SQLException {
        if (!ensureOpen()) {
            throw new SQLException(message);
        }
        if (preparedStatement != null) {
            preparedStatement.close();
        }
        preparedStatement = connection.prepareStatement(sql);
    }

    public PreparedStatement getPreparedStatement() {
        return preparedStatement;
    }

    public boolean queryPrepared() {
        try (ResultSet resultSet = preparedStatement.executeQuery()) {
            readRows(resultSet);
            return true;
        } catch (SQLException e) {
            message = e.toString();
            return false;
        }
    }

    public boolean executePrepared() {
        try {
            updateCount = preparedStatement.executeUpdate();
            return true;
        } catch (SQLException e) {
            message = e.toString();
            updateCount = -1;
            return false;
        }
    }

    private void readRows(ResultSet resultSet) throws SQLException {
        rows = new ArrayList();
        int columns = resultSet.getMetaData().getColumnCount();
        while ((maxListSize <= 0 || rows.size() < maxListSize) && resultSet.next()) {
            if (recordBean != null) {
                rows.add(recordBean.fill(resultSet));
            } else {
                String[] row = new String[columns];
                for (int i = 0; i < columns; i++) {
                    row[i] = resultSet.getString(i + 1);
                }
                rows.add(row);
            }
        }
    }

    public List toList() {
        return rows;
    }

    /**
     * @return the rows from record position start to end (1-based, both included)
     */
    public List toList(long start, long end) {
        int from = (int) Math.max(start - 1, 0);
        int to = (int) Math.min(end, rows.size());
        return from >= to ? new ArrayList() : new ArrayList(rows.subList(from, to));
    }

    public List toList(long start) {
        return toList(start, rows.size());
    }

    public boolean transationBegin() {
        try {
            connection.setAutoCommit(false);
            return true;
        } catch (SQLException e) {
            message = e.toString();
            return false;
        }
    }

    public boolean transationEnd() {
        try {
            connection.commit();
            connection.setAutoCommit(true);
            return true;
        } catch (SQLException e) {
            message = e.toString();
            rollback();
            return false;
        }
    }

    public void rollback() {
        try {
            if (connection != null && !connection.getAutoCommit()) {
                connection.rollback();
                connection.setAutoCommit(true);
            }
        } catch (SQLException e) {
            message = e.toString();
        }
    }
}

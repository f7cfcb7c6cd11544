/*
 * Reads database connection settings once, at construction, from a properties resource, by default
 * the one named "database". loadConfigFile obtains the Properties through toolkit's Resource.
 * loadConfig then copies each key into a field and fills in defaults where a key is absent: a DB2
 * JDBC driver class, JDBC mode "0" and the WebSphere initial context factory. The URL, JNDI lookup
 * name, user name and password stay null when missing, and the getters only return the stored
 * values.
 */
package com.valbedor.dao;

import java.util.Properties;
import java.util.ResourceBundle;

import toolkit.util.Resource;
import com.valbedor.util.TraceLog;

/**
 * 类说明：
 *          数据库连接参数封装类
 */

public class DatabaseParams {
    private static final String CONNECTION_MODE_NAME = "ConntionModeName";

    private static final String DRIVER_NAME = "DriverName";

    private static final String URL_NAME = "Url";

    private static final String USER_NAME = "UserName";

    private static final String PASSWORD_NAME = "Password";

    private static final String JNDI_NAME = "LookupName";

    private static final String CONTEXT_PARAM_NAME = "ContextParam";

    private static final String CONFIG_FILE_NAME = "database";

    private static ResourceBundle bundle = null;

    /**
     * Values of the ConntionModeName setting; loadConfig uses JDBC_CONNECT when the setting is
     * absent.
     */
    public static final String JDBC_CONNECT = "0";

    public static final String JNDI_CONNECT = "1";

    public static final String WEBSPHERE_CONTEXT_PARAM = "com.ibm.ejs.ns.jndi.CNInitialContextFactory";

    private String driverName = null;
    private String userName = null;
    private String password = null;
    private String lookupName = null;
    private String url = null;
    // 0 == jdbc connect type 1 == jndi connect type
    private String connectionMode = null;
    private String contextParam = null;
    private String configFileName = null;
    private Properties properties;

    /**
     * 使用缺省的配置文件的构造函数
     */
    public DatabaseParams() {
        configFileName = CONFIG_FILE_NAME;
        loadConfigFile();
    }

    /**
     * 指定配置文件名的构造函数
     * @param configFileName 配置文件名
     */
    public DatabaseParams(String configFileName) {
        this.configFileName = configFileName;
        loadConfigFile();
    }

    /**
     * 在Resource中通过键获取指定的值
     * @param paramName 键名
     * @return 值
     */
    private String getParambyName(String paramName) {
        String paramValue = null;

        // Returns null for a null or blank key, or when no Properties were loaded. Callers treat
        // each of these cases like a missing setting and fall back to their defaults.
        if (properties != null && paramName != null && paramName.trim().length() != 0) {
            try {
                paramValue = properties.getProperty(paramName);
            } catch (Exception e) {
                // A failure is only logged, and the lookup still yields null.
                TraceLog.logWarnning("没有设置参数：" + paramName);
            }
        }
        return paramValue;
    }

    /**
     * 加载配置文件
     */
    private void loadConfigFile() {
        // With a null file name, properties stays null, so loadConfig runs on defaults alone: the
        // DB2 driver, mode "0", the WebSphere context factory, and null for every other field.
        if (configFileName != null) {
            Resource resource = new Resource(configFileName);
            properties = resource.getProperties();
        }

        //读取配置文件的全部信息
        loadConfig();
    }

    /**
     * 读取配置文件的全部信息
     */
    private void loadConfig() {
        //读连接的驱动名
        driverName = getParambyName(DRIVER_NAME);
        // getDriverName() reads the field assigned just above, so this tests the configured value.
        if (getDriverName() == null) {
            driverName = "COM.ibm.db2.jdbc.app.DB2Driver";
        }

        //读连接模式（JDBC和JNDI）
        connectionMode = getParambyName(CONNECTION_MODE_NAME);
        // Only an absent key triggers the default. Any other value, including one other than "0"
        // or "1", is kept as written.
        if (connectionMode == null) {
            connectionMode = JDBC_CONNECT;
        }

        //读URL名
        url = getParambyName(URL_NAME);
        //读JNDI名
        lookupName = getParambyName(JNDI_NAME);
        //读连接上下文
        contextParam = getParambyName(CONTEXT_PARAM_NAME);
        if (contextParam == null) {
            contextParam = WEBSPHERE_CONTEXT_PARAM;
        }

        //读连接用户名
        userName = getParambyName(USER_NAME);
        //读连接密码
        password = getParambyName(PASSWORD_NAME);
    }

    /**
     * 获得连接用户名
     * @return 用户名
     */
    public String getUserName() {
        return userName;
    }

    /**
     * 获得连接密码
     * @return 密码
     */
    public String getPassword() {
        return password;
    }

    /**
     * 获得JNDI名
     * @return JNDI名
     */
    public String getLookupName() {
        return lookupName;
    }

    /**
     * 获得URL名
     * @return URL名
     */
    public String getUrl() {
        return url;
    }

    /**
     * 获得连接模式
     * @return 连接模式(JDBC or JNDI)
     */
    public String getConnectionMode() {
        return connectionMode;
    }

    /**
     * 获得连接上下文
     * @return 连接上下文
     */
    public String getContextParam() {
        return contextParam;
    }

    /**
     * 获得连接驱动名
     * @return 连接驱动名
     */
    public String getDriverName() {
        return driverName;
    }
}

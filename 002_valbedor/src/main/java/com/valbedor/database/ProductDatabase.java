/*
 * Wraps the toolkit database operator with connection settings read from a named resource, and
 * keeps the rows of the last successful query as a list. Building an instance loads those
 * settings. The settings choose either direct driver/URL mode or lookup-name pool mode. Each query
 * method runs SQL through the parent and copies the rows into resultSet; the plain query methods
 * then close through autoClose.
 */
package com.valbedor.database;

import com.valbedor.dao.DatabaseParams;

import java.util.ArrayList;
import java.util.List;

import toolkit.sql.DbOperator;

/**
 * <p>Title: 支付平台数据库操作类</p>
 * <p>Description: 提供查询的方法</p>
 */
public class ProductDatabase extends DbOperator {
	public final static String DRIVER_NAME = "COM.ibm.db2.jdbc.app.DB2Driver";

	/**
	 * Row cap handed to setMaxListSize in the constructor.
	 */
	public final static long LIST_MAX_ROW = 10000;

	/**
	 * Rows from the last successful query; starts empty and keeps its old value when a query
	 * fails.
	 */
	private List resultSet = new ArrayList();

	/**
	 * true means pool mode using the lookup name, false means direct driver/URL mode; it also
	 * selects which fields toString prints.
	 */
	private boolean connectType = true;

	private String resourceName = "database";

	private String driverName = DRIVER_NAME;

	private String url;

	private String lookupName;

	public ProductDatabase() {
		super.setAutoOpenClose(true);
		super.setMaxListSize(LIST_MAX_ROW);
		// Field initializers have already run, so this loads settings from the resource named
		// "database"; a subclass can reload with another name afterwards.
		setResourceName(resourceName);
	}

	public void setDriverName(String driverName) {
		super.setDriverName(driverName);
		this.driverName = driverName;
	}

	public void setUrl(String url) {
		super.setUrl(url);
		this.url = url;
	}

	public void setLookupName(String lookupName) {
		super.setLookupName(lookupName);
		this.lookupName = lookupName;
	}

	/**
	 * Switches to direct mode and passes the driver name and URL kept in this class to the parent
	 * together with the mode.
	 */
	public void setApplication() {
		connectType = false;
		super.setDriverName(driverName);
		super.setUrl(url);
		super.setConnectType(connectType);
	}

	public void setPoolConnect() {
		connectType = true;
		super.setConnectType(connectType);
	}

	public boolean isJNDIConnectType() {
		return connectType;
	}

	public Object getResultSet() {
		return resultSet;
	}

	public boolean query(String sqlStr) {
		if (super.query(sqlStr)) {
			resultSet = super.toList();
			this.autoClose();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Runs a statement already prepared on an open connection and returns false without running
	 * when the connection is closed. Unlike query, a success leaves the connection open for the
	 * caller; only a failure triggers autoClose.
	 */
	public boolean queryPrepared() {
		if (!isOpen())
			return false;
		if (!super.queryPrepared()) {
			this.autoClose();
			return false;
		}
		resultSet = super.toList();
		return true;
	}

	public boolean query(String sqlStr, int startRecordPos, int endRecordPos) {
		return query(sqlStr, (long) startRecordPos, (long) endRecordPos);
	}

	/**
	 * Keeps only the rows between the two positions, as toList reads them, then closes.
	 */
	public boolean query(String sqlStr, long startRecordPos, long endRecordPos) {
		if (super.query(sqlStr)) {
			resultSet = super.toList(startRecordPos, endRecordPos);
			this.autoClose();
			return true;
		} else {
			return false;
		}
	}

	public boolean query(String sqlStr, int startRecordPos) {
		return query(sqlStr, (long) startRecordPos);
	}

	public boolean query(String sqlStr, long startRecordPos) {
		if (super.query(sqlStr)) {
			resultSet = super.toList(startRecordPos);
			this.autoClose();
			return true;
		} else {
			return false;
		}
	}

	public String toString() {
		if (!connectType) {
			return new StringBuffer().append("Driver='").append(driverName)
					.append("'").append(",url='").append(url).append("'")
					.toString();
		} else {
			return new StringBuffer().append("Lookup name=").append(lookupName)
					.toString();
		}
	}

	protected void loadConfig() {
		DatabaseParams databaseParams = new DatabaseParams(resourceName);
		this.setDriverName(databaseParams.getDriverName());
		this.setUserName(databaseParams.getUserName());
		this.setPassword(databaseParams.getPassword());
		this.setUrl(databaseParams.getUrl());
		this.setLookupName(databaseParams.getLookupName());
		super.setContextParam(databaseParams.getContextParam());

		// Any connection mode other than JDBC_CONNECT selects pool mode.
		if (DatabaseParams.JDBC_CONNECT.equals(databaseParams.getConnectionMode())) {
			setApplication();
		} else {

			setPoolConnect();

		}
	}

	/**
	 * Storing the name and reloading at once means every call re-reads all connection settings and
	 * resets the mode.
	 */
	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
		loadConfig();
	}
	public boolean queryPrepared(int startRecordPos, int endRecordPos) {
		if (!isOpen())
			return false;
		if (!super.queryPrepared()) {
			this.autoClose();
			return false;
		}
		resultSet = super.toList(startRecordPos, endRecordPos);
		return true;
	}
}

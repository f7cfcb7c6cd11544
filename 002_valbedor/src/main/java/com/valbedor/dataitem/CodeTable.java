/*
 * Loads code and description pairs from a query into a map and looks up descriptions by code.
 * Callers give a ProductDatabase and SQL, call initMapping, then getDescription; each failure
 * returns false and leaves a reason in getMessage.
 */
package com.valbedor.dataitem;

import com.valbedor.database.ProductDatabase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Title: 支付平台代码表</p>
 */
public class CodeTable {
	private String message;
	/**
	 * Never cleared, so a second initMapping call adds to the entries already loaded.
	 */
	private HashMap map = new HashMap();
	private String sqlStr;
	protected List list;
	private ProductDatabase database;

	public CodeTable() {

	}

	public CodeTable(ProductDatabase database) {
		this.database = database;
	}

	public CodeTable(String sqlStr) {
		this.sqlStr = sqlStr;
	}

	/**
	 * 设置代码转换数据库连接
	 */
	public void setDatabase(ProductDatabase database) {
		this.database = database;
	}

	public List getList() {
		return list;
	}

	public void setSqlStr(String sqlStr) {
		this.sqlStr = sqlStr;
	}

	public String getMessage() {
		return message;
	}

	public HashMap getMapping() {
		return map;
	}

	public boolean initMapping() {
		if (database == null) {
			message = "未设置数据库连接";
			return false;
		}
		if (!database.query(sqlStr)) {
			message = database.getMessage();
			return false;
		}
		list = (List) database.getResultSet();

		Iterator it = list.iterator();
		while (it.hasNext()) {
			// Each row must be a String array with the code first and the description second; a
			// repeated code keeps the last row's description.
			String[] temp = (String[]) it.next();
			map.put(temp[0], temp[1]);
		}
		return true;
	}

	/**
	 * 获取代码描述
	 */
	public String getDescription(String id) {
		if (map.containsKey(id)) {
			return map.get(id).toString();
		}
		return null;
	}
}

/*
 * Subclass of ProductDatabase that sets the driver name from ORACLE_DRIVER before selecting the
 * oracledatabase resource.
 */
package com.valbedor.database;

public class OracleDatabase extends ProductDatabase {
	public static final String ORACLE_DRIVER = "";

	public OracleDatabase() {
		super.setDriverName(ORACLE_DRIVER);
		super.setResourceName("oracledatabase");
	}
}

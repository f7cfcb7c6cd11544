/*
 * Subclass of ProductDatabase whose only setup is selecting the oradatabase resource name.
 */
package com.valbedor.database;

public class ORADatabase extends ProductDatabase {
	public ORADatabase() {
		super.setResourceName("oradatabase");
	}
}

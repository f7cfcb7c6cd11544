/*
 * Subclass of ProductDatabase whose only setup is selecting the historydatabase resource name.
 */
package com.valbedor.database;

public class HistoryDatabase extends ProductDatabase {
	public HistoryDatabase() {
		super.setResourceName("historydatabase");
	}
}

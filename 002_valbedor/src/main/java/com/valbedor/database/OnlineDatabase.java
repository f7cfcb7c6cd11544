/*
 * Subclass of ProductDatabase whose only setup is selecting the onlinedatabase resource name.
 */
package com.valbedor.database;

public class OnlineDatabase extends ProductDatabase {

	public OnlineDatabase() {
		super.setResourceName("onlinedatabase");
	}

}

/*
 * Subclass of ProductDatabase that writes a debug trace, then selects the onlinequerydatabase
 * resource name.
 */
package com.valbedor.database;

import com.valbedor.util.log.TraceLog;

public class OnlineQueryDatabase extends ProductDatabase {
	public OnlineQueryDatabase() {
		TraceLog.debug(this, "onlinequerydatabase");
		super.setResourceName("onlinequerydatabase");
	}

}

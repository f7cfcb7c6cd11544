/*
 * Subclass of ProductDatabase that writes a debug trace, then selects the hisquerydatabase
 * resource.
 */
package com.valbedor.database;

import com.valbedor.util.log.TraceLog;

public class HisQueryDatabase extends ProductDatabase {

	public HisQueryDatabase() {
		TraceLog.debug(this, "hisquerydatabase");
		super.setResourceName("hisquerydatabase");
	}

}

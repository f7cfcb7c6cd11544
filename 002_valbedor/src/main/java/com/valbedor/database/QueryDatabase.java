/*
 * Same database wrapper, reloaded from the "querydatabase" resource after construction.
 */
package com.valbedor.database;

public class QueryDatabase extends ProductDatabase {
	public QueryDatabase() {
		super.setResourceName("querydatabase");
	}
}

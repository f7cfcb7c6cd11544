/*
 * Holds a ProductDatabase for a DAO and lets callers keep it open across several operations.
 * openDB turns off the database's automatic open/close and records in isInnerOpen whether this DAO
 * did the opening. closeDB closes the database and turns automatic mode back on only in that case.
 * setDatabase clears the flag when it is handed an already open database, so a connection opened
 * elsewhere is not closed here.
 */
package com.valbedor.dao;

import com.valbedor.database.HistoryDatabase;
import com.valbedor.database.ProductDatabase;

public class BaseDAO implements DAOImpl {
    protected ProductDatabase database = null;

    protected boolean isInnerOpen = false;

    public BaseDAO() {
        this.database = new ProductDatabase();
    }

    public BaseDAO(ProductDatabase database) {
        setDatabase(database);
    }

    public void setDatabase(ProductDatabase database) {
        this.database = database;
        if (database != null && database.isOpen()) {
            setInnerOpen(false);
        }
    }

    public void setDatabase(HistoryDatabase database) {
        this.database = database;
        if (database != null && database.isOpen()) {
            setInnerOpen(false);
        }
    }

    public void closeDB() {
        if (database != null && this.isInnerOpen()) {
            database.close();
            this.setInnerOpen(false);
            database.setAutoOpenClose(true);
        }
    }

    public void openDB() {
        if (database != null) {
            database.setAutoOpenClose(false);
            // Checked before open() so that a database someone else already opened is left for
            // them to close.
            if (!database.isOpen()) {
                this.setInnerOpen(true);
            }
            database.open();
        }
    }

    public boolean setApplication() {
        if (database != null) {
            database.setApplication();
            return true;
        }
        return false;
    }

    protected boolean isInnerOpen() {
        return isInnerOpen;
    }

    protected void setInnerOpen(boolean isInnerOpen) {
        this.isInnerOpen = isInnerOpen;
    }
}

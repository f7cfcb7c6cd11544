/*
 * Contract that lets a DAO be handed the ProductDatabase it works on.
 */
package com.valbedor.dao;

import com.valbedor.database.ProductDatabase;

public interface DAOImpl {
    public void setDatabase(ProductDatabase productDatabase);
}

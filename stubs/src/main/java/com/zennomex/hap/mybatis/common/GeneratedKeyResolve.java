/*
 * Stand-in for the HAP web framework (outside code that is not available): only the
 * members that the HLS code calls.
 */
package com.zennomex.hap.mybatis.common;

import javax.persistence.GenerationType;

import tk.mybatis.mapper.entity.EntityColumn;
import tk.mybatis.mapper.entity.EntityTable;
import tk.mybatis.mapper.mapperhelper.resolve.DefaultEntityResolve;

/**
 * Reads a bare @GeneratedValue as a key the database generates: the insert takes it back
 * through JDBC and sets it on the DTO. Named as tk.mybatis' resolveClass.
 */
public class GeneratedKeyResolve extends DefaultEntityResolve {

    @Override
    protected void processGeneratedValue(EntityTable entityTable, EntityColumn entityColumn,
                                         javax.persistence.GeneratedValue generatedValue) {
        if ("".equals(generatedValue.generator()) && generatedValue.strategy() == GenerationType.AUTO) {
            entityColumn.setIdentity(true);
            entityColumn.setGenerator("JDBC");
            entityTable.setKeyProperties(entityColumn.getProperty());
            entityTable.setKeyColumns(entityColumn.getColumn());
        } else {
            super.processGeneratedValue(entityTable, entityColumn, generatedValue);
        }
    }
}

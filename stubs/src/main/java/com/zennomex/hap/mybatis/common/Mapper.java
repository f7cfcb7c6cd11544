/*
 * Stand-in for the HAP web framework (outside code that is not available): only the
 * members that the HLS code calls.
 */
package com.zennomex.hap.mybatis.common;

/**
 * The generic mapper of the DTOs (select, selectByPrimaryKey, selectByExample,
 * insertSelective, updateByPrimaryKeySelective, delete, deleteByPrimaryKey, ...), handed on
 * to tk.mybatis.
 */
public interface Mapper<T> extends tk.mybatis.mapper.common.Mapper<T> {
}

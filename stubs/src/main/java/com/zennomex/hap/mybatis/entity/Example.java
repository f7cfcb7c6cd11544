/*
 * Stand-in for the HAP web framework (outside code that is not available): only the
 * members that the HLS code calls.
 */
package com.zennomex.hap.mybatis.entity;

/**
 * A query by example, handed on to tk.mybatis (Example.Criteria is tk's).
 */
public class Example extends tk.mybatis.mapper.entity.Example {

    public Example(Class<?> entityClass) {
        super(entityClass);
    }
}

/*
 * Stand-in for the HAP web framework (outside code that is not available): only the
 * members that the HLS code calls.
 */
package com.zennomex.hap.system.service;

import com.zennomex.hap.core.IRequest;

/**
 * The base of the services that keep one kind of DTO.
 */
public interface IBaseService<T> {

    /**
     * Saves the DTO's non-null fields and returns it with its generated key.
     */
    T insertSelective(IRequest request, T record);
}

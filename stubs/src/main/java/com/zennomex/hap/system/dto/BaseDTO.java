/*
 * Stand-in for the HAP web framework (outside code that is not available): only the
 * members that the HLS code calls.
 */
package com.zennomex.hap.system.dto;

import java.io.Serializable;

import javax.persistence.Transient;

/**
 * Base of the DTOs; __status tells what a batch does with a row ("add", "update", "delete").
 */
public class BaseDTO implements Serializable {

    @Transient
    private String __status;

    public String get__status() {
        return __status;
    }

    public void set__status(String status) {
        this.__status = status;
    }
}

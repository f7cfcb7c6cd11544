/*
 * Stand-in for the HAP web framework (outside code that is not available): only the
 * members that the HLS code calls.
 */
package com.zennomex.hap.core;

/**
 * The context of the request a service is called in.
 */
public interface IRequest {
}

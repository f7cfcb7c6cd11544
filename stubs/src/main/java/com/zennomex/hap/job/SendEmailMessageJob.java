/*
 * Stand-in for the HAP web framework (outside code that is not available): only the
 * members that the HLS code calls.
 */
package com.zennomex.hap.job;

/**
 * HAP's mail job; the HLS code only names its class.
 */
public class SendEmailMessageJob {
}

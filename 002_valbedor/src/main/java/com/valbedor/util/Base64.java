/*
 * Wraps the JDK's standard Base64 encoder and returns the encoded bytes rather than a String.
 */
package com.valbedor.util;

/**
 * Base64编码
 */
public class Base64 {

    public static byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }
}

/*
 * Stand-in for the HAP web framework (outside code that is not available): only the
 * members that the HLS code calls.
 */
package com.zennomex.hap.core.web.view;

import java.util.HashMap;

/**
 * An element of a view (prefix, namespace and name) with its attributes; only the attributes are kept.
 */
public class XMap extends HashMap<Object, Object> {

    public XMap(String prefix, String namespace, String name) {
    }

    public String getString(Object key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }
}

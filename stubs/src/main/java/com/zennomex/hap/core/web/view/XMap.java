/*
 * Stand-in for the HAP web framework (outside code that is not available): only the
 * members that the HLS code calls.
 */
package com.zennomex.hap.core.web.view;

import java.util.HashMap;

/**
 * An element of a view: its prefix, namespace and name, and its attributes.
 */
public class XMap extends HashMap<Object, Object> {
    private final String prefix;
    private final String namespace;
    private final String name;

    public XMap(String prefix, String namespace, String name) {
        this.prefix = prefix;
        this.namespace = namespace;
        this.name = name;
    }

    public String getString(Object key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }
}

/*
 * Stand-in for the HAP web framework (outside code that is not available): only the
 * members that the HLS code calls.
 */
package com.zennomex.hap.core.web.view.ui;

import com.zennomex.hap.core.web.view.ViewContext;
import com.zennomex.hap.core.web.view.XMap;

/**
 * A view component: its prototype holds its attributes; init takes the tag's attributes
 * over the prototype.
 */
public class Component {
    private XMap prototype;

    public XMap getPrototype() {
        return prototype;
    }

    public void initPrototype(XMap view) {
        this.prototype = view;
    }

    public void setPropertity(Object name, Object value) {
        prototype.put(name, value);
    }

    public void init(XMap view, ViewContext context) throws Exception {
        prototype.putAll(view);
    }

    public String getStyle() {
        return prototype.getString("style");
    }
}

/*
 * Stand-in for the HAP web framework (outside code that is not available): only the
 * members that the HLS code calls.
 */
package com.zennomex.hap.core.web.view;

import java.util.HashMap;

/**
 * The values a component hands to its view template.
 */
public class ViewContext extends HashMap<String, Object> {
}

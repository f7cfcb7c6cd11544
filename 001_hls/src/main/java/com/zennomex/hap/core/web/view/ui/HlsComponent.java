/*
 * Contract for components whose properties outside code sets by name and value.
 */
package com.zennomex.hap.core.web.view.ui;

/**
 * HLS 组件：可由外部设置组件属性
 */
public interface HlsComponent {

    void hlsSetPropertity(Object name, Object value);
}

/*
 * Carries one message's plain content together with its WeChat form, and is what each
 * ISysChannelSendService receives through sendMsg.
 */
package hls.support.core.sys.bean;

import hls.support.core.wechat.formbean.WxMessageBean;

/**
 * 公共消息：消息内容及各渠道的消息实体
 */
public class CommonMessageBean {

    private String content;

    /**
     * The WeChat-specific form, with recipient, app, template and link, kept apart from the plain
     * content above.
     */
    private WxMessageBean wxMessageBean;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public WxMessageBean getWxMessageBean() {
        return wxMessageBean;
    }

    public void setWxMessageBean(WxMessageBean wxMessageBean) {
        this.wxMessageBean = wxMessageBean;
    }
}

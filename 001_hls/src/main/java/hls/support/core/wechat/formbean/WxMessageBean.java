/*
 * Holds one outgoing WeChat message: recipient, sending app and account, template, text and link.
 * WechatMessageServiceImpl loads the app by appId and the account by accountId and fails if either
 * is missing, then uses text as the card description or as the template's content value.
 */
package hls.support.core.wechat.formbean;

/**
 * 微信消息
 */
public class WxMessageBean {

    /**
     * 消息接收人：企业号为 userId，服务号/订阅号为 openId
     */
    private String toUser;

    /**
     * 发送消息的企业号应用
     */
    private Long appId;

    /**
     * Required with appId; this account's type picks the text-card or template path.
     */
    private Long accountId;

    private String wxCode;

    /**
     * 模板：先为应用的 wxCode，发送时为应用的模板 key
     */
    private String templateId;

    /**
     * Sent as the card description or as the single template data value.
     */
    private String text;

    /**
     * Passed as the url of whichever message kind is sent.
     */
    private String url;

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public String getWxCode() {
        return wxCode;
    }

    public void setWxCode(String wxCode) {
        this.wxCode = wxCode;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

/*
 * Maps one row of the SYS_CHANNEL_NOTICE table as a plain data object extending BaseDTO, with
 * channelNoticeId as its key. Every column is a private field with a getter and setter that read
 * or assign it directly. The content, the addressing details (receivers, phone, openId), the
 * template and channel names, and the outcome fields sendSuccess and returnMessage all travel as
 * strings.
 */
package hls.support.core.sys.dto;

import com.zennomex.hap.mybatis.annotation.ExtensionAttribute;
import com.zennomex.hap.system.dto.BaseDTO;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 系统管理-渠道消息
 * 
 */

@ExtensionAttribute(disable = true)
@Table(name = "SYS_CHANNEL_NOTICE")
public class SysChannelNotice extends BaseDTO {

    @Id
    @GeneratedValue
    private Long channelNoticeId;
    private String content;
    private String sendMsgType;
    private String messageType;
    /**
     * bpId is held as a String, not a number, so it is stored and compared as text.
     */
    private String bpId;
    private String fromChannel;
    private String receivers;
    private String subject;
    private String phone;
    private String openId;
    private String templateId;
    private String toChannel;
    /**
     * sendSuccess is a String rather than a boolean, so any text a caller sets is stored
     * unchanged.
     */
    private String sendSuccess;
    private String returnMessage;
    private String docNum;
    /**
     * creationDate is declared here as a java.util.Date. The setter keeps the caller's object and
     * the getter returns that same object, so changing it afterwards changes the stored value.
     */
    private Date creationDate;

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getDocNum() {
        return docNum;
    }

    public void setDocNum(String docNum) {
        this.docNum = docNum;
    }

    public String getSendSuccess() {
        return sendSuccess;
    }

    public void setSendSuccess(String sendSuccess) {
        this.sendSuccess = sendSuccess;
    }

    public String getReturnMessage() {
        return returnMessage;
    }

    public void setReturnMessage(String returnMessage) {
        this.returnMessage = returnMessage;
    }

    public String getToChannel() {
        return toChannel;
    }

    public void setToChannel(String toChannel) {
        this.toChannel = toChannel;
    }

    public Long getChannelNoticeId() {
        return channelNoticeId;
    }

    public void setChannelNoticeId(Long channelNoticeId) {
        this.channelNoticeId = channelNoticeId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSendMsgType() {
        return sendMsgType;
    }

    public void setSendMsgType(String sendMsgType) {
        this.sendMsgType = sendMsgType;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getBpId() {
        return bpId;
    }

    public void setBpId(String bpId) {
        this.bpId = bpId;
    }

    public String getFromChannel() {
        return fromChannel;
    }

    public void setFromChannel(String fromChannel) {
        this.fromChannel = fromChannel;
    }

    public String getReceivers() {
        return receivers;
    }

    public void setReceivers(String receivers) {
        this.receivers = receivers;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

}

/*
 * Maps one row of the SYS_CHANNEL_MANAGE table as a plain data object on top of BaseDTO. Apart
 * from the key, every field is a String that its getter and setter read or assign directly, with
 * no checks.
 */
package hls.support.core.sys.dto;

import com.zennomex.hap.mybatis.annotation.ExtensionAttribute;
import com.zennomex.hap.system.dto.BaseDTO;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 系统管理-渠道消息管理
 * 
 */

@ExtensionAttribute(disable = true)
@Table(name = "SYS_CHANNEL_MANAGE")
public class SysChannelManage extends BaseDTO {

    @Id
    @GeneratedValue
    private Long channelId;

    /**
     * Every column from here on is a String, enableFlag and blacklist included, so whatever text a
     * caller sets is stored as is; no accessor trims, converts or rejects null.
     */
    private String noticeType;
    private String doFirst;
    private String doSecond;
    private String doThird;

    private String doAttribute1;
    private String doAttribute2;
    private String doAttribute3;
    private String doAttribute4;
    private String doStr;
    private String enableFlag;
    private String blacklist;

    public String getBlacklist() {
        return blacklist;
    }

    public void setBlacklist(String blacklist) {
        this.blacklist = blacklist;
    }

    public String getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(String noticeType) {
        this.noticeType = noticeType;
    }

    public Long getChannelId() {
        return channelId;
    }

    public void setChannelId(Long channelId) {
        this.channelId = channelId;
    }

    public String getDoFirst() {
        return doFirst;
    }

    public void setDoFirst(String doFirst) {
        this.doFirst = doFirst;
    }

    public String getDoSecond() {
        return doSecond;
    }

    public void setDoSecond(String doSecond) {
        this.doSecond = doSecond;
    }

    public String getDoThird() {
        return doThird;
    }

    public void setDoThird(String doThird) {
        this.doThird = doThird;
    }

    public String getDoAttribute1() {
        return doAttribute1;
    }

    public void setDoAttribute1(String doAttribute1) {
        this.doAttribute1 = doAttribute1;
    }

    public String getDoAttribute2() {
        return doAttribute2;
    }

    public void setDoAttribute2(String doAttribute2) {
        this.doAttribute2 = doAttribute2;
    }

    /**
     * The accessors for doAttribute4 come before those for doAttribute3, but each pair still reads
     * and writes only its own field.
     */
    public String getDoAttribute4() {
        return doAttribute4;
    }

    public void setDoAttribute4(String doAttribute4) {
        this.doAttribute4 = doAttribute4;
    }

    public String getDoAttribute3() {
        return doAttribute3;
    }

    public void setDoAttribute3(String doAttribute3) {
        this.doAttribute3 = doAttribute3;
    }

    public String getDoStr() {
        return doStr;
    }

    public void setDoStr(String doStr) {
        this.doStr = doStr;
    }

    public String getEnableFlag() {
        return enableFlag;
    }

    public void setEnableFlag(String enableFlag) {
        this.enableFlag = enableFlag;
    }
}

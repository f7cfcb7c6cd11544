/*
 * Maps a MEMBER_ADDITIONAL_INFO row holding extra contact and profile fields for one member, with
 * its own generated id and a memberId tying it back. WechatMember carries the same fields as
 * transient values plus additionalInfoId, so a member and its extra info travel as one object
 * while they are stored in two tables.
 */
package hls.support.core.wechat.dto;

import com.zennomex.hap.mybatis.annotation.ExtensionAttribute;
import com.zennomex.hap.system.dto.BaseDTO;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 微信用户附加信息
 */
@ExtensionAttribute(disable = true)
@Table(name = "MEMBER_ADDITIONAL_INFO")
public class MemberAdditionalInfo extends BaseDTO {

    @Id
    @GeneratedValue
    private Long id;

    /**
     * Holds the member's key as a plain value; no mapped relation enforces it.
     */
    private Long memberId;

    private String mobile;

    private String position;

    private String telephone;

    private String englishName;

    /**
     * Integer flag rather than boolean; no allowed values are checked here.
     */
    private Integer isleader;

    /**
     * Integer flag like isleader; no range is checked here.
     */
    private Integer hideMobile;

    private String remark;

    /**
     * Has no counterpart among WechatMember's transient fields, so it is not carried on the member
     * object.
     */
    private Integer groupid;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public Integer getIsleader() {
        return isleader;
    }

    public void setIsleader(Integer isleader) {
        this.isleader = isleader;
    }

    public Integer getHideMobile() {
        return hideMobile;
    }

    public void setHideMobile(Integer hideMobile) {
        this.hideMobile = hideMobile;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getGroupid() {
        return groupid;
    }

    public void setGroupid(Integer groupid) {
        this.groupid = groupid;
    }
}

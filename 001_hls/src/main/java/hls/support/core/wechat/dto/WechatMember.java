/*
 * Maps a WECHAT_MEMBER row for one user of a WeChat account and carries extra, non-persisted
 * fields alongside it. The transient fields hold the member's additional info, mirroring
 * MemberAdditionalInfo with additionalInfoId pointing at that row, its department list as one
 * comma-separated string, and the department and tag filters that WechatMemberMapper's
 * queryMemberByDepart and queryMemberByTag read. Fields marked Transient are not columns of
 * WECHAT_MEMBER, so saving a member through its mapper does not store them.
 */
package hls.support.core.wechat.dto;

import com.zennomex.hap.mybatis.annotation.ExtensionAttribute;
import com.zennomex.hap.system.dto.BaseDTO;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 微信用户
 */
@ExtensionAttribute(disable = true)
@Table(name = "WECHAT_MEMBER")
public class WechatMember extends BaseDTO {

    @Id
    @GeneratedValue
    private Long memberId;

    /**
     * Owning account's key; userId and openId below belong to that account.
     */
    private Long accountId;

    /**
     * User id form; IWechatUserInfoService converts between this form and openId.
     */
    private String userId;

    /**
     * Open id form, the other identity handled by converToOpenId and converToUserId.
     */
    private String openId;

    private String name;

    private String gender;

    private String avatar;

    private String email;

    /**
     * Integer code; its meanings are not defined in this class.
     */
    private Integer status;

    private Integer enable;

    /**
     * 部门ID，以逗号分隔
     */
    @Transient
    private String departIds;

    /**
     * 附加信息
     */
    @Transient
    private String mobile;

    /**
     * Like mobile, this and the fields down to remark mirror MemberAdditionalInfo columns of the
     * same name; groupid has no counterpart here.
     */
    @Transient
    private String position;

    @Transient
    private String telephone;

    @Transient
    private String englishName;

    @Transient
    private Integer isleader;

    @Transient
    private Integer hideMobile;

    @Transient
    private String remark;

    /**
     * Row id of the matching MemberAdditionalInfo, tying the transient fields above to the stored
     * row.
     */
    @Transient
    private Long additionalInfoId;

    /**
     * 查询条件：部门
     */
    @Transient
    private Long departmentId;

    /**
     * 查询条件：标签
     */
    @Transient
    private Long tagId;

    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getEnable() {
        return enable;
    }

    public void setEnable(Integer enable) {
        this.enable = enable;
    }

    /**
     * Returns the raw comma-separated string; splitting and trimming are left to callers.
     */
    public String getDepartIds() {
        return departIds;
    }

    public void setDepartIds(String departIds) {
        this.departIds = departIds;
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

    public Long getAdditionalInfoId() {
        return additionalInfoId;
    }

    public void setAdditionalInfoId(Long additionalInfoId) {
        this.additionalInfoId = additionalInfoId;
    }

    public Long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(Long departmentId) {
        this.departmentId = departmentId;
    }

    public Long getTagId() {
        // Long, while WechatTag keeps its tagId as a String.
        return tagId;
    }

    public void setTagId(Long tagId) {
        this.tagId = tagId;
    }
}

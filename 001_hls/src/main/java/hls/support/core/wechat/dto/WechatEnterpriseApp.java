/*
 * Maps a WECHAT_ENTERPRISE_APP row: one application under a WeChat account, with the code it is
 * looked up by, the agent id and secret used for enterprise sends, and a template key.
 */
package hls.support.core.wechat.dto;

import com.zennomex.hap.mybatis.annotation.ExtensionAttribute;
import com.zennomex.hap.system.dto.BaseDTO;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 企业号应用
 */
@ExtensionAttribute(disable = true)
@Table(name = "WECHAT_ENTERPRISE_APP")
public class WechatEnterpriseApp extends BaseDTO {

    @Id
    @GeneratedValue
    private Long id;

    private Long accountId;

    /**
     * Lookup code for WechatEnterpriseAppMapper.queryInfoByCode; that query returns a list, so
     * nothing here requires the code to be unique.
     */
    private String wxCode;

    /**
     * Stored as text but parsed with Integer.valueOf in the message service, so it must hold a
     * decimal integer for enterprise sends.
     */
    private String agentId;

    /**
     * App-level secret; for enterprise accounts the message service uses this rather than the
     * account's secret.
     */
    private String secret;

    private String templateKey;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getTemplateKey() {
        return templateKey;
    }

    public void setTemplateKey(String templateKey) {
        this.templateKey = templateKey;
    }
}

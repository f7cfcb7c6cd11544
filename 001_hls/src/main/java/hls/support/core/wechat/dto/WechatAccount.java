/*
 * Maps a WECHAT_ACCOUNT row: the app id and secret used to build WeChat API clients, plus a type
 * that separates enterprise accounts from service and subscription ones.
 */
package hls.support.core.wechat.dto;

import com.zennomex.hap.mybatis.annotation.ExtensionAttribute;
import com.zennomex.hap.system.dto.BaseDTO;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 微信账号
 */
@ExtensionAttribute(disable = true)
@Table(name = "WECHAT_ACCOUNT")
public class WechatAccount extends BaseDTO {

    /**
     * Values for accountType; the message service tests with CORP.equals, so any other value, null
     * included, takes the template-message path.
     */
    public static final Integer CORP = 1; // 企业号
    public static final Integer SERV = 2; // 服务号
    public static final Integer SUBS = 3; // 订阅号

    @Id
    @GeneratedValue
    private Long accountId;

    /**
     * For enterprise accounts the message service passes this as the corp id when building the
     * client.
     */
    private String appId;

    /**
     * In the message service this is read only for service and subscription accounts; enterprise
     * sends use the app's own secret.
     */
    private String secret;

    private Integer accountType;

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public Integer getAccountType() {
        return accountType;
    }

    public void setAccountType(Integer accountType) {
        this.accountType = accountType;
    }
}

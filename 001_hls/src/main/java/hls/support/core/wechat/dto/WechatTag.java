/*
 * Maps a WECHAT_TAG row: a tag belonging to one WeChat account, with a generated row key kept
 * apart from the tag's own id and name.
 */
package hls.support.core.wechat.dto;

import com.zennomex.hap.mybatis.annotation.ExtensionAttribute;
import com.zennomex.hap.system.dto.BaseDTO;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 微信标签
 */
@ExtensionAttribute(disable = true)
@Table(name = "WECHAT_TAG")
public class WechatTag extends BaseDTO {

    @Id
    @GeneratedValue
    private Long id;

    private Long accountId;

    /**
     * Held as a String, unlike the Long tagId used by WechatMember and UserTag.
     */
    private String tagId;

    private String tagName;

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

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}

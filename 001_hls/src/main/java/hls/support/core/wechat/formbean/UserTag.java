/*
 * Form input for tagging or untagging several members of one account in one call, handed to
 * IWechatMemberService.batchUpdateUserTag.
 */
package hls.support.core.wechat.formbean;

import com.zennomex.hap.system.dto.BaseDTO;

/**
 * 批量为用户添加（__status 为 add）或移除（delete）标签
 */
public class UserTag extends BaseDTO {

    private Long accountId;

    private Long tagId;

    /**
     * 用户ID，以逗号分隔
     */
    private String memberIds;

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Long getTagId() {
        return tagId;
    }

    public void setTagId(Long tagId) {
        this.tagId = tagId;
    }

    /**
     * Returned raw; splitting the comma-separated ids is left to the caller.
     */
    public String getMemberIds() {
        return memberIds;
    }

    public void setMemberIds(String memberIds) {
        this.memberIds = memberIds;
    }
}

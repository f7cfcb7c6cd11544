/*
 * Maps a WECHAT_MEMBER_DEPARTMENT row that joins one member to one department; as a separate join
 * row, a member can appear under several departments and a department under several members.
 */
package hls.support.core.wechat.dto;

import com.zennomex.hap.mybatis.annotation.ExtensionAttribute;
import com.zennomex.hap.system.dto.BaseDTO;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 用户与部门的关联
 */
@ExtensionAttribute(disable = true)
@Table(name = "WECHAT_MEMBER_DEPARTMENT")
public class WechatMemberDepartment extends BaseDTO {

    @Id
    @GeneratedValue
    private Long id;

    /**
     * Long, unlike the Integer departmentId on WechatDepartment.
     */
    private Long departmentId;

    /**
     * Member key, a Long like WechatMember.memberId.
     */
    private Long memberId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(Long departmentId) {
        this.departmentId = departmentId;
    }

    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }
}

/*
 * Maps a WECHAT_DEPARTMENT row describing one department of an account, with a generated row key
 * kept apart from the department's own number.
 */
package hls.support.core.wechat.dto;

import com.zennomex.hap.mybatis.annotation.ExtensionAttribute;
import com.zennomex.hap.system.dto.BaseDTO;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 企业号部门
 */
@ExtensionAttribute(disable = true)
@Table(name = "WECHAT_DEPARTMENT")
public class WechatDepartment extends BaseDTO {

    @Id
    @GeneratedValue
    private Long id;

    /**
     * Owning account's key.
     */
    private Long accountId;

    /**
     * The department's own number within the account; an Integer, unlike the Long row id.
     */
    private Integer departmentId;

    private String departmentName;

    /**
     * Integer like departmentId, unlike the Long row id.
     */
    private Integer parentId;

    /**
     * Sort order held as a Long; no range is enforced here.
     */
    private Long departmentOrder;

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

    public Integer getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(Integer departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public Long getDepartmentOrder() {
        return departmentOrder;
    }

    public void setDepartmentOrder(Long departmentOrder) {
        this.departmentOrder = departmentOrder;
    }
}

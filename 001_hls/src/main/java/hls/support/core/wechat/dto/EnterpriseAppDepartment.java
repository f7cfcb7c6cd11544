/*
 * Maps a row of ENTERPRISE_APP_DEPARTMENT that links one enterprise app to one department, keyed
 * by its own generated id.
 */
package hls.support.core.wechat.dto;

import com.zennomex.hap.mybatis.annotation.ExtensionAttribute;
import com.zennomex.hap.system.dto.BaseDTO;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 企业号应用与部门的关联
 */
@ExtensionAttribute(disable = true)
@Table(name = "ENTERPRISE_APP_DEPARTMENT")
public class EnterpriseAppDepartment extends BaseDTO {

    /**
     * Generated key; the app and department links below are plain id values with no mapped
     * relation.
     */
    @Id
    @GeneratedValue
    private Long id;

    private Long appId;

    private Long departmentId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public Long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(Long departmentId) {
        this.departmentId = departmentId;
    }
}

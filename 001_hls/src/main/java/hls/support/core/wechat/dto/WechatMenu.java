/*
 * Maps a WECHAT_MENU row for one menu entry of a WeChat account and, through the transient
 * childMenus list, holds a menu tree in memory. Entries point at their parent through
 * parentMenuId; the children list is not stored and has no initial value, so it stays null until
 * whoever builds the tree sets it. WechatMenuMapper.selectMenusByAccountId reads the entries of
 * one account.
 */
package hls.support.core.wechat.dto;

import com.zennomex.hap.mybatis.annotation.ExtensionAttribute;
import com.zennomex.hap.system.dto.BaseDTO;

import java.util.List;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 微信菜单
 */
@ExtensionAttribute(disable = true)
@Table(name = "WECHAT_MENU")
public class WechatMenu extends BaseDTO {

    @Id
    @GeneratedValue
    private Long id;

    /**
     * 所属应用
     */
    private Long wechatAccountId;

    /**
     * Id of the parent entry, the stored link from which the childMenus tree is built.
     */
    private Long parentMenuId;

    private String name;

    /**
     * Free-form type string; nothing here ties it to which of url, menuKey, redirectUri and scope
     * is set.
     */
    private String type;

    private String url;

    private String menuKey;

    private String redirectUri;

    private String scope;

    /**
     * Integer with no range or meaning defined in this class.
     */
    private Integer state;

    /**
     * Y/N
     */
    private String isPublished;

    /**
     * 子菜单
     */
    @Transient
    private List<WechatMenu> childMenus;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getWechatAccountId() {
        return wechatAccountId;
    }

    public void setWechatAccountId(Long wechatAccountId) {
        this.wechatAccountId = wechatAccountId;
    }

    public Long getParentMenuId() {
        return parentMenuId;
    }

    public void setParentMenuId(Long parentMenuId) {
        this.parentMenuId = parentMenuId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMenuKey() {
        return menuKey;
    }

    public void setMenuKey(String menuKey) {
        this.menuKey = menuKey;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getIsPublished() {
        return isPublished;
    }

    public void setIsPublished(String isPublished) {
        this.isPublished = isPublished;
    }

    /**
     * Returns the list itself, so changes made to it show in this entry.
     */
    public List<WechatMenu> getChildMenus() {
        return childMenus;
    }

    /**
     * Keeps the caller's list without copying it.
     */
    public void setChildMenus(List<WechatMenu> childMenus) {
        this.childMenus = childMenus;
    }
}

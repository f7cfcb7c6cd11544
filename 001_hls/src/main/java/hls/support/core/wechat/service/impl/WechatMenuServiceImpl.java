/*
 * Keeps a two-level WeChat menu (top buttons, with sub-buttons linked by parentMenuId) in the
 * database and exchanges it with WeChat servers. Most operations first resolve the given
 * wechatAccountId as an enterprise-app key, then load the account that app points to; the account
 * type picks the corp or the official-account client. addMenu and updateMenu store rows as
 * unpublished, queryMenu rebuilds the tree, synchronizeMenu replaces local rows with the server's
 * menu, and publishMenu or pushMenus send local rows to WeChat. The class-level transaction is
 * marked rollback-only by hand wherever a failure is caught after rows were changed.
 */
package hls.support.core.wechat.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.zennomex.hap.core.IRequest;
import com.zennomex.hap.system.dto.ResponseData;
import com.zennomex.hap.system.service.impl.BaseServiceImpl;

import hls.support.core.wechat.dto.WechatAccount;
import hls.support.core.wechat.dto.WechatEnterpriseApp;
import hls.support.core.wechat.dto.WechatMenu;
import hls.support.core.wechat.mapper.WechatAccountMapper;
import hls.support.core.wechat.mapper.WechatEnterpriseAppMapper;
import hls.support.core.wechat.mapper.WechatMenuMapper;
import hls.support.core.wechat.service.IWechatMenuService;
import hls.support.core.wechat.utils.WeChatUtils;
import hls.support.core.wechat.utils.WechatHttpUtils;
import hls.support.core.wechat.utils.WechatTokenUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import me.chanjar.weixin.common.bean.menu.WxMenu;
import me.chanjar.weixin.common.bean.menu.WxMenuButton;
import me.chanjar.weixin.common.exception.WxErrorException;
import me.chanjar.weixin.cp.api.WxCpService;
import me.chanjar.weixin.mp.api.WxMpService;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.common.util.UrlUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
@Transactional
public class WechatMenuServiceImpl extends BaseServiceImpl<WechatMenu> implements IWechatMenuService {

    /**
     * pushMenus fills the two brace placeholders with a fetched access token and the app's agent
     * id.
     */
    private String qyMenuApi = "https://qyapi.weixin.qq.com/cgi-bin/menu/create?access_token={ACCESS_TOKEN}&agentid={AGENTID}";
    private static Logger logger = LoggerFactory.getLogger(WechatMenuServiceImpl.class);

    @Autowired
    private WechatEnterpriseAppMapper appMapper;

    @Autowired
    private WechatAccountMapper accountMapper;

    @Autowired
    private WechatMenuMapper menuMapper;

    /**
     * Proxy host and port come from configProperties and are handed to WeChatUtils each time a
     * corp or official-account client is built.
     */
    @Value("#{configProperties['http.proxy.port']}")
    private Integer proxyPort;

    @Value("#{configProperties['http.proxy.host']}")
    private String proxyHost;

    //公众号通过OAuth2.0获取用户信息的链接前缀
    private static final String urlPrefix = "https://open.weixin.qq.com/connect/oauth2/authorize?";
    /**
     * generateUrl joins urlPrefix, the query parameters with this response type, and urlSuffix;
     * the suffix's '#' later matters in synchronizeMenu, where it is split off the state value.
     */
    private static final String responseType = "code";
    private static final String urlSuffix = "#wechat_redirect";
    private static final String encodeTypeUtf8 = "utf-8";

    /**
     * parse2Map uses this value to choose between writing url or key; publishMenu forces every
     * button, top-level and sub, to this type.
     */
    private static final String buttonTypeView = "view";

    /**
     * Checks the chain id → app → account and returns false at the first missing link, logging
     * which one; callers only learn that validation failed, not which step.
     */
    private boolean validateData(WechatMenu dto) {
        Long wechatAccountId = dto.getWechatAccountId();
        if (wechatAccountId == null) {
            logger.error("app id is null");
            return false;
        }
        WechatEnterpriseApp app = appMapper.selectByPrimaryKey(wechatAccountId);
        if (app == null) {
            logger.error("target app not found.");
            return false;
        }
        WechatAccount account = accountMapper.selectByPrimaryKey(app.getAccountId());
        if (account == null) {
            logger.error("target account not found.");
            return false;
        }
        return true;
    }


    /**
     * Builds the JSON body for the corp menu API as {"button": [...]}; an account with no rows, or
     * with only child rows, yields {"button": []}. Example: rows A (id 1, no parent), B (parent
     * 1), C (id 3, no parent) give [{name A, sub_button [B]}, {name C, type, key or url}].
     * Children whose parent is not among the top-level rows are left out.
     */
    private Map<String, Object> getCorpMenus(Long accountId) {
        Map<String, Object> map = new HashMap<>(1);
        List<Map<String, Object>> buttons = new LinkedList<>();
        map.put("button", buttons);
        List<WechatMenu> menus = menuMapper.selectMenusByAccountId(accountId);
        if (menus == null || menus.size() < 1) return map;
        List<WechatMenu> mains = new LinkedList<>();
        // Child maps are grouped by parent id in the order the mapper returned them, so sub-button
        // order follows query order.
        HashMap<Long, List<Map<String, Object>>> subs = new HashMap<>(menus.size());
        for (WechatMenu menu : menus) {
            Long parentMenuId = menu.getParentMenuId();
            if (parentMenuId != null) {
                // A new list is created on the first child of a parent; the put afterwards stores
                // it, and is a harmless re-put for existing lists.
                List<Map<String, Object>> list = subs.containsKey(parentMenuId)
                        ? subs.get(parentMenuId) : new LinkedList<Map<String, Object>>();
                list.add(parse2Map(menu, false));
                subs.put(parentMenuId, list);
            } else {
                mains.add(menu);
            }
        }
        if (mains.size() < 1) return map;
        for (WechatMenu main : mains) {
            // A top-level row with children is parsed with hasChild true, so it carries only its
            // name plus the sub_button list, not its own type, url or key.
            if (subs.containsKey(main.getId())) {
                Map<String, Object> menu = parse2Map(main, true);
                menu.put("sub_button", subs.get(main.getId()));
                buttons.add(menu);
            } else {
                Map<String, Object> menu = parse2Map(main, false);
                buttons.add(menu);
            }
        }
        return map;
    }

    /**
     * Returns an empty map for null input. Leaf buttons get type and, compared case-insensitively,
     * url when the type is view or key for any other type; a parent with children gets only its
     * name.
     */
    private Map<String, Object> parse2Map(WechatMenu menu, boolean hasChild) {
        if (menu == null) {
            return new HashMap<>(0);
        }
        Map<String, Object> map = new HashMap<>(5);
        map.put("name", menu.getName());
        if (!hasChild) {
            map.put("type", menu.getType());
            if (buttonTypeView.equalsIgnoreCase(menu.getType())) {
                map.put("url", menu.getUrl());
            } else {
                map.put("key", menu.getMenuKey());
            }
        }
        return map;
    }

    /**
     * Validates the owning app and account, inserts the parent as unpublished ("N"), then inserts
     * its children under the id the insert produced. Unlike updateMenu, no OAuth URL is generated
     * here. If the insert leaves the id null, the children are skipped; any exception becomes a
     * failure response.
     */
    @Override
    public ResponseData addMenu(IRequest requestCtx, WechatMenu dto) {
        ResponseData responseData = new ResponseData(false);
        if (!validateData(dto)) {
            responseData.setMessage("request data validate error.");
            return responseData;
        }
        dto.setIsPublished("N");
        try {
            menuMapper.insertSelective(dto);
            // The parent's generated id is read back from the DTO after insertSelective and
            // becomes each child's parentMenuId.
            Long parentMenuId = dto.getId();
            if (parentMenuId != null) {
                List<WechatMenu> childMenus = dto.getChildMenus();
                if (childMenus != null)
                    for (WechatMenu child : childMenus) {
                        child.setParentMenuId(parentMenuId);
                        // Children inherit the parent's account id, so getCorpMenus and
                        // publishMenu, which select by account, find them.
                        child.setWechatAccountId(dto.getWechatAccountId());
                        child.setIsPublished("N");
                        menuMapper.insertSelective(child);
                    }
            }
        } catch (Exception e) {
            logger.error("insert menu data failed,", e);
            responseData.setMessage("insert menu data failed.");
            return responseData;
        }
        responseData.setSuccess(true);
        return responseData;
    }

    /**
     * Saves each menu in the list: validate, build its OAuth URL, update or insert it as
     * unpublished, then replace all its children. An empty or null list succeeds with nothing
     * done. A failure returns early, leaving earlier items of the same call already written.
     */
    @Override
    public ResponseData updateMenu(IRequest requestCtx, List<WechatMenu> wechatMenus) {

        ResponseData responseData = new ResponseData(false);

        if (CollectionUtils.isNotEmpty(wechatMenus)) {
            for (WechatMenu dto : wechatMenus) {
                if (!validateData(dto)) {
                    responseData.setMessage("request data validate error.");
                    return responseData;
                }
                // setUrl returns null only when the account id is missing; otherwise it returns
                // the same DTO, with url set when redirectUri, scope and state are all present.
                if ((dto = setUrl(dto)) == null) {
                    responseData.setMessage("set url for menu error");
                    return responseData;
                }
                // save as unpublished
                dto.setIsPublished("N");
                // Children are read before the save so the list sent by the caller is the one
                // reinserted.
                List<WechatMenu> childMenus = dto.getChildMenus();
                if (dto.getId() != null)
                    menuMapper.updateByPrimaryKeySelective(dto);
                else {
                    menuMapper.insertSelective(dto);
                }
                // A probe holding only the parent id is used to delete every stored child of this
                // menu; they are then reinserted from the request, so children absent from the
                // request are removed.
                WechatMenu menu = new WechatMenu();
                menu.setParentMenuId(dto.getId());
                menuMapper.delete(menu);
                if (childMenus != null) {
                    for (WechatMenu child : childMenus) {
                        // The account id must be set before setUrl, which reads it to find the
                        // app; the second assignment below just repeats it.
                        child.setWechatAccountId(dto.getWechatAccountId());
                        if ((child = setUrl(child)) == null) {
                            responseData.setMessage("set url for menu error.");
                            return responseData;
                        }
                        child.setParentMenuId(dto.getId());
                        child.setWechatAccountId(dto.getWechatAccountId());
                        child.setIsPublished("N");
                        menuMapper.insertSelective(child);
                    }
                }
            }
        }
        responseData.setSuccess(true);
        return responseData;
    }

    /**
     * Deletes a menu and its children: children are deleted first by a probe holding only the
     * parent id, then the parent by key. A missing target returns a failure message; a delete
     * failure returns the exception text.
     */
    @Override
    public ResponseData deleteMenu(IRequest requestCtx, WechatMenu dto) {
        ResponseData responseData = new ResponseData(false);
        WechatMenu parent = menuMapper.selectByPrimaryKey(dto);
        if (parent == null) {
            responseData.setMessage("target menu not found.");
            return responseData;
        }
        WechatMenu menu = new WechatMenu();
        menu.setParentMenuId(parent.getId());
        try {
            menuMapper.delete(menu);
            menuMapper.deleteByPrimaryKey(parent);
        } catch (Exception e) {
            logger.error("delete menus failed,", e);
            responseData.setMessage("delete menus failed," + e);
            return responseData;
        }
        responseData.setSuccess(true);
        return responseData;
    }

    /**
     * Selects rows matching the DTO's non-null fields, splits them into top-level and child rows,
     * and attaches each child to its parent's childMenus, returning only the top-level rows.
     * Children whose parent is not in the result do not appear in the rows.
     */
    @Override
    public ResponseData queryMenu(IRequest requestCtx, WechatMenu dto) {

        ResponseData responseData = new ResponseData(false);
        if (!validateData(dto)) {
            responseData.setMessage("request data validate error.");
            return responseData;
        }
        List<WechatMenu> menus = menuMapper.select(dto);
        List<WechatMenu> parents = new ArrayList<>();
        List<WechatMenu> children = new ArrayList<>();
        for (WechatMenu menu : menus) {
            if (menu.getParentMenuId() == null)
                parents.add(menu);
            else
                children.add(menu);
        }
        for (WechatMenu parent : parents) {
            Iterator<WechatMenu> iterator = children.iterator();
            while (iterator.hasNext()) {
                WechatMenu child = iterator.next();
                if (child.getParentMenuId().equals(parent.getId())) {
                    List<WechatMenu> childMenus = parent.getChildMenus();
                    if (childMenus == null)
                        childMenus = new ArrayList<>();
                    childMenus.add(child);
                    parent.setChildMenus(childMenus);
                    // Removing a matched child shrinks the list, so later parents scan fewer
                    // entries and no child is attached twice.
                    iterator.remove();
                }
            }
        }
        responseData.setSuccess(true);
        responseData.setRows(parents);
        return responseData;
    }

    /**
     * Replaces the app's local menu with the menu currently on the WeChat server. Corp accounts
     * use the app secret and numeric agent id; service (SERV) and subscription (SUBS) accounts use
     * the account secret. For any other type buttons stay null, so the local rows are still
     * deleted and nothing is inserted.
     */
    @Override
    public ResponseData synchronizeMenu(IRequest requestCtx, WechatMenu dto) {

        ResponseData responseData = new ResponseData(false);

        Long wechatAccountId = dto.getWechatAccountId();
        if (wechatAccountId == null) {
            responseData.setMessage("app id is null");
            return responseData;
        }
        WechatEnterpriseApp app = appMapper.selectByPrimaryKey(wechatAccountId);
        if (app == null) {
            responseData.setMessage("target app not found.");
            return responseData;
        }
        WechatAccount account = accountMapper.selectByPrimaryKey(app.getAccountId());
        if (account == null) {
            responseData.setMessage("target account not found.");
            return responseData;
        }
        Integer accountType = account.getAccountType();
        List<WxMenuButton> buttons = null;
        if (accountType.equals(WechatAccount.CORP)) {

            // agentId is stored as a string and parsed here; a non-numeric value throws
            // NumberFormatException, which is not caught.
            WxCpService wxCpService = WeChatUtils.initWxCpService(account.getAppId(), app.getSecret(), Integer.valueOf(app.getAgentId()), proxyHost, proxyPort);
            try {
                WxMenu wxMenu = wxCpService.getMenuService().get();
                buttons = wxMenu.getButtons();
            } catch (WxErrorException e) {
                logger.error("get menus data from wechat server failed.", e);
                responseData.setMessage("get menus data from wechat server failed." + e.getMessage());
                return responseData;
            }
        } else if (accountType.equals(WechatAccount.SERV) || accountType.equals(WechatAccount.SUBS)) {
            WxMpService wxMpService = WeChatUtils.initWxMpService(account.getAppId(), account.getSecret(), proxyHost, proxyPort);
            try {
                buttons = wxMpService.getMenuService().menuGet().getMenu().getButtons();
            } catch (WxErrorException e) {
                logger.error("get menus data from wechat server failed.", e);
                responseData.setMessage("get menus data from wechat server failed." + e.getMessage());
                return responseData;
            }
        }
        // All rows of this app, top-level and child, are deleted through a probe holding only the
        // account id before the server's buttons are inserted.
        WechatMenu menu = new WechatMenu();
        menu.setWechatAccountId(app.getId());
        try {
            menuMapper.delete(menu);
            if (CollectionUtils.isNotEmpty(buttons))
                for (WxMenuButton button : buttons) {
                    Map<String, String> map = resolveUrl(button.getUrl());
                    WechatMenu parent = new WechatMenu();
                    // Properties with matching names are copied from the button; key is set
                    // separately because the entity calls it menuKey.
                    BeanUtils.copyProperties(button, parent);
                    parent.setWechatAccountId(app.getId());
                    parent.setMenuKey(button.getKey());
                    // Only buttons that carry a URL are marked published and get their OAuth
                    // fields back from its query string; others keep isPublished unset.
                    if (map != null) {
                        parent.setIsPublished("Y");
                        parent.setRedirectUri(map.get("redirect_uri"));
                        parent.setScope(map.get("scope"));
                        if (map.get("state") != null)
                            parent.setState(Integer.valueOf(StringUtils.split(map.get("state"), "#")[0]));
                    }
                    menuMapper.insertSelective(parent);

                    List<WxMenuButton> subButtons = button.getSubButtons();
                    if (CollectionUtils.isNotEmpty(subButtons)) {
                        for (WxMenuButton subButton : subButtons) {
                            Map<String, String> childMap = resolveUrl(subButton.getUrl());
                            WechatMenu child = new WechatMenu();
                            BeanUtils.copyProperties(subButton, child);
                            child.setWechatAccountId(app.getId());
                            child.setMenuKey(subButton.getKey());
                            // parent.getId() is the key produced by the insert just above;
                            // children cannot be linked before the parent is stored.
                            child.setParentMenuId(parent.getId());
                            if (childMap != null) {
                                child.setIsPublished("Y");
                                if (childMap.get("state") != null)
                                    child.setState(Integer.valueOf(StringUtils.split(childMap.get("state"), "#")[0]));
                                child.setScope(childMap.get("scope"));
                                child.setRedirectUri(childMap.get("redirect_uri"));
                            }
                            menuMapper.insertSelective(child);
                        }
                    }
                }
        } catch (Exception e) {
            logger.error("refresh menu data in database failed,", e);
            // The exception is caught here rather than propagated, so rollback is marked by hand;
            // this also undoes the delete, keeping the old rows.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            responseData.setMessage("refresh menu data in database failed.");
            return responseData;
        }
        responseData.setSuccess(true);
        return responseData;
    }

    /**
     * Marks every row of the app published, builds a WxMenu from them and creates it on WeChat
     * through the client for the account type. If the remote call fails or the type is neither
     * corp, service nor subscription, rollback is marked so the "Y" flags written here are undone.
     */
    @Override
    public ResponseData publishMenu(IRequest requestCtx, WechatMenu dto) {
        ResponseData responseData = new ResponseData(false);

        Long wechatAccountId = dto.getWechatAccountId();
        if (wechatAccountId == null) {
            responseData.setMessage("app id is null");
            return responseData;
        }
        WechatEnterpriseApp app = appMapper.selectByPrimaryKey(wechatAccountId);
        if (app == null) {
            responseData.setMessage("target app not found.");
            return responseData;
        }
        WechatAccount account = accountMapper.selectByPrimaryKey(app.getAccountId());
        if (account == null) {
            responseData.setMessage("target account not found.");
            return responseData;
        }
        Integer accountType = account.getAccountType();
        WechatMenu menu = new WechatMenu();
        menu.setWechatAccountId(app.getId());
        List<WechatMenu> menus = menuMapper.select(menu);
        List<WechatMenu> parents = new ArrayList<>();
        List<WechatMenu> children = new ArrayList<>();
        for (WechatMenu m : menus) {
            // Rows are flagged "Y" before the remote call; only the rollback marking below reverts
            // them if the call fails.
            m.setIsPublished("Y");
            menuMapper.updateByPrimaryKeySelective(m);
            if (m.getParentMenuId() == null)
                parents.add(m);
            else
                children.add(m);
        }
        WxMenu wxMenu = new WxMenu();
        List<WxMenuButton> buttons = new ArrayList<>();
        for (WechatMenu parent : parents) {
            WxMenuButton button = new WxMenuButton();
            BeanUtils.copyProperties(parent, button);
            // Every button is sent as a view button whatever type is stored; appId is added only
            // for service and subscription accounts.
            button.setType(buttonTypeView);
            button.setKey(parent.getMenuKey());
            if (accountType.equals(WechatAccount.SERV) || accountType.equals(WechatAccount.SUBS)) {
                button.setAppId(account.getAppId());
            }
            // Each top-level button gets a sub-button list, empty when it has no children;
            // children are matched by scanning the whole child list once per parent.
            List<WxMenuButton> subButtons = new ArrayList<>();
            for (WechatMenu child : children) {
                if (child.getParentMenuId().equals(parent.getId())) {
                    WxMenuButton subButton = new WxMenuButton();
                    BeanUtils.copyProperties(child, subButton);
                    subButton.setKey(child.getMenuKey());
                    subButton.setType(buttonTypeView);
                    if (accountType.equals(WechatAccount.SERV) || accountType.equals(WechatAccount.SUBS)) {
                        subButton.setAppId(account.getAppId());
                    }
                    subButtons.add(subButton);
                }
            }
            button.setSubButtons(subButtons);
            buttons.add(button);
        }
        wxMenu.setButtons(buttons);
        if (accountType.equals(WechatAccount.CORP)) {

            WxCpService wxCpService = WeChatUtils.initWxCpService(account.getAppId(), app.getSecret(), Integer.valueOf(app.getAgentId()), proxyHost, proxyPort);
            try {
                wxCpService.getMenuService().create(wxMenu);
            } catch (WxErrorException e) {
                logger.error("create menu failed,", e);
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                responseData.setMessage("create menu failed.");
                return responseData;
            }
        } else if (accountType.equals(WechatAccount.SERV) || accountType.equals(WechatAccount.SUBS)) {
            WxMpService wxMpService = WeChatUtils.initWxMpService(account.getAppId(), account.getSecret(), proxyHost, proxyPort);
            try {
                wxMpService.getMenuService().menuCreate(wxMenu);
            } catch (WxErrorException e) {
                logger.error("create menu failed,", e);
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                responseData.setMessage("create menu failed.");
                return responseData;
            }
        } else {
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            responseData.setMessage("invalid account type.");
            return responseData;
        }
        responseData.setSuccess(true);
        return responseData;
    }

    /**
     * Sends the corp menu by posting raw JSON to the corp menu API instead of going through a
     * WxJava client. The accountId is looked up as an enterprise-app key and is also passed as-is
     * to getCorpMenus. A missing app, account or token returns a failure message.
     */
    @Override
    public ResponseData pushMenus(Long accountId) {
        ResponseData responseData = new ResponseData(false);
        WechatEnterpriseApp app = appMapper.selectByPrimaryKey(accountId);
        if (app == null) {
            responseData.setMessage("target app not found.");
            return responseData;
        }
        WechatAccount account = accountMapper.selectByPrimaryKey(app.getAccountId());
        if (account == null) {
            responseData.setMessage("target account not found.");
            return responseData;
        }
        // The token is requested with the account's appId and the app's secret under the "corp"
        // type.
        JSONObject token = WechatTokenUtils.getToken(account.getAppId(), app.getSecret(), "corp");
        if (token == null || token.getString("access_token") == null) {
            responseData.setMessage("get access_token error.");
            return responseData;
        }
        String url = qyMenuApi.replace("{ACCESS_TOKEN}", token.getString("access_token")).replace("{AGENTID}", app.getAgentId());
        JSONObject result = WechatHttpUtils.postForJson(url, getCorpMenus(accountId));
        // fastjson's getIntValue yields 0 for a missing errcode, so a non-null reply without that
        // field counts as success.
        if (result == null || result.getIntValue("errcode") != 0) {
            logger.error("create menu failed, " + result);
            responseData.setMessage("create menu failed.");
            return responseData;
        }
        responseData.setSuccess(true);
        return responseData;
    }

    /**
     * Fills url from the OAuth fields when generateUrl can build one and otherwise keeps the
     * existing url. Returns null only for a missing account id, which callers treat as failure.
     */
    private WechatMenu setUrl(WechatMenu dto) {
        Long wechatAccountId = dto.getWechatAccountId();
        if (wechatAccountId == null) {
            logger.error("wechat menu's wechatAccountId can not be null.");
            return null;
        }
        String url = generateUrl(wechatAccountId, dto.getRedirectUri(), dto.getScope(), dto.getState());
        if (StringUtils.isNotEmpty(url))
            dto.setUrl(url);
        return dto;
    }

    /**
     * Returns null when redirectUri or scope is empty, state is null, or the app or account is
     * missing. Example: appId wx1, redirectUri "a b/c", scope snsapi_base, state 2 give the prefix
     * followed by
     * appid=wx1&redirect_uri=a+b%2Fc&response_type=code&scope=snsapi_base&state=2#wechat_redirect;
     * only redirectUri is URL-encoded.
     */
    private String generateUrl(Long wechatAccountId, String redirectUri, String scope, Integer state) {
        if (StringUtils.isEmpty(redirectUri)
                || StringUtils.isEmpty(scope) || state == null)
            return null;
        WechatEnterpriseApp app = appMapper.selectByPrimaryKey(wechatAccountId);
        if (app == null) {
            logger.error("app not found.");
            return null;
        }
        WechatAccount account = accountMapper.selectByPrimaryKey(app.getAccountId());
        if (account == null) {
            logger.error("account not found.");
            return null;
        }
        String encodeUri;
        try {
            encodeUri = URLEncoder.encode(redirectUri, encodeTypeUtf8);
        } catch (UnsupportedEncodingException e) {
            logger.error("encode redirectUri failed,", e);
            return null;
        }
        //拼装该Url
        return new StringBuilder().append(urlPrefix)
                .append("appid=").append(account.getAppId())
                .append("&redirect_uri=").append(encodeUri)
                .append("&response_type=").append(responseType)
                .append("&scope=").append(scope)
                .append("&state=").append(state)
                .append(urlSuffix).toString();
    }

    /**
     * Parses a menu URL's query into a map for synchronizeMenu, returning null for an empty URL.
     * The whole URL is decoded first, so redirect_uri comes back decoded; on a decoding error the
     * raw URL is parsed instead.
     */
    private Map<String, String> resolveUrl(String url) {
        if (StringUtils.isEmpty(url)) return null;
        try {
            url = URLDecoder.decode(url, encodeTypeUtf8);
        } catch (UnsupportedEncodingException e) {
            logger.error("url decode error", e);
        }
        return UrlUtils.parseQueryString(url);
    }
}

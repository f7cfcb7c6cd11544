/*
 * Looks up WeChat user identities for one configured app, chosen by wxCode. It can exchange an
 * OAuth code for user, open and device ids, convert between an enterprise userId and an openId
 * over the corp HTTP endpoints, or fetch an enterprise member profile. Each public method first
 * requires exactly one WechatEnterpriseApp row matching wxCode, then loads its WechatAccount by
 * the app's account id. Lookup and WeChat errors come back as a result with success false and an
 * errMsg. The account always supplies the appId; the secret comes from the app for corp SDK
 * clients and from the account for MP clients and token requests.
 */
package hls.support.core.wechat.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.zennomex.hap.core.IRequest;
import com.zennomex.hap.mybatis.entity.Example;

import hls.support.core.wechat.dto.WechatAccount;
import hls.support.core.wechat.dto.WechatEnterpriseApp;
import hls.support.core.wechat.mapper.WechatAccountMapper;
import hls.support.core.wechat.mapper.WechatEnterpriseAppMapper;
import hls.support.core.wechat.service.IWechatUserInfoService;
import hls.support.core.wechat.utils.WeChatUtils;
import hls.support.core.wechat.utils.WechatHttpUtils;
import hls.support.core.wechat.utils.WechatTokenUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.chanjar.weixin.common.exception.WxErrorException;
import me.chanjar.weixin.cp.api.WxCpService;
import me.chanjar.weixin.cp.bean.WxCpUser;
import me.chanjar.weixin.mp.api.WxMpService;
import me.chanjar.weixin.mp.bean.result.WxMpOAuth2AccessToken;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class WechatUserInfoServiceImpl implements IWechatUserInfoService {

    /**
     * Enterprise endpoint that maps a member userid to an openid; the access token is appended as
     * a query parameter before posting.
     */
    private static final String USER_TO_OPEN_URL = "https://qyapi.weixin.qq.com/cgi-bin/user/convert_to_openid";

    /**
     * Reverse endpoint, mapping an openid back to a member userid; called the same way as the one
     * above.
     */
    private static final String OPEN_TO_USER_URL ="https://qyapi.weixin.qq.com/cgi-bin/user/convert_to_userid";

    @Autowired
    private WechatEnterpriseAppMapper appMapper;

    @Autowired
    private WechatAccountMapper accountMapper;

    private Logger logger = LoggerFactory.getLogger(WechatUserInfoServiceImpl.class);

    /**
     * Proxy port and host come from configProperties and are handed to every SDK client built
     * here.
     */
    @Value("#{configProperties['http.proxy.port']}")
    private Integer proxyPort;

    @Value("#{configProperties['http.proxy.host']}")
    private String proxyHost;

    /**
     * Exchanges an OAuth code for identity ids, choosing the SDK flow from the account type; the
     * result map always carries a success flag.
     */
    @Override
    public Map<String, Object> getUserInfo(String code, String wxCode, IRequest requestCtx) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("success",false);
        // StringUtils.isEmpty treats both null and "" as missing, so neither reaches the query.
        if(StringUtils.isEmpty(wxCode)){
            map.put("errMsg","wxCode can not be empty.");
            return map;
        }
        Example example = new Example(WechatEnterpriseApp.class);
        Example.Criteria criteria = example.createCriteria();
        criteria.andEqualTo("wxCode",wxCode);
        List<WechatEnterpriseApp> wechatEnterpriseApps = appMapper.selectByExample(example);
        if(CollectionUtils.isEmpty(wechatEnterpriseApps)){
            map.put("errMsg","account can not be found.");
            return map;
        }
        // Several apps sharing one wxCode are rejected rather than picking one, since the matching
        // secret and agent id would be ambiguous.
        if(wechatEnterpriseApps.size() > 1){
            map.put("errMsg","account is not specified.");
            return map;
        }
        WechatEnterpriseApp app = wechatEnterpriseApps.get(0);
        // The account row holds the appId and type; a dangling accountId is reported as an
        // internal data error.
        WechatAccount account = accountMapper.selectByPrimaryKey(app.getAccountId());
        if(account == null){
            map.put("errMsg","internal data error.");
            return map;
        }
        String appId = account.getAppId();
        Integer type = account.getAccountType();
        // These defaults keep all three keys present on success even though only some get filled,
        // e.g. a corp account returns openId as "".
        String userId = "";
        String openId = "";
        String deviceId = "";
        if(type.equals(WechatAccount.CORP)){//企业号
            // Corp clients take the app's secret and agent id; Integer.valueOf needs agentId to be
            // a numeric string.
            WxCpService wxCpService = WeChatUtils.initWxCpService(appId, app.getSecret(), Integer.valueOf(app.getAgentId()),
                    proxyHost,proxyPort);
            try {
                // The SDK returns an array whose first slot is read as the userId and second as
                // the deviceId.
                String[] res = wxCpService.getOauth2Service().getUserInfo(code);
                userId = res[0];
                deviceId = res[1];
            } catch (WxErrorException e) {
                logger.error("get user info failed from wechat server.",e);
                map.put("errMsg","get user info failed from wechat server." + e.getMessage());
                return map;
            }

        } else if(type.equals(WechatAccount.SERV) || type.equals(WechatAccount.SUBS)){//服务号、订阅号
            // Service and subscription accounts use the account's secret instead of the app's, and
            // need no agent id.
            WxMpService wxMpService = WeChatUtils.initWxMpService(appId, account.getSecret(),proxyHost,proxyPort);
            try {
                // The code is spent on an OAuth2 access-token exchange; only the openId from that
                // token is kept.
                WxMpOAuth2AccessToken wxMpOAuth2AccessToken = wxMpService.oauth2getAccessToken(code);
                openId = wxMpOAuth2AccessToken.getOpenId();
            } catch (WxErrorException e) {
                logger.error("get user info failed from wechat server.",e);
                map.put("errMsg","get user info failed from wechat server." + e.getMessage());
                return map;
            }
        } else {
            // Any account type other than the three handled ones stops here without a remote call.
            map.put("errMsg","internal data error");
            return map;
        }

        // Overwrites the false flag set at the start, so success true appears only when an id
        // lookup finished.
        map.put("success",true);
        map.put("userId",userId);
        map.put("openId",openId);
        map.put("deviceId",deviceId);
        return map;
    }

    /**
     * 功能描述:将userId 转换成 openId
     */
    @Override
    public JSONObject converToOpenId(String userId, String wxCode, IRequest request){
        // Starts as a failure result; every early return below only adds an errMsg to it.
        JSONObject json = new JSONObject();
        json.put("success",false);
        if(StringUtils.isEmpty(wxCode)){
            json.put("errMsg","wxCode can not be empty.");
            return json;
        }
        Example example = new Example(WechatEnterpriseApp.class);
        Example.Criteria criteria = example.createCriteria();
        criteria.andEqualTo("wxCode",wxCode);
        List<WechatEnterpriseApp> wechatEnterpriseApps = appMapper.selectByExample(example);
        if(CollectionUtils.isEmpty(wechatEnterpriseApps)){
            json.put("errMsg","account can not be found.");
            return json;
        }
        if(wechatEnterpriseApps.size() > 1){
            json.put("errMsg","account is not specified.");
            return json;
        }
        WechatEnterpriseApp app = wechatEnterpriseApps.get(0);
        WechatAccount account = accountMapper.selectByPrimaryKey(app.getAccountId());
        if(account == null){
            json.put("errMsg","internal data error.");
            return json;
        }
        String appId = account.getAppId();
        String appSecret = account.getSecret();
        // The corp conversion request carries the app's agent id next to the userid.
        String agentId = app.getAgentId();

        Map<String,Object> paraMap = new HashMap<String,Object>();

        paraMap.put("userid",userId);
        paraMap.put("agentid",agentId);

        // A corp-type token is requested for every account here, whatever its stored type.
        JSONObject tokenObject = WechatTokenUtils.getToken(appId, appSecret, "corp");
        String accessToken = "";
        try{
            // A null token object or missing access_token key throws inside this block, and both
            // cases end as the same errMsg.
            accessToken = tokenObject.get("access_token").toString();
        }catch (Exception e){
            json.put("errMsg","get access_token error.");
            return json;
        }

        String url = USER_TO_OPEN_URL + "?access_token=" + accessToken;
        JSONObject result = WechatHttpUtils.postForJson(url,paraMap);
        // fastjson's getIntValue yields 0 for an absent errcode, so a reply without one counts as
        // success.
        if(result == null || result.getIntValue("errcode") != 0){
            json.put("errMsg","convert userId to openId failed.");
            return json;
        }
        // The WeChat reply replaces the local result, so the caller gets its fields (such as the
        // openid) plus success true.
        json = result;
        json.put("success",true);
        return json;
    }

    /**
     * 功能描述: openId 转换 userId
     */
    @Override
    public JSONObject converToUserId(String openId, String wxCode, IRequest request){
        // Same lookup and failure reporting as the userId-to-openId conversion, run in reverse.
        JSONObject json = new JSONObject();
        json.put("success",false);
        if(StringUtils.isEmpty(wxCode)){
            json.put("errMsg","wxCode can not be empty.");
            return json;
        }
        Example example = new Example(WechatEnterpriseApp.class);
        Example.Criteria criteria = example.createCriteria();
        criteria.andEqualTo("wxCode",wxCode);
        List<WechatEnterpriseApp> wechatEnterpriseApps = appMapper.selectByExample(example);
        if(CollectionUtils.isEmpty(wechatEnterpriseApps)){
            json.put("errMsg","account can not be found.");
            return json;
        }
        if(wechatEnterpriseApps.size() > 1){
            json.put("errMsg","account is not specified.");
            return json;
        }
        WechatEnterpriseApp app = wechatEnterpriseApps.get(0);
        WechatAccount account = accountMapper.selectByPrimaryKey(app.getAccountId());
        if(account == null){
            json.put("errMsg","internal data error.");
            return json;
        }
        String appId = account.getAppId();
        String appSecret = account.getSecret();

        Map<String,Object> paraMap = new HashMap<String,Object>();

        // Unlike the forward conversion, only the openid is posted, with no agent id.
        paraMap.put("openid",openId);

        // As in the forward direction, the token is always requested with the corp type.
        JSONObject tokenObject = WechatTokenUtils.getToken(appId, appSecret, "corp");
        String accessToken = "";
        try{
            accessToken = tokenObject.get("access_token").toString();
        }catch (Exception e){
            json.put("errMsg","get access_token error.");
            return json;
        }
        String url = OPEN_TO_USER_URL + "?access_token=" + accessToken;

        JSONObject result = WechatHttpUtils.postForJson(url,paraMap);
        // A null reply or a nonzero errcode gives a generic failure message; the reply's own error
        // text is not copied.
        if(result == null || result.getIntValue("errcode") != 0){
            json.put("errMsg","convert openId to userId failed.");
            return json;
        }
        // On success the caller receives the WeChat reply itself, marked with success true.
        json = result;
        json.put("success",true);
        return json;
    }

    @Override
    public Map<String, Object> getById(String userId, String wxCode) {
        Map<String, Object> map = new HashMap<String, Object>();
        // This placeholder is replaced by the SDK result and is put into the map only when the
        // fetch succeeds.
        WxCpUser user = new WxCpUser();
        map.put("success",false);
        if(StringUtils.isEmpty(wxCode)){
            map.put("errMsg","wxCode can not be empty.");
            return map;
        }
        Example example = new Example(WechatEnterpriseApp.class);
        Example.Criteria criteria = example.createCriteria();
        criteria.andEqualTo("wxCode",wxCode);
        List<WechatEnterpriseApp> wechatEnterpriseApps = appMapper.selectByExample(example);
        if(CollectionUtils.isEmpty(wechatEnterpriseApps)){
            map.put("errMsg","account can not be found.");
            return map;
        }
        if(wechatEnterpriseApps.size() > 1){
            map.put("errMsg","account is not specified.");
            return map;
        }
        WechatEnterpriseApp app = wechatEnterpriseApps.get(0);
        WechatAccount account = accountMapper.selectByPrimaryKey(app.getAccountId());
        if(account == null){
            map.put("errMsg","internal data error.");
            return map;
        }
        String appId = account.getAppId();
        // A corp client is built regardless of account type, using the app's secret and numeric
        // agent id.
        WxCpService wxCpService = WeChatUtils.initWxCpService(appId, app.getSecret(), Integer.valueOf(app.getAgentId()),
                proxyHost,proxyPort);
        try {
            user = wxCpService.getUserService().getById(userId);
        } catch (WxErrorException e) {
            logger.error("get user info failed from wechat server.",e);
            // The SDK error message is appended to the fixed text, so the caller sees WeChat's
            // reason.
            map.put("errMsg","get user info failed from wechat server." + e.getMessage());
            return map;
        }
        map.put("success",true);
        // The WxCpUser object is stored as is, not flattened into separate map entries.
        map.put("user",user);
        return map;
    }
}

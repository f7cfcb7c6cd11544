/*
 * Builds the settings a web page needs to call the WeChat JS-SDK. getWxConfig resolves wxCode to
 * exactly one enterprise app row, loads that app's account, fetches a jsapi ticket through a
 * corporate or public-account client chosen by account type, then signs the page URL with SHA-1.
 * Failures are reported in the returned map through errMsg; on success the map carries appId,
 * timestamp, nonceStr, signature and clientUrl. The configured proxy host and port are passed to
 * whichever client is built.
 */
package hls.support.core.wechat.service.impl;

import com.zennomex.hap.mybatis.entity.Example;

import hls.support.core.wechat.dto.WechatAccount;
import hls.support.core.wechat.dto.WechatEnterpriseApp;
import hls.support.core.wechat.mapper.WechatAccountMapper;
import hls.support.core.wechat.mapper.WechatEnterpriseAppMapper;
import hls.support.core.wechat.service.IJSSDKService;
import hls.support.core.wechat.utils.WeChatUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import me.chanjar.weixin.common.exception.WxErrorException;
import me.chanjar.weixin.cp.api.WxCpService;
import me.chanjar.weixin.mp.api.WxMpService;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class JSSDKServiceImpl implements IJSSDKService {

    private static Logger logger = LoggerFactory.getLogger(JSSDKServiceImpl.class);

    @Autowired
    private WechatEnterpriseAppMapper appMapper;
    @Autowired
    private WechatAccountMapper accountMapper;
    private String ENCODE_TYPE = "utf-8";
    
    @Value("#{configProperties['http.proxy.port']}")
    private Integer proxyPort;
    
    @Value("#{configProperties['http.proxy.host']}")
    private String proxyHost;

    @Override
    public Map<String, Object> getWxConfig(String wxCode, String clientUrl, HttpServletRequest request) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Starts as false so each early return reports failure; only the end of the method sets it
        // to true.
        map.put("success", false);
        if (StringUtils.isEmpty(wxCode)) {
            map.put("errMsg", "wxCode can not be empty.");
            return map;
        }

        Example example = new Example(WechatEnterpriseApp.class);
        Example.Criteria criteria = example.createCriteria();
        criteria.andEqualTo("wxCode", wxCode);
        List<WechatEnterpriseApp> wechatEnterpriseApps = this.appMapper.selectByExample(example);
        // Exactly one app must match wxCode: finding none or several both stop here, since the
        // secret and agent id come from that single app.
        if (CollectionUtils.isEmpty(wechatEnterpriseApps)) {
            map.put("errMsg", "account can not be found.");
            return map;
        }

        if (wechatEnterpriseApps.size() > 1) {
            map.put("errMsg", "account is not specified.");
            return map;
        }

        try {
            // If decoding fails, the error is recorded but processing goes on with the URL as
            // received.
            clientUrl = URLDecoder.decode(clientUrl, ENCODE_TYPE);
        } catch (UnsupportedEncodingException e) {
            logger.error("url decoded failed.", e);
            map.put("errMsg", "url decoded failed," + e.getMessage());
        }

        //查找account
        WechatEnterpriseApp app = wechatEnterpriseApps.get(0);
        // The app's accountId must point at an existing account; a missing one ends the call here.
        WechatAccount account = this.accountMapper.selectByPrimaryKey(app.getAccountId());
        if (account == null) {
            map.put("errMsg", "internal data error.");
            return map;
        }

        String ticket;
        // Whole seconds since the epoch, for example 12345678 ms gives 12345.
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        String nonceStr = UUID.randomUUID().toString();
        String appId = account.getAppId();
        Integer type = account.getAccountType();
        // Corporate accounts use the app's own secret and agent id; service and subscription
        // accounts use the account-level secret instead.
        if (type.equals(WechatAccount.CORP)) {
            // Integer.valueOf throws NumberFormatException if the stored agent id is not a number.
            WxCpService wxCpService = WeChatUtils.initWxCpService(appId, app.getSecret(), Integer.valueOf(app.getAgentId()),proxyHost,proxyPort);

            try {
                ticket = wxCpService.getJsapiTicket();
            } catch (WxErrorException e) {
                logger.error("get ticket failed.", e);
                map.put("errMsg", "get ticket failed." + e.getMessage());
                return map;
            }
        } else if (type.equals(WechatAccount.SERV) || type.equals(WechatAccount.SUBS)) {
            WxMpService wxMpService = WeChatUtils.initWxMpService(appId, account.getSecret(),proxyHost,proxyPort);

            try {
                ticket = wxMpService.getJsapiTicket();
            } catch (WxErrorException e) {
                logger.error("get ticket failed.", e);
                map.put("errMsg", "get ticket failed," + e.getMessage());
                return map;
            }
        } else {
            //不应该存在的分支
            map.put("errMsg", "internal data error");
            return map;
        }

        // Stays empty if hashing fails below.
        String signature = "";
        // Keys appear in the fixed order jsapi_ticket, noncestr, timestamp, url, joined with & and
        // not URL-encoded; changing order or case changes the signature. For ticket T, nonce N,
        // time 100 and url U this gives jsapi_ticket=T&noncestr=N&timestamp=100&url=U.
        String string1 = "jsapi_ticket=" + ticket +
                "&noncestr=" + nonceStr +
                "&timestamp=" + timestamp +
                "&url=" + clientUrl;

        try {
            MessageDigest crypt = MessageDigest.getInstance("SHA-1");
            crypt.reset();
            crypt.update(string1.getBytes("UTF-8"));
            // The 20-byte SHA-1 digest is turned into a hex string by WeChatUtils.byteToHex.
            signature = WeChatUtils.byteToHex(crypt.digest());
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            logger.error("sign a signature failed.", e);
            map.put("errMsg", "sign a signature failed.");
        }

        map.put("success", true);
        map.put("appId", appId);
        map.put("timestamp", timestamp);
        map.put("nonceStr", nonceStr);
        map.put("signature", signature);
        // Returns the URL exactly as it entered the signed string, decoded when decoding
        // succeeded.
        map.put("clientUrl", clientUrl);

        return map;
    }
}

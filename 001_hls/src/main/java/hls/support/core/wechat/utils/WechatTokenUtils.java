/*
 * Builds the access_token request URL for one of two WeChat endpoints and returns the parsed JSON
 * reply from WechatHttpUtils.getForJson unchanged.
 */
package hls.support.core.wechat.utils;

import com.alibaba.fastjson.JSONObject;

/**
 * 获取微信接口的 access_token
 */
public class WechatTokenUtils {

    private static final String CORP_TOKEN_URL = "https://qyapi.weixin.qq.com/cgi-bin/gettoken";

    private static final String MP_TOKEN_URL = "https://api.weixin.qq.com/cgi-bin/token";

    /**
     * @param type "corp" 为企业号，其它为服务号/订阅号
     * @return 微信接口的应答（含 access_token，或 errcode/errmsg），请求失败时为 null
     */
    public static JSONObject getToken(String appId, String secret, String type) {
        // Only the exact string "corp" selects the enterprise endpoint with corpid and corpsecret;
        // null or any other value, including "Corp", falls through to the client_credential grant.
        if ("corp".equals(type)) {
            return WechatHttpUtils.getForJson(CORP_TOKEN_URL + "?corpid=" + appId + "&corpsecret=" + secret);
        }
        return WechatHttpUtils.getForJson(MP_TOKEN_URL + "?grant_type=client_credential&appid=" + appId + "&secret=" + secret);
    }
}

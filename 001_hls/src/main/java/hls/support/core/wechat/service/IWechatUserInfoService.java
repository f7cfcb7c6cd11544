/*
 * Contract for resolving WeChat user identity for an app code: from an OAuth code, between userId
 * and openId, and by userId lookup.
 */
package hls.support.core.wechat.service;

import com.alibaba.fastjson.JSONObject;
import com.zennomex.hap.core.IRequest;

import java.util.Map;

public interface IWechatUserInfoService {

    /**
     * 根据 OAuth2.0 的 code 获取用户身份（userId、deviceId 或 openId）
     */
    Map<String, Object> getUserInfo(String code, String wxCode, IRequest requestCtx);

    JSONObject converToOpenId(String userId, String wxCode, IRequest request);

    JSONObject converToUserId(String openId, String wxCode, IRequest request);

    Map<String, Object> getById(String userId, String wxCode);
}

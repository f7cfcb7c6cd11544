/*
 * Contract for building the JS-SDK page configuration for an app code and a client page URL.
 */
package hls.support.core.wechat.service;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface IJSSDKService {

    /**
     * 生成页面调用 JS-SDK 所需的配置（appId、timestamp、nonceStr、signature）
     */
    Map<String, Object> getWxConfig(String wxCode, String clientUrl, HttpServletRequest request);
}

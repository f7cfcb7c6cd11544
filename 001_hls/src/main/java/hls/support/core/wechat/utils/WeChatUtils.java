/*
 * Builds WeChat API clients from explicit credentials; each call creates a new client with its own
 * in-memory configuration, and nothing is cached or shared between calls. An HTTP proxy is set
 * only when both host and port are given. byteToHex renders a byte array as lowercase hex text.
 */
package hls.support.core.wechat.utils;

import me.chanjar.weixin.cp.api.WxCpService;
import me.chanjar.weixin.cp.api.impl.WxCpServiceImpl;
import me.chanjar.weixin.cp.config.WxCpInMemoryConfigStorage;
import me.chanjar.weixin.mp.api.WxMpInMemoryConfigStorage;
import me.chanjar.weixin.mp.api.WxMpService;
import me.chanjar.weixin.mp.api.impl.WxMpServiceImpl;

import org.apache.commons.lang3.StringUtils;

/**
 * 微信接口服务的初始化
 */
public class WeChatUtils {

    /**
     * 企业号应用的接口服务，代理服务器仅在给出时设置
     */
    public static WxCpService initWxCpService(String corpId, String secret, Integer agentId, String proxyHost,
                                              Integer proxyPort) {
        WxCpInMemoryConfigStorage config = new WxCpInMemoryConfigStorage();
        config.setCorpId(corpId);
        config.setCorpSecret(secret);
        config.setAgentId(agentId);
        // A partial proxy setting, such as a host with no port, is ignored rather than applied.
        if (StringUtils.isNotEmpty(proxyHost) && proxyPort != null) {
            config.setHttpProxyHost(proxyHost);
            config.setHttpProxyPort(proxyPort);
        }
        WxCpService wxCpService = new WxCpServiceImpl();
        wxCpService.setWxCpConfigStorage(config);
        return wxCpService;
    }

    /**
     * 服务号/订阅号的接口服务，代理服务器仅在给出时设置
     */
    public static WxMpService initWxMpService(String appId, String secret, String proxyHost, Integer proxyPort) {
        WxMpInMemoryConfigStorage config = new WxMpInMemoryConfigStorage();
        config.setAppId(appId);
        config.setSecret(secret);
        // Same rule as the enterprise client: both host and port are needed.
        if (StringUtils.isNotEmpty(proxyHost) && proxyPort != null) {
            config.setHttpProxyHost(proxyHost);
            config.setHttpProxyPort(proxyPort);
        }
        WxMpService wxMpService = new WxMpServiceImpl();
        wxMpService.setWxMpConfigStorage(config);
        return wxMpService;
    }

    /**
     * Each byte becomes exactly two lowercase hex digits, so the output is twice the input length;
     * an empty array gives an empty string and a null array throws NullPointerException.
     */
    public static String byteToHex(byte[] hash) {
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            // %02x pads to two digits and prints a negative byte as its unsigned value, so the
            // bytes 10 and -1 give 0a and ff, making 0aff.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}

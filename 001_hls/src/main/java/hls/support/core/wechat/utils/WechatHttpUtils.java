/*
 * Sends a request to a WeChat API URL and parses the reply body as a fastjson JSONObject. It
 * returns null when the connection or a stream fails. Both public methods go through request: a
 * non-null body turns the call into a JSON POST, and a null body leaves the connection on its
 * default GET.
 */
package hls.support.core.wechat.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 调用微信接口的 HTTP 请求，应答为 JSON
 */
public class WechatHttpUtils {

    private static Logger logger = LoggerFactory.getLogger(WechatHttpUtils.class);

    /**
     * 以 JSON 格式 POST 参数，失败时返回 null
     */
    public static JSONObject postForJson(String url, Map<String, Object> params) {
        return request(url, JSON.toJSONString(params));
    }

    /**
     * GET 请求，失败时返回 null
     */
    public static JSONObject getForJson(String url) {
        return request(url, null);
    }

    /**
     * The body must already be JSON text. Only IOException is caught, so any I/O failure ends in
     * the logged null, including the IOException that HttpURLConnection raises from getInputStream
     * for an error status.
     */
    private static JSONObject request(String url, String body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // The reply is collected whole in 1024-byte chunks until read returns -1.
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    answer.write(buffer, 0, len);
                }
                // Decoding only after all bytes are gathered keeps multi-byte UTF-8 characters
                // that straddle two chunks intact.
                return JSON.parseObject(new String(answer.toByteArray(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // 查询串带有 secret 或 access_token，而异常信息会重复整个 url，故只记录地址的路径部分
            logger.error("request to wechat server failed: " + url.split("\\?")[0] + " (" + e.getClass().getName() + ")");
            return null;
        }
    }
}

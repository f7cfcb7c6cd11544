/*
 * Drives the JS-SDK config, OAuth sign-in, id conversion, user lookup and message sending services
 * from the Spring context against a WeChat server that WeChatStandIn starts once per class. The
 * server is seeded with one corp (agent 1000002, department 2, user zhangsan) and one official
 * account with follower openid-li. The shared apps() helper stores matching account and app rows
 * keyed by wxCode. Each test calls apps() first, then calls a service with a wxCode and checks the
 * returned map together with what the server recorded, such as tickets, issued codes and sent
 * messages.
 */
package hls.support.core.wechat.service.impl;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;
import com.zennomex.hap.system.dto.ResponseData;

import hls.support.core.sys.bean.CommonMessageBean;
import hls.support.core.sys.service.ISysChannelSendService;
import hls.support.core.wechat.dto.NotificationContent;
import hls.support.core.wechat.dto.WechatAccount;
import hls.support.core.wechat.dto.WechatEnterpriseApp;
import hls.support.core.wechat.formbean.WxMessageBean;
import hls.support.core.wechat.mapper.NotificationContentMapper;
import hls.support.core.wechat.mapper.WechatAccountMapper;
import hls.support.core.wechat.mapper.WechatEnterpriseAppMapper;
import hls.support.core.wechat.service.IJSSDKService;
import hls.support.core.wechat.service.IWechatUserInfoService;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;

import me.chanjar.weixin.cp.bean.WxCpUser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import weixin.standin.WeChatStandIn;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:spring/applicationContext.xml")
public class WechatSignInAndMessageJobsTest {

    private static WeChatStandIn weChat;

    @Autowired
    private IJSSDKService jssdkService;
    @Autowired
    private IWechatUserInfoService userInfoService;
    @Autowired
    private ISysChannelSendService sendService;
    @Autowired
    private WechatAccountMapper accountMapper;
    @Autowired
    private WechatEnterpriseAppMapper appMapper;
    @Autowired
    private NotificationContentMapper notificationMapper;

    @BeforeClass
    public static void startWeChat() throws Exception {
        // Agent 1000002 matches the agent id every stored app row uses, and zhangsan's department
        // 2 is what corpUserIsReadById expects.
        weChat = WeChatStandIn.start();
        weChat.addCorp("corp-sign", "corp-secret").agent(1000002, "agent-secret").department(2, "Sales", 1)
                .user("zhangsan", "Zhang San", 2);
        weChat.addOfficialAccount("mp-sign", "mp-secret").follower("openid-li", "Li", 1, "http://localhost/li.png");
    }

    @AfterClass
    public static void stopWeChat() {
        weChat.stop();
    }

    /**
     * Stores a WechatAccount, then a WechatEnterpriseApp linked to it through the account id read
     * back after the insert. The template key is derived from wxCode, so "sign-mp" gets
     * "template-of-sign-mp", the template_id the message test expects.
     */
    private void app(String appId, String accountSecret, int type, String wxCode, String appSecret) {
        WechatAccount account = new WechatAccount();
        account.setAppId(appId);
        account.setSecret(accountSecret);
        account.setAccountType(type);
        accountMapper.insertSelective(account);
        WechatEnterpriseApp app = new WechatEnterpriseApp();
        app.setAccountId(account.getAccountId());
        app.setWxCode(wxCode);
        app.setAgentId("1000002");
        app.setSecret(appSecret);
        app.setTemplateKey("template-of-" + wxCode);
        appMapper.insertSelective(app);
    }

    /**
     * Inserts the five rows only while no "sign-corp" row exists, so later calls add nothing, and
     * synchronized stops two callers from both seeing it empty. The rows are a working corp app,
     * an official account app with no app secret, a corp app with wrong secrets, and two identical
     * "sign-twice" rows that make that code ambiguous.
     */
    private synchronized void apps() {
        if (appMapper.queryInfoByCode("sign-corp").isEmpty()) {
            app("corp-sign", "corp-secret", WechatAccount.CORP, "sign-corp", "agent-secret");
            app("mp-sign", "mp-secret", WechatAccount.SERV, "sign-mp", null);
            app("corp-sign", "wrong", WechatAccount.CORP, "sign-wrong", "wrong");
            app("corp-sign", "corp-secret", WechatAccount.CORP, "sign-twice", "agent-secret");
            app("corp-sign", "corp-secret", WechatAccount.CORP, "sign-twice", "agent-secret");
        }
    }

    /**
     * Two lowercase hex digits per digest byte, 40 characters in all; %02x prints a negative byte
     * in unsigned form, so -1 becomes "ff".
     */
    private static String sha1Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Passes a percent-encoded page URL and expects the decoded form back as clientUrl. The
     * signature is recomputed as SHA-1 of jsapi_ticket, noncestr, timestamp and url joined with
     * '&', using the decoded URL and the ticket of the corp, or failing that the official account,
     * named ticketOf.
     */
    private void assertConfigSigned(String wxCode, String appId, String ticketOf) throws Exception {
        Map<String, Object> config = jssdkService.getWxConfig(wxCode, "http%3A%2F%2Flocalhost%3A8080%2Fhls%2Fpage%3Fa%3D1", null);
        assertEquals(true, config.get("success"));
        assertEquals(appId, config.get("appId"));
        assertEquals("http://localhost:8080/hls/page?a=1", config.get("clientUrl"));
        String ticket = weChat.corp(ticketOf) != null ? weChat.corp(ticketOf).ticket() : weChat.officialAccount(ticketOf).ticket();
        assertEquals(sha1Hex("jsapi_ticket=" + ticket + "&noncestr=" + config.get("nonceStr")
                + "&timestamp=" + config.get("timestamp") + "&url=http://localhost:8080/hls/page?a=1"), config.get("signature"));
    }

    @Test
    public void jsSdkConfigIsSignedWithTheTicket() throws Exception {
        apps();
        assertConfigSigned("sign-corp", "corp-sign", "corp-sign");
        assertConfigSigned("sign-mp", "mp-sign", "mp-sign");

        // Failures come back through errMsg: an empty code, a code with no row, a code with two
        // rows, and a row whose secrets the server rejects.
        assertEquals("wxCode can not be empty.", jssdkService.getWxConfig("", "x", null).get("errMsg"));
        assertEquals("account can not be found.", jssdkService.getWxConfig("sign-none", "x", null).get("errMsg"));
        assertEquals("account is not specified.", jssdkService.getWxConfig("sign-twice", "x", null).get("errMsg"));
        assertTrue(jssdkService.getWxConfig("sign-wrong", "x", null).get("errMsg").toString().startsWith("get ticket failed."));
    }

    /** Follows the authorize page as a browser would and returns the code it redirects with. */
    private static String authorize(String appId) throws Exception {
        // Redirects are not followed, so the Location header that carries the issued code stays
        // readable.
        HttpURLConnection page = (HttpURLConnection) new URL("https://open.weixin.qq.com/connect/oauth2/authorize?appid="
                + appId + "&redirect_uri=http%3A%2F%2Flocalhost%3A8080%2Fhls%2Fhome&response_type=code&scope=snsapi_base&state=1")
                .openConnection();
        page.setInstanceFollowRedirects(false);
        // Keeps only the code value, so a Location ending in code=abc&state=1 yields "abc".
        return page.getHeaderField("Location").replaceAll(".*code=([^&]*).*", "$1");
    }

    @Test
    public void signedInUserIsFoundByTheOAuthCode() throws Exception {
        apps();
        weChat.signIn("corp-sign", "zhangsan", "device-9");
        String code = authorize("corp-sign");
        Map<String, Object> user = userInfoService.getUserInfo(code, "sign-corp", null);
        assertEquals(true, user.get("success"));
        assertEquals("zhangsan", user.get("userId"));
        assertEquals("device-9", user.get("deviceId"));
        // A second lookup with the same code fails, so each code is accepted once.
        assertTrue(userInfoService.getUserInfo(code, "sign-corp", null).get("errMsg").toString()
                .startsWith("get user info failed from wechat server."));

        // The official account flow signs in by open id alone and reports it as openId rather than
        // userId.
        weChat.signIn("mp-sign", "openid-li");
        Map<String, Object> follower = userInfoService.getUserInfo(authorize("mp-sign"), "sign-mp", null);
        assertEquals("openid-li", follower.get("openId"));
    }

    @Test
    public void userIdAndOpenIdAreConverted() {
        apps();
        JSONObject openId = userInfoService.converToOpenId("zhangsan", "sign-corp", null);
        assertEquals(true, openId.get("success"));
        // The expected openid is the one the server assigns to zhangsan; converting it back must
        // give zhangsan again.
        assertEquals(weChat.corp("corp-sign").openId("zhangsan"), openId.get("openid"));
        assertEquals("corp-sign", openId.get("appid"));
        JSONObject userId = userInfoService.converToUserId(openId.getString("openid"), "sign-corp", null);
        assertEquals(true, userId.get("success"));
        assertEquals("zhangsan", userId.get("userid"));

        // A rejected secret fails at the token step, while an unknown user or open id fails in the
        // conversion itself.
        assertEquals("get access_token error.", userInfoService.converToOpenId("zhangsan", "sign-wrong", null).get("errMsg"));
        assertEquals("get access_token error.", userInfoService.converToUserId("o1", "sign-wrong", null).get("errMsg"));
        assertEquals("convert userId to openId failed.", userInfoService.converToOpenId("nobody", "sign-corp", null).get("errMsg"));
        assertEquals("convert openId to userId failed.", userInfoService.converToUserId("o1", "sign-corp", null).get("errMsg"));
    }

    @Test
    public void corpUserIsReadById() {
        apps();
        Map<String, Object> found = userInfoService.getById("zhangsan", "sign-corp");
        WxCpUser user = (WxCpUser) found.get("user");
        assertEquals("Zhang San", user.getName());
        assertArrayEquals(new Integer[] {2}, user.getDepartIds());
        assertTrue(userInfoService.getById("nobody", "sign-corp").get("errMsg").toString()
                .startsWith("get user info failed from wechat server."));
    }

    /**
     * The app code travels in the templateId field of the WxMessageBean and the text in the
     * message content.
     */
    private ResponseData send(String wxCode, String toUser, String content) {
        WxMessageBean wxMessage = new WxMessageBean();
        wxMessage.setTemplateId(wxCode);
        wxMessage.setToUser(toUser);
        CommonMessageBean message = new CommonMessageBean();
        message.setContent(content);
        message.setWxMessageBean(wxMessage);
        return sendService.sendMsg(null, message);
    }

    /**
     * Finds the NotificationContent row stored for this text and builds the view link from its id;
     * each send below uses a different month so lookups by content stay distinct.
     */
    private String linkTo(String content) {
        NotificationContent saved = new NotificationContent();
        saved.setContent(content);
        return "http://localhost:8080/hls/weChat/wechat_notification_content.view?id=" + notificationMapper.selectOne(saved).getId();
    }

    @Test
    public void messageIsSavedAndSentThroughTheApp() {
        apps();
        // Through the corp app the text goes out as a textcard from agent 1000002 whose url points
        // at the stored content.
        assertTrue(send("sign-corp", "zhangsan", "Rent for May is due").isSuccess());
        JSONObject card = weChat.corp("corp-sign").messages().get(0);
        assertEquals(1000002, card.getIntValue("agentid"));
        assertEquals("zhangsan", card.getString("touser"));
        assertEquals("Rent for May is due", card.getJSONObject("textcard").getString("description"));
        assertEquals(linkTo("Rent for May is due"), card.getJSONObject("textcard").getString("url"));

        // Through the official account app the same kind of text goes out as a template message
        // using the app's template key.
        assertTrue(send("sign-mp", "openid-li", "Rent for June is due").isSuccess());
        JSONObject template = weChat.officialAccount("mp-sign").messages().get(0);
        assertEquals("template-of-sign-mp", template.getString("template_id"));
        assertEquals("openid-li", template.getString("touser"));
        assertEquals(linkTo("Rent for June is due"), template.getString("url"));
        assertTrue(template.toJSONString().contains("Rent for June is due"));

        // An empty message bean and an unknown app code both return an error message in
        // ResponseData instead of throwing.
        assertEquals("ERROR_REQUIRED_PARAMETER_DATA_NULL", sendService.sendMsg(null, new CommonMessageBean()).getMessage());
        assertEquals("target app not found.", send("sign-none", "zhangsan", "Rent for July is due").getMessage());
    }
}

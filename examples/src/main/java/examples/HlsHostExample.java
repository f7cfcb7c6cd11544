/*
 * Runs one pass through the HLS WeChat services from a Spring context. It registers a corporate
 * account and its enterprise app, saves a menu and reads it back, sends a message through the
 * channel service, and has Quartz run the member synchronisation job once. Each later object is
 * linked by ids read back from the saved ones: the account's id goes into the app, and the app's
 * id goes into the menu. The WeChat side is set up before the context opens and is stopped in
 * finally even when a step throws.
 */
package examples;

import com.zennomex.hap.system.dto.ResponseData;

import hls.support.core.sys.bean.CommonMessageBean;
import hls.support.core.sys.service.ISysChannelSendService;
import hls.support.core.wechat.dto.WechatAccount;
import hls.support.core.wechat.dto.WechatEnterpriseApp;
import hls.support.core.wechat.dto.WechatMenu;
import hls.support.core.wechat.dto.WechatMember;
import hls.support.core.wechat.formbean.WxMessageBean;
import hls.support.core.wechat.job.SyncCustMasterDataJob;
import hls.support.core.wechat.mapper.WechatEnterpriseAppMapper;
import hls.support.core.wechat.service.IWechatAccountService;
import hls.support.core.wechat.service.IWechatMemberService;
import hls.support.core.wechat.service.IWechatMenuService;

import java.util.Collections;

import org.quartz.JobBuilder;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import weixin.standin.WeChatStandIn;

/**
 * Does the HAP host's part for the HLS WeChat services: loads their application context
 * and calls them. The WeChat servers are the stand-in of stubs/, reached through the two
 * JVM flags of the launch (see README).
 */
public class HlsHostExample {

    public static void main(String[] args) throws Exception {
        WeChatStandIn weChat = WeChatStandIn.start();
        // The corp id, secret, agent id and agent secret registered here match the values stored
        // in account and app below, and "zhangsan" is the user the message is later addressed to.
        weChat.addCorp("wx-corp-example", "corp-secret").agent(1000002, "agent-secret").user("zhangsan", "Zhang San", 1);
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("spring/applicationContext.xml")) {
            WechatAccount account = new WechatAccount();
            account.setAppId("wx-corp-example");
            account.setSecret("corp-secret");
            account.setAccountType(WechatAccount.CORP);
            context.getBean(IWechatAccountService.class).insertSelective(null, account);

            WechatEnterpriseApp app = new WechatEnterpriseApp();
            // Read only after insertSelective has run on account, so the app is linked to the
            // stored account.
            app.setAccountId(account.getAccountId());
            app.setWxCode("leasing");
            app.setAgentId("1000002");
            app.setSecret("agent-secret");
            context.getBean(WechatEnterpriseAppMapper.class).insertSelective(app);

            IWechatMenuService menuService = context.getBean(IWechatMenuService.class);
            WechatMenu menu = new WechatMenu();
            // The menu is keyed by the enterprise app's id, not by the account's id.
            menu.setWechatAccountId(app.getId());
            menu.setName("My contracts");
            menu.setType("view");
            menu.setRedirectUri("http://localhost:8080/hls/contracts");
            menu.setScope("snsapi_base");
            menu.setState(1);
            menuService.updateMenu(null, Collections.singletonList(menu));

            WechatMenu query = new WechatMenu();
            query.setWechatAccountId(app.getId());
            // The query uses the same app id as the saved menu, so it prints back what updateMenu
            // stored, including its published flag and URL.
            ResponseData menus = menuService.queryMenu(null, query);
            for (Object row : menus.getRows()) {
                // Rows come back as plain objects and are cast to WechatMenu.
                WechatMenu saved = (WechatMenu) row;
                System.out.println("menu " + saved.getName() + " (published " + saved.getIsPublished() + "): " + saved.getUrl());
            }

            WxMessageBean wxMessage = new WxMessageBean();
            // The template id carries the same "leasing" value that was set as the app's wxCode.
            wxMessage.setTemplateId("leasing");
            wxMessage.setToUser("zhangsan");
            CommonMessageBean message = new CommonMessageBean();
            message.setContent("Your lease payment is due on Friday.");
            message.setWxMessageBean(wxMessage);
            ResponseData sent = context.getBean(ISysChannelSendService.class).sendMsg(null, message);
            // Printing what the WeChat side received next to isSuccess shows whether the reported
            // result matches a real delivery.
            System.out.println("message sent: " + sent.isSuccess() + ", WeChat received: " + weChat.corp("wx-corp-example").messages());

            // the scheduled synchronisation of the customers' (WeChat members') data, run once now
            context.getBean(Scheduler.class).scheduleJob(JobBuilder.newJob(SyncCustMasterDataJob.class).build(),
                    TriggerBuilder.newTrigger().startNow().build());
            // scheduleJob only hands the job to the scheduler's own threads, so this fixed wait
            // gives it time to finish; if the job runs longer, the query below may find no members
            // yet.
            Thread.sleep(3000);
            WechatMember ofAccount = new WechatMember();
            ofAccount.setAccountId(account.getAccountId());
            // Limited to members of the account registered above.
            for (WechatMember member : context.getBean(IWechatMemberService.class).queryMemberDetail(null, ofAccount, 1, 10)) {
                System.out.println("member synchronised by the job: " + member.getUserId() + " " + member.getName());
            }
        } finally {
            // Try-with-resources closes the context before this runs, so the Spring beans shut
            // down before the WeChat side stops.
            weChat.stop();
        }
    }
}

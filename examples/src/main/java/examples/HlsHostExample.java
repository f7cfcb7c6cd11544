package examples;

import com.zennomex.hap.system.dto.ResponseData;

import hls.support.core.wechat.dto.WechatAccount;
import hls.support.core.wechat.dto.WechatEnterpriseApp;
import hls.support.core.wechat.dto.WechatMenu;
import hls.support.core.wechat.mapper.WechatEnterpriseAppMapper;
import hls.support.core.wechat.service.IWechatAccountService;
import hls.support.core.wechat.service.IWechatMenuService;

import java.util.Collections;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Does the HAP host's part for the HLS WeChat services: loads their application context
 * and calls them.
 */
public class HlsHostExample {

    public static void main(String[] args) {
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("spring/applicationContext.xml")) {
            WechatAccount account = new WechatAccount();
            account.setAppId("wx-corp-example");
            account.setSecret("corp-secret");
            account.setAccountType(WechatAccount.CORP);
            context.getBean(IWechatAccountService.class).insertSelective(null, account);

            WechatEnterpriseApp app = new WechatEnterpriseApp();
            app.setAccountId(account.getAccountId());
            app.setWxCode("leasing");
            app.setAgentId("1000002");
            app.setSecret("agent-secret");
            context.getBean(WechatEnterpriseAppMapper.class).insertSelective(app);

            IWechatMenuService menuService = context.getBean(IWechatMenuService.class);
            WechatMenu menu = new WechatMenu();
            menu.setWechatAccountId(app.getId());
            menu.setName("My contracts");
            menu.setType("view");
            menu.setRedirectUri("http://localhost:8080/hls/contracts");
            menu.setScope("snsapi_base");
            menu.setState(1);
            menuService.updateMenu(null, Collections.singletonList(menu));

            WechatMenu query = new WechatMenu();
            query.setWechatAccountId(app.getId());
            ResponseData menus = menuService.queryMenu(null, query);
            for (Object row : menus.getRows()) {
                WechatMenu saved = (WechatMenu) row;
                System.out.println("menu " + saved.getName() + " (published " + saved.getIsPublished() + "): " + saved.getUrl());
            }
        }
    }
}

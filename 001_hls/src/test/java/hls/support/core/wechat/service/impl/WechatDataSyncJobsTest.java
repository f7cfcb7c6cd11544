/*
 * Drives the account, member and menu services against one WeChatStandIn started for the whole
 * class. It covers syncing a corp account and an official account, member and tag edits sent to
 * WeChat, and menu sync, publish and push. Each test creates fresh account rows through app, so
 * tests using the same appId share no database rows. They do share the WeChatStandIn, whose state
 * the remark, tag and menu calls change. Failures are checked by the success flag or the exact
 * message of the returned ResponseData.
 */
package hls.support.core.wechat.service.impl;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;
import com.zennomex.hap.system.dto.ResponseData;

import hls.support.core.wechat.dto.EnterpriseAppDepartment;
import hls.support.core.wechat.dto.EnterpriseAppMember;
import hls.support.core.wechat.dto.WechatAccount;
import hls.support.core.wechat.dto.WechatDepartment;
import hls.support.core.wechat.dto.WechatEnterpriseApp;
import hls.support.core.wechat.dto.WechatMember;
import hls.support.core.wechat.dto.WechatMemberDepartment;
import hls.support.core.wechat.dto.WechatMemberTag;
import hls.support.core.wechat.dto.WechatMenu;
import hls.support.core.wechat.dto.WechatTag;
import hls.support.core.wechat.formbean.UserTag;
import hls.support.core.wechat.mapper.AppDepartmentMapper;
import hls.support.core.wechat.mapper.AppMemberMapper;
import hls.support.core.wechat.mapper.WechatAccountMapper;
import hls.support.core.wechat.mapper.WechatDepartmentMapper;
import hls.support.core.wechat.mapper.WechatEnterpriseAppMapper;
import hls.support.core.wechat.mapper.WechatMemberDepartmentMapper;
import hls.support.core.wechat.mapper.WechatMemberTagMapper;
import hls.support.core.wechat.mapper.WechatMenuMapper;
import hls.support.core.wechat.mapper.WechatTagMapper;
import hls.support.core.wechat.service.IWechatAccountService;
import hls.support.core.wechat.service.IWechatMemberService;
import hls.support.core.wechat.service.IWechatMenuService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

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
public class WechatDataSyncJobsTest {

    private static final String OAUTH = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=corp-sync"
            + "&redirect_uri=http%3A%2F%2Flocalhost%3A8080%2Fhls%2F";

    /**
     * Static, so the one instance started in startWeChat serves every test and is stopped once in
     * stopWeChat.
     */
    private static WeChatStandIn weChat;

    @Autowired
    private IWechatAccountService accountService;
    @Autowired
    private IWechatMemberService memberService;
    @Autowired
    private IWechatMenuService menuService;
    @Autowired
    private WechatAccountMapper accountMapper;
    @Autowired
    private WechatEnterpriseAppMapper appMapper;
    @Autowired
    private WechatDepartmentMapper departmentMapper;
    @Autowired
    private WechatMemberDepartmentMapper memberDepartmentMapper;
    @Autowired
    private WechatTagMapper tagMapper;
    @Autowired
    private WechatMemberTagMapper memberTagMapper;
    @Autowired
    private AppDepartmentMapper appDepartmentMapper;
    @Autowired
    private AppMemberMapper appMemberMapper;
    @Autowired
    private WechatMenuMapper menuMapper;

    @BeforeClass
    public static void startWeChat() throws Exception {
        weChat = WeChatStandIn.start();
        // After sync, the first test expects this corp data to give two departments, the members
        // sync-ann and sync-bob, and one VIP tag on sync-bob. The menu given to agent 1000003 is
        // what the menu sync test reads back.
        weChat.addCorp("corp-sync", "corp-secret").department(2, "Sales", 1).agent(1000003, "agent-secret", 2).agent(1000004, "push-secret")
                .user("sync-ann", "Ann", 1).user("sync-bob", "Bob", 2).tag(7, "VIP", "sync-bob")
                .menu(1000003, "{\"button\":[{\"name\":\"Service\",\"sub_button\":[{\"type\":\"view\",\"name\":\"Contracts\","
                        + "\"url\":\"" + OAUTH + "contracts&response_type=code&scope=snsapi_base&state=2#wechat_redirect\"},"
                        + "{\"type\":\"click\",\"name\":\"Balance\",\"key\":\"balance\"},"
                        + "{\"type\":\"view\",\"name\":\"Guide\",\"url\":\"http://localhost:8080/hls/guide\"}]},"
                        + "{\"type\":\"view\",\"name\":\"Home\",\"url\":\"" + OAUTH + "home&response_type=code&scope=snsapi_userinfo&state=1#wechat_redirect\"},"
                        + "{\"type\":\"view\",\"name\":\"Help\",\"url\":\"http://localhost:8080/hls/help\"}]}");
        // Bob's mobile is written straight into the configured user JSON, so the sync must copy it
        // into the member row, where it is checked as 13800000002.
        weChat.corp("corp-sync").users().get("sync-bob").put("mobile", "13800000002");
        // corp-two reuses the user id sync-bob with its own Gold tag; the second account is
        // checked for its own member row and links.
        weChat.addCorp("corp-two", "two-secret").agent(1000005, "two-agent").user("sync-bob", "Bob Two", 1).tag(8, "Gold", "sync-bob");
        // The official account has two followers and two tags, Gold on sync-oa and Silver on
        // nobody, so a sync yields one tag link. pageSize(1) is set here, and the test still
        // expects both followers.
        weChat.addOfficialAccount("mp-sync", "mp-secret").follower("sync-oa", "Amy", 2, "http://localhost/amy.png")
                .follower("sync-ob", "Ben", 1, "http://localhost/ben.png").tag(100, "Gold", "sync-oa").tag(101, "Silver").pageSize(1);
        // The remark is set only in the follower's data, so the stored remark shows that the sync
        // reads it.
        weChat.officialAccount("mp-sync").follower("sync-oa").put("remark", "since 2019");
    }

    @AfterClass
    public static void stopWeChat() {
        weChat.stop();
    }

    /**
     * Inserts a new account and then an app row under it, so every call yields a separate account
     * id, even for an appId already used. It relies on insertSelective writing the generated
     * accountId back, since the app row is keyed to it. agentId and appSecret may be null.
     */
    private WechatEnterpriseApp app(String appId, String secret, int type, String agentId, String appSecret) {
        WechatAccount account = new WechatAccount();
        account.setAppId(appId);
        account.setSecret(secret);
        account.setAccountType(type);
        accountMapper.insertSelective(account);
        WechatEnterpriseApp app = new WechatEnterpriseApp();
        app.setAccountId(account.getAccountId());
        app.setAgentId(agentId);
        app.setSecret(appSecret);
        appMapper.insertSelective(app);
        return app;
    }

    /**
     * Reads the account's members with detail through the service as page 1 of up to 100 rows; the
     * tests index the result by position.
     */
    private List<WechatMember> members(Long accountId) {
        WechatMember ofAccount = new WechatMember();
        ofAccount.setAccountId(accountId);
        return memberService.queryMemberDetail(null, ofAccount, 1, 100);
    }

    /**
     * Packs both link counts into one number: each department link weighs 10 and each tag link 1.
     * For corp-sync, 21 reads as two department links and one tag link.
     */
    private int links(Long accountId) {
        int links = 0;
        for (WechatMember member : members(accountId)) {
            WechatMemberDepartment department = new WechatMemberDepartment();
            department.setMemberId(member.getMemberId());
            WechatMemberTag tag = new WechatMemberTag();
            tag.setMemberId(member.getMemberId());
            links += 10 * memberDepartmentMapper.selectCount(department) + memberTagMapper.selectCount(tag);
        }
        return links;
    }

    @Test
    public void enterpriseAccountIsSynchronizedWithoutDuplicates() {
        WechatEnterpriseApp app = app("corp-sync", "corp-secret", WechatAccount.CORP, "1000003", "agent-secret");
        Long accountId = app.getAccountId();
        // The same checks run after a first and a second sync, so duplicated departments, members,
        // tags or links from a repeated sync would change the counts.
        for (int run = 0; run < 2; run++) {
            assertTrue(accountService.synchronizeData(null, accountId).isSuccess());
            WechatDepartment ofAccount = new WechatDepartment();
            ofAccount.setAccountId(accountId);
            assertEquals(2, departmentMapper.selectCount(ofAccount));
            List<WechatMember> members = members(accountId);
            assertEquals(2, members.size());
            // Index 1 is sync-bob, whose mobile came from the configured user JSON.
            assertEquals("sync-bob", members.get(1).getUserId());
            assertEquals("13800000002", members.get(1).getMobile());
            assertEquals(21, links(accountId));
            WechatTag tag = new WechatTag();
            tag.setAccountId(accountId);
            assertEquals("VIP", tagMapper.selectOne(tag).getTagName());
            EnterpriseAppDepartment appDepartment = new EnterpriseAppDepartment();
            appDepartment.setAppId(app.getId());
            // The app's department link must point at the department row whose WeChat department
            // id is 2, the id passed with agent 1000003 in startWeChat.
            assertEquals(Integer.valueOf(2), departmentMapper.selectByPrimaryKey(
                    appDepartmentMapper.selectOne(appDepartment).getDepartmentId()).getDepartmentId());
            EnterpriseAppMember appMember = new EnterpriseAppMember();
            appMember.setAppId(app.getId());
            // The app's member link must point at sync-bob's member row.
            assertEquals(members.get(1).getMemberId(), appMemberMapper.selectOne(appMember).getMemberId());
        }

        WechatEnterpriseApp second = app("corp-two", "two-secret", WechatAccount.CORP, "1000005", "two-agent");
        assertTrue(accountService.synchronizeData(null, second.getAccountId()).isSuccess());
        // 11 is one department link plus one tag link for corp-two's only member, sync-bob, with
        // the Gold tag of this account.
        assertEquals(11, links(second.getAccountId()));
        EnterpriseAppMember secondMember = new EnterpriseAppMember();
        secondMember.setAppId(second.getId());
        assertEquals(members(second.getAccountId()).get(0).getMemberId(), appMemberMapper.selectOne(secondMember).getMemberId());

        // Breaking the stored secret makes the next sync fail, while the two members stored
        // earlier stay in place.
        WechatAccount account = accountMapper.selectByPrimaryKey(accountId);
        account.setSecret("wrong");
        accountMapper.updateByPrimaryKeySelective(account);
        assertFalse(accountService.synchronizeData(null, accountId).isSuccess());
        assertEquals(2, members(accountId).size());
        // An unknown account id is reported by message, not by an exception.
        assertEquals("target weixin account can not be found", accountService.synchronizeData(null, -1L).getMessage());
        // A fresh corp-sync account whose secrets are all wrong reports the department or tag list
        // failure.
        Long wrong = app("corp-sync", "wrong", WechatAccount.CORP, "1000003", "wrong").getAccountId();
        assertEquals("fetch department or tag list from wechat server failed", accountService.synchronizeData(null, wrong).getMessage());
    }

    @Test
    public void officialAccountFollowersTagsAndRemarksAreSynchronizedAndTagged() {
        Long accountId = app("mp-sync", "mp-secret", WechatAccount.SERV, null, null).getAccountId();
        // Synced twice; the checks below then also show that the second run added no second copy
        // of a follower or of the Gold link.
        assertTrue(accountService.synchronizeData(null, accountId).isSuccess());
        assertTrue(accountService.synchronizeData(null, accountId).isSuccess());
        List<WechatMember> members = members(accountId);
        assertEquals(2, members.size());
        assertEquals("sync-oa", members.get(0).getOpenId());
        assertEquals("Amy", members.get(0).getName());
        assertEquals("2", members.get(0).getGender());
        assertEquals("since 2019", members.get(0).getRemark());
        // 1 is the single Gold tag link of sync-oa; followers get no department links.
        assertEquals(1, links(accountId));

        WechatTag silver = new WechatTag();
        silver.setAccountId(accountId);
        silver.setTagName("Silver");
        UserTag userTag = new UserTag();
        userTag.setAccountId(accountId);
        // The tag id is the WechatTag row id of Silver, looked up by name within this account.
        userTag.setTagId(tagMapper.selectOne(silver).getId());
        // memberIds is a comma-separated list of member row ids, here with a trailing comma.
        // __status add or delete picks the operation.
        userTag.setMemberIds(members.get(0).getMemberId() + "," + members.get(1).getMemberId() + ",");
        userTag.set__status("add");
        assertTrue(memberService.batchUpdateUserTag(null, userTag).isSuccess());
        // Adding reaches the WeChatStandIn, where sync-ob's tagid_list now holds 101. It is also
        // stored locally, raising links from 1 to 3 as Silver joins both followers.
        assertTrue(weChat.officialAccount("mp-sync").follower("sync-ob").getJSONArray("tagid_list").contains(101L));
        assertEquals(3, links(accountId));
        userTag.set__status("delete");
        assertTrue(memberService.batchUpdateUserTag(null, userTag).isSuccess());
        // Delete removes 101 on WeChat and both Silver links in the database, bringing links back
        // to 1.
        assertFalse(weChat.officialAccount("mp-sync").follower("sync-ob").getJSONArray("tagid_list").contains(101L));
        assertEquals(1, links(accountId));

        WechatMember remark = members.get(1);
        remark.setRemark("moved to Shanghai");
        remark.set__status("update");
        // A changed remark sent as an update reaches both the follower's data and the re-read
        // member.
        assertTrue(memberService.batchUpdateMember(null, Collections.singletonList(remark)));
        assertEquals("moved to Shanghai", weChat.officialAccount("mp-sync").follower("sync-ob").getString("remark"));
        assertEquals("moved to Shanghai", members(accountId).get(1).getRemark());

        // A CORP account id gets the invalid account type message.
        userTag.setAccountId(app("corp-sync", "corp-secret", WechatAccount.CORP, null, null).getAccountId());
        assertEquals("invalid account type", memberService.batchUpdateUserTag(null, userTag).getMessage());
        // A second official account row with the same appId does not own the Silver tag row, so
        // the ownership check fails.
        userTag.setAccountId(app("mp-sync", "mp-secret", WechatAccount.SUBS, null, null).getAccountId());
        assertEquals("tag not belong to the account", memberService.batchUpdateUserTag(null, userTag).getMessage());
    }

    @Test
    public void enterpriseMembersAreAddedUpdatedAndDeleted() {
        // A corp account without an agent; only the member added here is expected in it.
        Long accountId = app("corp-sync", "corp-secret", WechatAccount.CORP, null, null).getAccountId();
        WechatMember cat = new WechatMember();
        cat.setAccountId(accountId);
        cat.setUserId("sync-cat");
        cat.setName("Cat");
        // departIds lists WeChat department ids separated by commas; with the trailing comma,
        // WeChat still gets the single department [2].
        cat.setDepartIds("2,");
        cat.setGender("2");
        cat.setMobile("13800000003");
        cat.set__status("add");
        assertTrue(memberService.batchUpdateMember(null, Collections.singletonList(cat)));
        JSONObject created = weChat.corp("corp-sync").users().get("sync-cat");
        assertEquals("Cat", created.getString("name"));
        assertEquals("[2]", created.getString("department"));
        assertEquals("2", created.getString("gender"));

        // The member is re-read so that the update and delete below act on the stored row, and its
        // mobile is checked as saved.
        WechatMember saved = members(accountId).get(0);
        assertEquals("13800000003", saved.getMobile());
        saved.setName("Cathy");
        saved.setDepartIds("1,2");
        // Gender is cleared and departments become 1 and 2 while name and position change; the
        // name is checked on WeChat, and name and position locally.
        saved.setGender(null);
        saved.setPosition("Manager");
        saved.set__status("update");
        assertTrue(memberService.batchUpdateMember(null, Collections.singletonList(saved)));
        assertEquals("Cathy", weChat.corp("corp-sync").users().get("sync-cat").getString("name"));
        assertEquals("Manager", members(accountId).get(0).getPosition());
        assertEquals("Cathy", members(accountId).get(0).getName());

        saved.set__status("delete");
        assertTrue(memberService.batchUpdateMember(null, Collections.singletonList(saved)));
        // Delete removes the user from WeChat and its member row from the account.
        assertNull(weChat.corp("corp-sync").users().get("sync-cat"));
        assertTrue(members(accountId).isEmpty());

        // A null or unknown account id makes the batch return false instead of throwing.
        saved.setAccountId(null);
        assertFalse(memberService.batchUpdateMember(null, Collections.singletonList(saved)));
        saved.setAccountId(-1L);
        assertFalse(memberService.batchUpdateMember(null, Collections.singletonList(saved)));
    }

    /**
     * Filters by wechatAccountId, which holds the app row id, not the account id.
     */
    private List<WechatMenu> menus(Long appId) {
        WechatMenu ofApp = new WechatMenu();
        ofApp.setWechatAccountId(appId);
        return menuMapper.select(ofApp);
    }

    @Test
    public void menusAreSynchronizedFromWeChatAndPublishedToIt() {
        WechatEnterpriseApp app = app("corp-sync", "corp-secret", WechatAccount.CORP, "1000003", "agent-secret");
        WechatMenu menu = new WechatMenu();
        menu.setWechatAccountId(app.getId());
        menu.setName("stale");
        menuService.addMenu(null, menu);

        // Sync replaces the stale menu with WeChat's six buttons, each parent stored before its
        // children in the order they appear, with children pointing at the parent through
        // parentMenuId.
        assertTrue(menuService.synchronizeMenu(null, menu).isSuccess());
        List<WechatMenu> menus = menus(app.getId());
        assertEquals(Arrays.asList("Service", "Contracts", "Balance", "Guide", "Home", "Help"),
                menus.stream().map(WechatMenu::getName).collect(Collectors.toList()));
        assertEquals(menus.get(0).getId(), menus.get(1).getParentMenuId());
        // For OAuth view buttons the redirect_uri is decoded out of the url into redirectUri,
        // while plain view buttons keep their url as given.
        assertEquals("http://localhost:8080/hls/contracts", menus.get(1).getRedirectUri());
        assertEquals("balance", menus.get(2).getMenuKey());
        assertEquals("http://localhost:8080/hls/guide", menus.get(3).getUrl());
        // Home's scope and state come from its OAuth url, and synced menus are marked published.
        assertEquals("snsapi_userinfo", menus.get(4).getScope());
        assertEquals(Integer.valueOf(1), menus.get(4).getState());
        assertEquals("Y", menus.get(4).getIsPublished());
        assertEquals("http://localhost:8080/hls/help", menus.get(5).getUrl());

        // The renamed child is written straight through the mapper and then published. Publishing
        // marks every menu of the app Y and sends the new name with the stored url.
        menus.get(1).setName("My contracts");
        menuMapper.updateByPrimaryKeySelective(menus.get(1));
        assertTrue(menuService.publishMenu(null, menu).isSuccess());
        for (WechatMenu published : menus(app.getId())) {
            assertEquals("Y", published.getIsPublished());
        }
        JSONObject service = weChat.corp("corp-sync").menu(1000003).getJSONArray("button").getJSONObject(0);
        assertEquals("Service", service.getString("name"));
        assertEquals("My contracts", service.getJSONArray("sub_button").getJSONObject(0).getString("name"));
        assertEquals(menus.get(1).getUrl(), service.getJSONArray("sub_button").getJSONObject(0).getString("url"));

        // A SUBS account with the official account's appId; the published button carries appid
        // mp-sync on WeChat.
        WechatEnterpriseApp mpApp = app("mp-sync", "mp-secret", WechatAccount.SUBS, null, null);
        WechatMenu mpMenu = new WechatMenu();
        mpMenu.setWechatAccountId(mpApp.getId());
        mpMenu.setName("Offers");
        menuService.addMenu(null, mpMenu);
        assertTrue(menuService.publishMenu(null, mpMenu).isSuccess());
        JSONObject offers = weChat.officialAccount("mp-sync").menu().getJSONArray("button").getJSONObject(0);
        assertEquals("Offers", offers.getString("name"));
        assertEquals("mp-sync", offers.getString("appid"));

        // Without an app id, sync stops with a message; publishing for an unknown app id reports
        // target app not found.
        assertEquals("app id is null", menuService.synchronizeMenu(null, new WechatMenu()).getMessage());
        mpMenu.setWechatAccountId(-1L);
        assertEquals("target app not found.", menuService.publishMenu(null, mpMenu).getMessage());
    }

    @Test
    public void savedMenusArePushedToTheirApp() {
        // startWeChat configures no menu for agent 1000004, so the button read back comes from
        // pushMenus.
        WechatEnterpriseApp app = app("corp-sync", "corp-secret", WechatAccount.CORP, "1000004", "push-secret");
        WechatMenu parent = new WechatMenu();
        parent.setWechatAccountId(app.getId());
        parent.setName("Account");
        WechatMenu child = new WechatMenu();
        child.setName("Balance");
        child.setType("click");
        child.setMenuKey("balance");
        parent.setChildMenus(Collections.singletonList(child));
        assertTrue(menuService.addMenu(null, parent).isSuccess());

        // pushMenus takes the app row id and sends the saved tree, so the child's click key
        // arrives as a sub_button key.
        assertTrue(menuService.pushMenus(app.getId()).isSuccess());
        JSONObject pushed = weChat.corp("corp-sync").menu(1000004).getJSONArray("button").getJSONObject(0);
        assertEquals("Account", pushed.getString("name"));
        assertEquals("balance", pushed.getJSONArray("sub_button").getJSONObject(0).getString("key"));
        assertEquals("target app not found.", menuService.pushMenus(-1L).getMessage());
    }
}

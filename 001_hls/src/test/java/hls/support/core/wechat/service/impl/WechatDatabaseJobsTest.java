/*
 * Exercises the member query and menu services on rows inserted directly through the mappers, with
 * no WeChatStandIn, checking paging, joins and menu edits. Each test creates its own CORP account
 * through account, and the menu test also inserts an app row, so other tests' rows fall outside
 * these filters. Paged results are cast to pagehelper's Page to read the total across all pages.
 */
package hls.support.core.wechat.service.impl;

import static org.junit.Assert.*;

import com.github.pagehelper.Page;
import com.zennomex.hap.system.dto.ResponseData;

import hls.support.core.wechat.dto.MemberAdditionalInfo;
import hls.support.core.wechat.dto.WechatAccount;
import hls.support.core.wechat.dto.WechatDepartment;
import hls.support.core.wechat.dto.WechatEnterpriseApp;
import hls.support.core.wechat.dto.WechatMember;
import hls.support.core.wechat.dto.WechatMemberDepartment;
import hls.support.core.wechat.dto.WechatMemberTag;
import hls.support.core.wechat.dto.WechatMenu;
import hls.support.core.wechat.dto.WechatTag;
import hls.support.core.wechat.mapper.WechatAccountMapper;
import hls.support.core.wechat.mapper.WechatDepartmentMapper;
import hls.support.core.wechat.mapper.WechatEnterpriseAppMapper;
import hls.support.core.wechat.mapper.WechatMemberAdditionalInfoMapper;
import hls.support.core.wechat.mapper.WechatMemberDepartmentMapper;
import hls.support.core.wechat.mapper.WechatMemberMapper;
import hls.support.core.wechat.mapper.WechatMemberTagMapper;
import hls.support.core.wechat.mapper.WechatMenuMapper;
import hls.support.core.wechat.mapper.WechatTagMapper;
import hls.support.core.wechat.service.IWechatMemberService;
import hls.support.core.wechat.service.IWechatMenuService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:spring/applicationContext.xml")
public class WechatDatabaseJobsTest {

    @Autowired
    private IWechatMemberService memberService;
    @Autowired
    private IWechatMenuService menuService;
    @Autowired
    private WechatAccountMapper accountMapper;
    @Autowired
    private WechatEnterpriseAppMapper appMapper;
    @Autowired
    private WechatMemberMapper memberMapper;
    @Autowired
    private WechatMemberAdditionalInfoMapper additionalInfoMapper;
    @Autowired
    private WechatDepartmentMapper departmentMapper;
    @Autowired
    private WechatMemberDepartmentMapper memberDepartmentMapper;
    @Autowired
    private WechatTagMapper tagMapper;
    @Autowired
    private WechatMemberTagMapper memberTagMapper;
    @Autowired
    private WechatMenuMapper menuMapper;

    /**
     * Every account is CORP; the test reads the generated accountId back after insertSelective.
     */
    private WechatAccount account(String appId) {
        WechatAccount account = new WechatAccount();
        account.setAppId(appId);
        account.setSecret("secret");
        account.setAccountType(WechatAccount.CORP);
        accountMapper.insertSelective(account);
        return account;
    }

    /**
     * Inserts a bare member with only account and user id; its memberId keys the link and
     * additional-info rows.
     */
    private WechatMember member(Long accountId, String userId) {
        WechatMember member = new WechatMember();
        member.setAccountId(accountId);
        member.setUserId(userId);
        memberMapper.insertSelective(member);
        return member;
    }

    @Test
    public void memberQueriesArePaged() {
        Long accountId = account("members").getAccountId();
        WechatDepartment department = new WechatDepartment();
        department.setAccountId(accountId);
        // departmentId 1 is the WeChat id; the links below use the row id from getId instead.
        department.setDepartmentId(1);
        departmentMapper.insertSelective(department);
        WechatTag tag = new WechatTag();
        tag.setAccountId(accountId);
        tag.setTagId("1");
        tagMapper.insertSelective(tag);
        // bob and cid get the department link, ann and cid the tag link, and all three an
        // additional-info row with a mobile naming the user.
        for (String userId : Arrays.asList("ann", "bob", "cid")) {
            WechatMember member = member(accountId, userId);
            if (!"ann".equals(userId)) {
                WechatMemberDepartment link = new WechatMemberDepartment();
                link.setDepartmentId(department.getId());
                link.setMemberId(member.getMemberId());
                memberDepartmentMapper.insertSelective(link);
            }
            if (!"bob".equals(userId)) {
                WechatMemberTag link = new WechatMemberTag();
                link.setTagId(tag.getId());
                link.setMemberId(member.getMemberId());
                memberTagMapper.insertSelective(link);
            }
            MemberAdditionalInfo info = new MemberAdditionalInfo();
            info.setMemberId(member.getMemberId());
            info.setMobile("mobile of " + userId);
            additionalInfoMapper.insertSelective(info);
        }

        WechatMember byDepartment = new WechatMember();
        byDepartment.setDepartmentId(department.getId());
        // Page 2 with page size 1: of the department members bob and cid, the second page holds
        // cid, and the Page total counts both.
        List<WechatMember> page = memberService.queryMemberByDepart(null, byDepartment, 2, 1);
        assertEquals("cid", page.get(0).getUserId());
        assertEquals(1, page.size());
        assertEquals(2, ((Page<WechatMember>) page).getTotal());

        WechatMember byTag = new WechatMember();
        byTag.setTagId(tag.getId());
        // The tag members are ann and cid, so page 2 of size 1 is again cid, with a total of 2.
        page = memberService.queryMemberByTag(null, byTag, 2, 1);
        assertEquals("cid", page.get(0).getUserId());
        assertEquals(2, ((Page<WechatMember>) page).getTotal());

        WechatMember ofAccount = new WechatMember();
        ofAccount.setAccountId(accountId);
        // With ann, bob and cid inserted in that order, page 2 holds bob; the detail query joins
        // the additional-info row, giving its mobile and id.
        page = memberService.queryMemberDetail(null, ofAccount, 2, 1);
        assertEquals("bob", page.get(0).getUserId());
        assertEquals("mobile of bob", page.get(0).getMobile());
        assertNotNull(page.get(0).getAdditionalInfoId());
        assertEquals(3, ((Page<WechatMember>) page).getTotal());
    }

    /**
     * Builds a view-type menu; children are built with a null appId.
     */
    private WechatMenu menu(Long appId, String name) {
        WechatMenu menu = new WechatMenu();
        menu.setWechatAccountId(appId);
        menu.setName(name);
        menu.setType("view");
        return menu;
    }

    @Test
    public void menusAreAddedUpdatedQueriedAndDeleted() {
        WechatEnterpriseApp app = new WechatEnterpriseApp();
        app.setAccountId(account("corp-menus").getAccountId());
        // The app row gives menus their wechatAccountId, and its account's appId, corp-menus, ends
        // up in the generated OAuth url.
        app.setAgentId("1000002");
        appMapper.insertSelective(app);
        Long appId = app.getId();

        WechatMenu parent = menu(appId, "Service");
        parent.setChildMenus(Arrays.asList(menu(null, "Contracts"), menu(null, "Payments")));
        // The new parent with two children is stored unpublished as N, and both children point at
        // the parent's id.
        assertTrue(menuService.addMenu(null, parent).isSuccess());
        WechatMenu saved = menuMapper.selectByPrimaryKey(parent.getId());
        assertEquals("N", saved.getIsPublished());
        WechatMenu childFilter = new WechatMenu();
        childFilter.setParentMenuId(parent.getId());
        assertEquals(2, menuMapper.select(childFilter).size());

        // Setting redirectUri, scope and state makes the update build the url from the account's
        // appId, the encoded redirect, response_type code, the scope and the state.
        parent.setRedirectUri("http://localhost:8080/hls/contracts");
        parent.setScope("snsapi_base");
        parent.setState(1);
        // The child list is replaced, so the query below finds only Invoices under Service.
        parent.setChildMenus(Collections.singletonList(menu(null, "Invoices")));
        assertTrue(menuService.updateMenu(null, Collections.singletonList(parent)).isSuccess());
        assertEquals("https://open.weixin.qq.com/connect/oauth2/authorize?appid=corp-menus"
                        + "&redirect_uri=http%3A%2F%2Flocalhost%3A8080%2Fhls%2Fcontracts"
                        + "&response_type=code&scope=snsapi_base&state=1#wechat_redirect",
                menuMapper.selectByPrimaryKey(parent.getId()).getUrl());

        // The query returns top-level menus as rows, each with its childMenus filled.
        ResponseData query = menuService.queryMenu(null, menu(appId, null));
        assertTrue(query.isSuccess());
        assertEquals(1, query.getRows().size());
        WechatMenu queried = (WechatMenu) query.getRows().get(0);
        assertEquals("Service", queried.getName());
        assertEquals(1, queried.getChildMenus().size());
        assertEquals("Invoices", queried.getChildMenus().get(0).getName());

        // Deleting the parent also removes its child, leaving no menu for the app.
        assertTrue(menuService.deleteMenu(null, parent).isSuccess());
        WechatMenu ofApp = new WechatMenu();
        ofApp.setWechatAccountId(appId);
        assertTrue(menuMapper.select(ofApp).isEmpty());

        // A second delete of the same menu reports target menu not found.
        assertEquals("target menu not found.", menuService.deleteMenu(null, parent).getMessage());
        // An unknown app id fails validation on add.
        assertEquals("request data validate error.", menuService.addMenu(null, menu(-1L, "x")).getMessage());
        // Pointing the app at a missing account makes the query fail the same validation, so the
        // account behind the app is checked as well.
        app.setAccountId(-1L);
        appMapper.updateByPrimaryKeySelective(app);
        assertEquals("request data validate error.", menuService.queryMenu(null, menu(appId, null)).getMessage());
    }
}

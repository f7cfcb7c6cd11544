/*
 * Rebuilds the stored copy of one WeChat account's data from the WeChat servers. synchronizeData
 * loads the account and clears its members, member additional info and tags. It then runs the
 * enterprise (Cp) path or the subscription/service (Mp) path, chosen by account type. The Cp path
 * also replaces departments, member–department links and each enterprise app's department and
 * member links: it fetches first with the corp secret, then once per app with that app's secret.
 * The Mp path pages through all follower openids and stores each follower with its tag links. Both
 * paths report failure through a ResponseData whose success flag stays false, and synchronizeData
 * then marks the transaction rollback-only so the cleared rows are restored.
 */
package hls.support.core.wechat.service.impl;

import com.zennomex.hap.core.IRequest;
import com.zennomex.hap.system.dto.ResponseData;
import com.zennomex.hap.system.service.impl.BaseServiceImpl;

import hls.support.core.wechat.dto.EnterpriseAppDepartment;
import hls.support.core.wechat.dto.EnterpriseAppMember;
import hls.support.core.wechat.dto.MemberAdditionalInfo;
import hls.support.core.wechat.dto.WechatAccount;
import hls.support.core.wechat.dto.WechatDepartment;
import hls.support.core.wechat.dto.WechatEnterpriseApp;
import hls.support.core.wechat.dto.WechatMember;
import hls.support.core.wechat.dto.WechatMemberDepartment;
import hls.support.core.wechat.dto.WechatMemberTag;
import hls.support.core.wechat.dto.WechatTag;
import hls.support.core.wechat.mapper.AppDepartmentMapper;
import hls.support.core.wechat.mapper.AppMemberMapper;
import hls.support.core.wechat.mapper.WechatAccountMapper;
import hls.support.core.wechat.mapper.WechatDepartmentMapper;
import hls.support.core.wechat.mapper.WechatEnterpriseAppMapper;
import hls.support.core.wechat.mapper.WechatMemberAdditionalInfoMapper;
import hls.support.core.wechat.mapper.WechatMemberDepartmentMapper;
import hls.support.core.wechat.mapper.WechatMemberMapper;
import hls.support.core.wechat.mapper.WechatMemberTagMapper;
import hls.support.core.wechat.mapper.WechatTagMapper;
import hls.support.core.wechat.service.IWechatAccountService;

import java.util.ArrayList;
import java.util.List;

import me.chanjar.weixin.common.exception.WxErrorException;
import me.chanjar.weixin.cp.api.impl.WxCpServiceImpl;
import me.chanjar.weixin.cp.bean.WxCpDepart;
import me.chanjar.weixin.cp.bean.WxCpTag;
import me.chanjar.weixin.cp.bean.WxCpUser;
import me.chanjar.weixin.cp.config.WxCpInMemoryConfigStorage;
import me.chanjar.weixin.mp.api.WxMpInMemoryConfigStorage;
import me.chanjar.weixin.mp.api.WxMpService;
import me.chanjar.weixin.mp.api.impl.WxMpServiceImpl;
import me.chanjar.weixin.mp.bean.result.WxMpUser;
import me.chanjar.weixin.mp.bean.result.WxMpUserList;
import me.chanjar.weixin.mp.bean.tag.WxUserTag;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * WechatAccount的Service接口对应的具体实现类.
 * <p/>
 * <p>
 * 提供的服务包括：
 * 1.同步相关账号的微信数据
 * </p>
 * <p/>
 * <p>
 * 该类继承{@link BaseServiceImpl},所以具备了对WechatAccount进行CRUD的基本操作服务.
 * </p>
 * <p/>
 * <p>
 * 备注：
 * <ul>
 * <li>注意事务控制的传播属性</li>
 * </ul>
 * </p>
 *
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class WechatAccountServiceImpl extends BaseServiceImpl<WechatAccount> implements IWechatAccountService {

    private static Logger logger = LoggerFactory.getLogger(WechatAccountServiceImpl.class);

    @Autowired
    private WechatAccountMapper wechatAccountMapper;

    @Autowired
    private WechatDepartmentMapper wechatDepartmentMapper;

    @Autowired
    private WechatTagMapper wechatTagMapper;

    @Autowired
    private WechatMemberMapper wechatMemberMapper;

    @Autowired
    private WechatMemberDepartmentMapper wechatMemberDepartmentMapper;

    @Autowired
    private WechatMemberTagMapper wechatMemberTagMapper;

    /**
     * Extra per-member fields keyed by memberId; its rows are deleted before their member in
     * clearCommonData, and both sync paths write one right after inserting the member.
     */
    @Autowired
    private WechatMemberAdditionalInfoMapper memberAdditionalInfoMapper;

    /**
     * Enterprise apps belonging to an account, each with its own secret; the Cp path switches to
     * each app's secret in turn at its end.
     */
    @Autowired
    private WechatEnterpriseAppMapper enterpriseAppMapper;

    /**
     * Link rows from an app's id to a stored department's surrogate id, rebuilt per app in the Cp
     * path.
     */
    @Autowired
    private AppDepartmentMapper appDepartmentMapper;

    /**
     * Link rows from an app's id to a member's id, rebuilt per app in the Cp path and checked for
     * duplicates before each insert.
     */
    @Autowired
    private AppMemberMapper appMemberMapper;

    /**
     * Optional proxy port from configProperties; when it is null, neither sync path sets a proxy
     * port on its client config.
     */
    @Value("#{configProperties['http.proxy.port']}")
    private Integer proxyPort;

    /**
     * Optional proxy host from configProperties; when it is null, neither sync path sets a proxy
     * host on its client config.
     */
    @Value("#{configProperties['http.proxy.host']}")
    private String proxyHost;

    /**
     * Returns the stored account for the id, or null when the id is null or no row matches; both
     * cases are only logged, and synchronizeData turns null into a not-found failure.
     */
    private WechatAccount validateParam(final Long accountId) {
        if (accountId != null) {
            WechatAccount account = wechatAccountMapper.selectByPrimaryKey(accountId);
            if (account != null) {
                return account;
            }
            logger.error("could not found target wechat account");
        }
        logger.error("accountId is null.");
        return null;
    }

    /**
     * 清理账号下的标签以及用户数据
     *
     * @param accountId 待清理数据的accountId
     */
    private void clearCommonData(final Long accountId) {

        // 用户数据和用户标签下的所有数据
        WechatMember m = new WechatMember();
        m.setAccountId(accountId);
        // Selects by example, filtering on accountId only, to get every member of the account.
        List<WechatMember> wechatMembers = wechatMemberMapper.select(m);
        if (CollectionUtils.isNotEmpty(wechatMembers)) {
            for (WechatMember member : wechatMembers) {

                // 清除附加信息标字段
                MemberAdditionalInfo memberAdditionalInfo = new MemberAdditionalInfo();
                // The additional info is removed using the member's id while that id is still at
                // hand, before the member row goes.
                memberAdditionalInfo.setMemberId(member.getMemberId());
                memberAdditionalInfoMapper.delete(memberAdditionalInfo);

                wechatMemberMapper.delete(member);
            }
        }

        // 标签数据
        WechatTag wt = new WechatTag();
        wt.setAccountId(accountId);
        List<WechatTag> wts = wechatTagMapper.select(wt);
        if (CollectionUtils.isNotEmpty(wts)) {
            for (WechatTag wechatTag : wts) {

                // 用户与标签关联表数据
                WechatMemberTag wmt = new WechatMemberTag();
                // Member–tag links reference the stored tag's surrogate id (getId), not WeChat's
                // tagId, so they are deleted tag by tag before the tags themselves.
                wmt.setTagId(wechatTag.getId());
                wechatMemberTagMapper.delete(wmt);
            }
        }
        // Removes every tag of the account in one call; departments and member–department links
        // are left for the Cp path to clear.
        wechatTagMapper.delete(wt);
    }

    /**
     * 将企业内部号的相关信息同步至业务数据表中
     *
     * @param account 待同步数据的账号
     * @return 同步结果数据
     */
    private ResponseData synchronizeCpData(final WechatAccount account) {
        // Starts as a failure; only the last step sets success, so every early return reports
        // failure with its message.
        ResponseData responseData = new ResponseData(false);
        // 针对当前公众号的所有企业应用的数据
        WechatEnterpriseApp wa = new WechatEnterpriseApp();
        wa.setAccountId(account.getAccountId());
        // The account's apps are read up front and used only at the end, to refetch data under
        // each app's own secret.
        List<WechatEnterpriseApp> enterpriseApps = enterpriseAppMapper.select(wa);
        // 用于后续查询用户数据,虽然后续会再次对此进行进行赋值,这里是为了查询用户数据以及部门树
        WxCpInMemoryConfigStorage config = new WxCpInMemoryConfigStorage();
        // The corp-level secret drives the first phase (departments, tags and their members); the
        // app loop later overwrites the secret on this same config object.
        config.setCorpId(account.getAppId());
        config.setCorpSecret(account.getSecret());

        // Because one config object serves the whole call, these proxy settings also apply to the
        // per-app requests.
        if (proxyHost != null) {
            config.setHttpProxyHost(proxyHost);
        }
        if (proxyPort != null) {
            config.setHttpProxyPort(proxyPort);
        }

        WxCpServiceImpl wxCpService = new WxCpServiceImpl();
        wxCpService.setWxCpConfigStorage(config);
        List<WxCpDepart> departList;
        List<WxCpTag> tagList;
        try {
            // Both lists are fetched before anything is deleted, so a server error here returns
            // early with the stored departments untouched.
            departList = wxCpService.getDepartmentService().listAll();
            tagList = wxCpService.getTagService().listAll();
        } catch (WxErrorException e) {
            logger.error("fetch department or tag list from wechat server failed:", e);
            responseData.setMessage("fetch department or tag list from wechat server failed");
            return responseData;
        }

        // 清空公众号下所有部门与用户的关联表数据及部门数据
        WechatDepartment wd = new WechatDepartment();
        wd.setAccountId(account.getAccountId());
        // Member–department links are deleted per stored department through its surrogate id; the
        // account's departments are then deleted in one call.
        List<WechatDepartment> wds = wechatDepartmentMapper.select(wd);
        if (CollectionUtils.isNotEmpty(wds)) {
            for (WechatDepartment wechatDepartment : wds) {

                // 部门下与用户的关联表数据
                WechatMemberDepartment wmd = new WechatMemberDepartment();
                wmd.setDepartmentId(wechatDepartment.getId());
                wechatMemberDepartmentMapper.delete(wmd);
            }
        }
        wechatDepartmentMapper.delete(wd);

        // 更新部门数据
        List<WechatDepartment> wechatDepartments = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(departList)) {
            for (WxCpDepart depart : departList) {
                WechatDepartment department = new WechatDepartment();
                department.setAccountId(account.getAccountId());
                department.setDepartmentId(depart.getId());
                department.setDepartmentName(depart.getName());
                department.setParentId(depart.getParentId());
                department.setDepartmentOrder(depart.getOrder());
                // The inserted department is kept in wechatDepartments; the member–department link
                // later reads getId() from this same object.
                wechatDepartmentMapper.insertSelective(department);
                wechatDepartments.add(department);
            }
        }
        // 根据部门Id,更新成员信息
        if (CollectionUtils.isNotEmpty(wechatDepartments)) {
            for (WechatDepartment department : wechatDepartments) {
                List<WxCpUser> users;
                try {
                    // fetchChild is false, so each call lists only this department's direct
                    // members, and a member in several departments comes back once per department.
                    users = wxCpService.getUserService().listByDepartment(department.getDepartmentId(), false, 0);
                } catch (WxErrorException e) {
                    logger.error("fetch users data which based on departmentId from wechat server failed: ", e);
                    responseData.setMessage("fetch users data which based on departmentId from wechat server failed.");
                    return responseData;
                }

                if (CollectionUtils.isNotEmpty(users)) {
                    for (WxCpUser user : users) {
                        WechatMember wechatMember = new WechatMember();
                        wechatMember.setUserId(user.getUserId());
                        wechatMember.setAccountId(account.getAccountId());
                        WechatMember member = new WechatMember();
                        // The lookup by userId and accountId decides whether to insert or reuse.
                        // clearCommonData emptied the account's members, so the first department
                        // that lists a user inserts it and later ones reuse it. Example: user u1
                        // in departments 2 and 5 gives one member row and two member–department
                        // links.
                        List<WechatMember> members = wechatMemberMapper.select(wechatMember);
                        if (CollectionUtils.isEmpty(members)) {
                            // BeanUtils copies the WeChat user's properties onto the member by
                            // matching names; member.getMemberId() read after the insert keys the
                            // additional info row and the department link.
                            BeanUtils.copyProperties(user, member);
                            member.setAccountId(account.getAccountId());
                            wechatMemberMapper.insertSelective(member);

                            // 用户的附加信息字段
                            MemberAdditionalInfo memberAdditionalInfo = new MemberAdditionalInfo();
                            BeanUtils.copyProperties(user, memberAdditionalInfo);
                            memberAdditionalInfo.setMemberId(member.getMemberId());
                            memberAdditionalInfoMapper.insertSelective(memberAdditionalInfo);
                        } else {
                            // More than one row for one userId in the account aborts the whole
                            // sync as a failure, which leads synchronizeData to roll back.
                            if (members.size() > 1) {
                                logger.warn("duplicate user_id data in table wechat_member!");
                                responseData.setMessage("duplicate user_id data in table wechat_member!");
                                return responseData;
                            } else {
                                member = members.get(0);
                            }
                        }
                        WechatMemberDepartment memberDepartment = new WechatMemberDepartment();
                        memberDepartment.setDepartmentId(department.getId());
                        memberDepartment.setMemberId(member.getMemberId());
                        wechatMemberDepartmentMapper.insertSelective(memberDepartment);
                    }
                }
            }
        }

        // 更新企业标签数据
        List<WechatTag> wechatTags = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(tagList)) {
            for (WxCpTag tag : tagList) {
                WechatTag wechatTag = new WechatTag();
                wechatTag.setAccountId(account.getAccountId());
                wechatTag.setTagName(tag.getName());
                // tagId holds WeChat's tag id, while link tables reference the stored row's
                // getId().
                wechatTag.setTagId(tag.getId());
                wechatTagMapper.insertSelective(wechatTag);
                wechatTags.add(wechatTag);
            }
        }
        // 根据标签Id,更新用户信息
        if (CollectionUtils.isNotEmpty(wechatTags)) {
            for (WechatTag wechatTag : wechatTags) {
                List<WxCpUser> users;
                try {
                    // The corp secret is still active here, so tag members are listed with the
                    // same credentials as the department phase.
                    users = wxCpService.getTagService().listUsersByTagId(wechatTag.getTagId());
                } catch (WxErrorException e) {
                    logger.error("fetch users data which based on tagId failed: ", e);
                    responseData.setMessage("fetch users data which based on tagId failed.");
                    return responseData;
                }

                if (CollectionUtils.isNotEmpty(users)) {
                    for (WxCpUser user : users) {
                        WechatMember member = new WechatMember();
                        member.setUserId(user.getUserId());
                        member.setAccountId(account.getAccountId());
                        List<WechatMember> members = wechatMemberMapper.select(member);
                        // Users not stored as members during the department phase are skipped, so
                        // the tag phase never creates a member, only links.
                        if (!CollectionUtils.isEmpty(members)) {
                            if (members.size() > 1) {
                                logger.warn("duplicate user_id data in table wechat_member!");
                                responseData.setMessage("duplicate user_id data in table wechat_member!");
                                return responseData;
                            } else {
                                WechatMemberTag memberTag = new WechatMemberTag();
                                // The same filter is queried again; the row it returns is the
                                // single match already found above.
                                member = wechatMemberMapper.select(member).get(0);
                                memberTag.setTagId(wechatTag.getId());
                                memberTag.setMemberId(member.getMemberId());
                                wechatMemberTagMapper.insertSelective(memberTag);
                            }
                        }
                    }
                }
            }
        }

        if (CollectionUtils.isNotEmpty(enterpriseApps)) {
            for (WechatEnterpriseApp app : enterpriseApps) {
                // 变更token参数
                config.setCorpSecret(app.getSecret());
                config.expireAccessToken();
                wxCpService.setWxCpConfigStorage(config);

                // 根据应用Id,更新应用用户与部门信息

                // 当前应用下所有用户
                EnterpriseAppMember am = new EnterpriseAppMember();
                am.setAppId(app.getId());
                // Existing links for this app are cleared just before refetching; if a later fetch
                // fails, the rollback in synchronizeData restores them.
                appMemberMapper.delete(am);
                // 当前应用下所有部门
                EnterpriseAppDepartment ad = new EnterpriseAppDepartment();
                ad.setAppId(app.getId());
                appDepartmentMapper.delete(ad);

                List<WxCpDepart> departs;
                try {
                    departs = wxCpService.getDepartmentService().listAll();
                } catch (WxErrorException e) {
                    logger.error("fetch department data by current account's apps failed, the error app's agentId is " + app.getAgentId(), e);
                    responseData.setMessage("fetch department data by current account's apps failed, the error app's agentId is " + app.getAgentId());
                    return responseData;
                }

                if (CollectionUtils.isNotEmpty(departs)) {
                    for (WxCpDepart depart : departs) {
                        WechatDepartment department = new WechatDepartment();
                        department.setAccountId(account.getAccountId());
                        department.setDepartmentId(depart.getId());

                        // Departments returned for the app are matched to rows stored in the first
                        // phase by account and WeChat department id; unmatched departments get no
                        // link and are skipped.
                        List<WechatDepartment> wechatDepartmentList = wechatDepartmentMapper.select(department);
                        if (!CollectionUtils.isEmpty(wechatDepartmentList)) {
                            if (wechatDepartmentList.size() > 1) {
                                logger.warn("duplicate account_id & department_id data in table wechat_department!");
                                responseData.setMessage("duplicate account_id & department_id data in table wechat_department!");
                                return responseData;
                            } else {
                                WechatDepartment wechatDepartment = wechatDepartmentList.get(0);
                                EnterpriseAppDepartment appDepartment = new EnterpriseAppDepartment();
                                appDepartment.setAppId(app.getId());
                                appDepartment.setDepartmentId(wechatDepartment.getId());
                                appDepartmentMapper.insertSelective(appDepartment);

                                List<WxCpUser> users;
                                try {
                                    // fetchChild is true here, so sub-department members are
                                    // included and the same user can arrive under several of the
                                    // app's departments.
                                    users = wxCpService.getUserService().listSimpleByDepartment(depart.getId(), true, 0);
                                } catch (WxErrorException e) {
                                    logger.error("fetch users data by current app's department failed, the error app's agentId is {} ", app.getAgentId(), e);
                                    responseData.setMessage("fetch users data by current app's department failed, the error app's agentId is " + app.getAgentId());
                                    return responseData;
                                }

                                if (CollectionUtils.isNotEmpty(users)) {
                                    for (WxCpUser user : users) {
                                        WechatMember wechatMember = new WechatMember();
                                        wechatMember.setUserId(user.getUserId());
                                        wechatMember.setAccountId(account.getAccountId());
                                        List<WechatMember> members = wechatMemberMapper.select(wechatMember);
                                        if (!CollectionUtils.isEmpty(members)) {
                                            if (members.size() > 1) {
                                                logger.warn("duplicate user_id data in table wechat_member!");
                                                responseData.setMessage("duplicate user_id data in table wechat_member!");
                                                return responseData;
                                            } else {
                                                WechatMember member = members.get(0);
                                                EnterpriseAppMember appMember = new EnterpriseAppMember();
                                                appMember.setMemberId(member.getMemberId());
                                                appMember.setAppId(app.getId());
                                                // Checks for an existing app–member pair before
                                                // inserting, so a user listed under department 1 and
                                                // again under its child department 3 gets one link,
                                                // not two.
                                                if (CollectionUtils.isEmpty(appMemberMapper.select(appMember))) {
                                                    appMemberMapper.insertSelective(appMember);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when no step returned early, after every app has been processed.
        responseData.setSuccess(true);
        return responseData;
    }

    /**
     * 将服务号或者订阅号的相关信息同步至业务数据表中
     *
     * @param account 待同步数据的账号
     * @return 同步结果实体
     */
    private ResponseData synchronizeMpData(final WechatAccount account) {
        // Starts as a failure; success is set only once all tags and followers are stored.
        ResponseData responseData = new ResponseData(false);
        WxMpInMemoryConfigStorage config = new WxMpInMemoryConfigStorage();
        config.setAppId(account.getAppId());
        config.setSecret(account.getSecret());
        // 代理服务器主机地址
        if (proxyHost != null) {
            config.setHttpProxyHost(proxyHost);
        }
        // 代理服务器端口
        if (proxyPort != null) {
            config.setHttpProxyPort(proxyPort);
        }
        WxMpService wxMpService = new WxMpServiceImpl();
        wxMpService.setWxMpConfigStorage(config);

        List<WxUserTag> tagList;
        WxMpUserList userList;
        try {
            // Tags and the first page of follower openids are fetched before any insert; a null
            // next openid requests the list from its beginning.
            tagList = wxMpService.getUserTagService().tagGet();
            userList = wxMpService.getUserService().userList(null);
            // 关注者列表分页返回，按 next_openid 取完其余各页
            for (WxMpUserList page = userList; page.getCount() > 0 && userList.getOpenids().size() < userList.getTotal(); ) {
                page = wxMpService.getUserService().userList(page.getNextOpenid());
                userList.getOpenids().addAll(page.getOpenids());
            }
        } catch (WxErrorException e) {
            logger.error("fetch tag or user list from wechat server failed: ", e);
            responseData.setMessage("fetch tag or user list from wechat server failed");
            return responseData;
        }

        // 设置标签到业务表中
        for (WxUserTag tag : tagList) {
            WechatTag wechatTag = new WechatTag();
            wechatTag.setAccountId(account.getAccountId());
            wechatTag.setTagName(tag.getName());
            wechatTag.setTagId(String.valueOf(tag.getId()));
            wechatTagMapper.insertSelective(wechatTag);
        }
        // 针对openid请求用户详细信息
        List<String> openIds = userList.getOpenids();

        if (CollectionUtils.isNotEmpty(openIds)) {
            for (String openId : openIds) {
                WxMpUser user;
                try {
                    // One request per openid; a single failure aborts the sync, and the rollback
                    // discards everything inserted so far.
                    user = wxMpService.getUserService().userInfo(openId);
                } catch (WxErrorException e) {
                    logger.error("fetch user info by openid failed,", e);
                    responseData.setMessage("fetch user info by openid failed.");
                    return responseData;
                }

                // Followers are inserted directly, with no duplicate lookup as in the Cp path.
                WechatMember member = new WechatMember();
                MemberAdditionalInfo additionalInfo = new MemberAdditionalInfo();
                member.setOpenId(user.getOpenId());
                // Gender holds the numeric sex id as text.
                member.setGender(String.valueOf(user.getSexId()));
                member.setAccountId(account.getAccountId());
                member.setName(user.getNickname());
                member.setAvatar(user.getHeadImgUrl());
                wechatMemberMapper.insertSelective(member);

                // 用户附加信息
                BeanUtils.copyProperties(user, additionalInfo);
                // BeanUtils copies by matching property names, so the groupId value is set by hand
                // onto the differently named groupid.
                additionalInfo.setGroupid(user.getGroupId());
                additionalInfo.setMemberId(member.getMemberId());
                memberAdditionalInfoMapper.insertSelective(additionalInfo);

                // 设置用户与标签的关联到业务表中
                Long[] tagIds = user.getTagIds();
                // Each WeChat tag id is matched, in string form, to this account's stored tag; ids
                // with no stored tag are skipped, and the link uses the first matching row's
                // surrogate id.
                for (Long tagId : tagIds) {
                    WechatTag wechatTag = new WechatTag();
                    wechatTag.setTagId(String.valueOf(tagId));
                    wechatTag.setAccountId(account.getAccountId());
                    List<WechatTag> tags = wechatTagMapper.select(wechatTag);
                    if (CollectionUtils.isNotEmpty(tags)) {
                        WechatMemberTag memberTag = new WechatMemberTag();
                        memberTag.setMemberId(member.getMemberId());
                        memberTag.setTagId(tags.get(0).getId());
                        wechatMemberTagMapper.insertSelective(memberTag);
                    }
                }
            }
        }
        // Reached only when the tag fetch, paging and every user lookup succeeded.
        responseData.setSuccess(true);
        return responseData;
    }

    @Override
    public ResponseData synchronizeData(final IRequest requestContext, final Long accountId) {
        // Stays a failure and gets the not-found message when validateParam returns null.
        ResponseData responseData = new ResponseData(false);
        WechatAccount account = validateParam(accountId);
        if (account != null) {
            // 清空账号下的标签以及用户数据
            clearCommonData(accountId);
            // Clearing runs before the type check, so an unknown type also reaches the rollback
            // below, which restores the cleared rows.
            int accountType = account.getAccountType();

            // 企业号
            if (accountType == WechatAccount.CORP) {
                responseData = synchronizeCpData(account);
            }
            // 订阅号或者服务号
            else if (accountType == WechatAccount.SUBS || accountType == WechatAccount.SERV) {
                responseData = synchronizeMpData(account);
            } else {
                // Any type other than CORP, SUBS or SERV leaves success false with this message.
                logger.error("account type is incorrect");
                responseData.setMessage("account type is incorrect");
            }
            // 同步失败时回滚，保留清空前的数据
            if (!responseData.isSuccess()) {
                // Rollback is requested without throwing, so the caller still gets the
                // ResponseData and its message; currentTransactionStatus needs the active
                // transaction that the class-level @Transactional opens for this public method.
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            }
            return responseData;
        }
        responseData.setMessage("target weixin account can not be found");
        return responseData;
    }
}

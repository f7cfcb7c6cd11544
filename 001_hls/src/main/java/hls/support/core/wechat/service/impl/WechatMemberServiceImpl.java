/*
 * Manages WeChat members of stored WeChat accounts, keeping the WeChat platform and the local
 * member tables in step. The query methods page mapper results. Add, update and delete load the
 * member's account, build a fresh WeChat client from its app id and secret, and call the WeChat
 * API first; member and additional-info rows are written only after that call succeeds.
 * batchUpdateMember sends each row to one of those three methods by its __status, and
 * batchUpdateUserTag tags or untags several members on WeChat before inserting or deleting local
 * member-tag rows.
 */
package hls.support.core.wechat.service.impl;

import com.github.pagehelper.PageHelper;
import com.zennomex.hap.core.IRequest;
import com.zennomex.hap.system.dto.ResponseData;
import com.zennomex.hap.system.service.impl.BaseServiceImpl;

import hls.support.core.wechat.dto.MemberAdditionalInfo;
import hls.support.core.wechat.dto.WechatAccount;
import hls.support.core.wechat.dto.WechatMember;
import hls.support.core.wechat.dto.WechatMemberTag;
import hls.support.core.wechat.dto.WechatTag;
import hls.support.core.wechat.formbean.UserTag;
import hls.support.core.wechat.mapper.WechatAccountMapper;
import hls.support.core.wechat.mapper.WechatMemberAdditionalInfoMapper;
import hls.support.core.wechat.mapper.WechatMemberMapper;
import hls.support.core.wechat.mapper.WechatMemberTagMapper;
import hls.support.core.wechat.mapper.WechatTagMapper;
import hls.support.core.wechat.service.IWechatMemberService;

import java.util.List;

import me.chanjar.weixin.common.exception.WxErrorException;
import me.chanjar.weixin.cp.api.WxCpService;
import me.chanjar.weixin.cp.api.impl.WxCpServiceImpl;
import me.chanjar.weixin.cp.bean.WxCpUser;
import me.chanjar.weixin.cp.config.WxCpInMemoryConfigStorage;
import me.chanjar.weixin.mp.api.WxMpInMemoryConfigStorage;
import me.chanjar.weixin.mp.api.WxMpService;
import me.chanjar.weixin.mp.api.impl.WxMpServiceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Rolls back on any exception that escapes, checked ones included. A method that returns false or
 * an unsuccessful ResponseData throws nothing, so rows written before that return are not rolled
 * back by it.
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class WechatMemberServiceImpl extends BaseServiceImpl<WechatMember> implements IWechatMemberService {

	private static Logger logger = LoggerFactory.getLogger(WechatMemberServiceImpl.class);
	
	@Autowired
	private WechatMemberMapper wechatMemberMapper;
	
	@Autowired
	private WechatAccountMapper wechatAccountMapper;
	
	@Autowired
	private WechatMemberAdditionalInfoMapper wechatMemberAdditionalInfoMapper;
	
	@Autowired
	private WechatTagMapper wechatTagMapper;
	
	@Autowired
	private WechatMemberTagMapper wechatMemberTagMapper;

	@Override
	public List<WechatMember> queryMemberByDepart(IRequest iRequest, WechatMember wechatMember, int page, int pageSize) {
		// PageHelper applies the page only to the next query run on this thread, so startPage must
		// stay directly before the mapper call; the same holds in the two query methods below.
		PageHelper.startPage(page, pageSize);
		
		return wechatMemberMapper.queryMemberByDepart(wechatMember);
	}

	@Override
	public List<WechatMember> queryMemberByTag(IRequest iRequest, WechatMember wechatMember, int page, int pageSize) {
		PageHelper.startPage(page, pageSize);
		
		return wechatMemberMapper.queryMemberByTag(wechatMember);
	}

	@Override
	public List<WechatMember> queryMemberDetail(IRequest requestContext, WechatMember wechatMember, int page,
			int pageSize) {
		PageHelper.startPage(page, pageSize);
		
		return wechatMemberMapper.queryMemberDetail(wechatMember);
	}

	@Override
	public boolean batchUpdateMember(IRequest requestCtx, List<WechatMember> dto) {
		for(WechatMember member:dto) {
			// Stops at the first row whose operation returns false; rows handled before it are
			// already on WeChat and in the tables. String.valueOf turns a null __status into
			// "null", which falls to the warning branch, so that row is skipped and the loop goes
			// on.
			switch (String.valueOf(member.get__status())) {
			case "add":
				if(!((IWechatMemberService) self()).addMember(requestCtx, member)) {
					return false;
				}
				break;
			case "update":
				if(!((IWechatMemberService) self()).updateMember(requestCtx, member)) {
					return false;
				}
				break;
			case "delete":
				if(!((IWechatMemberService) self()).deleteMember(requestCtx, member)) {
					return false;
				}
				break;
			default:
				logger.warn("__status is not set properly when batch update wechat member.");
				break;
			}
		}
		
		return true;
	}

	@Override
	public boolean addMember(IRequest requestCtx, WechatMember member) {
		// Precondition shared by add, update and delete: accountId must be set and its account row
		// must exist, otherwise false is returned before any WeChat call.
		if(member.getAccountId()==null) {
			logger.error("accountId is null when add a wechat tag!");
			return false;
		}
		WechatAccount account = wechatAccountMapper.selectByPrimaryKey(member.getAccountId());
		if(account == null) {
			logger.error("target wechat account can not be found!");
			return false;
		}
		Integer accountType = account.getAccountType();
		String appid = account.getAppId(), secret = account.getSecret();
		// Only CORP accounts can add members; any other type falls through to the invalid-type
		// error at the end.
		if(accountType.equals(WechatAccount.CORP)) {
			// Each call builds its own client, using the account's app id as corp id, so no client
			// state is shared between members or calls.
			WxCpService wxCpService = new WxCpServiceImpl();
			WxCpInMemoryConfigStorage config = new WxCpInMemoryConfigStorage();
			config.setCorpSecret(secret);
			config.setCorpId(appid);
			wxCpService.setWxCpConfigStorage(config);
			WxCpUser user = new WxCpUser();
			user.setUserId(member.getUserId());
			user.setName(member.getName());
			// departIds must be a non-null comma list. For example "3,5," splits to ["3","5"],
			// because String.split drops trailing empty strings.
			String departIds[] = member.getDepartIds().split(",");
			Integer[] intIds;
			Integer tmpLen = departIds.length;
			// An empty departIds splits to [""], and this check lowers the length to zero so no
			// department id is parsed.
			if(departIds[tmpLen-1].equals("")) {
			    tmpLen -- ;
			}
			
			intIds = new Integer[tmpLen];
			for(int i = 0; i < tmpLen ; i ++ ) {
				intIds[i] = Integer.valueOf(departIds[i]);
			}
			//departIds 需要手动指定
			user.setDepartIds(intIds);
			user.setEmail(member.getEmail());
			user.setMobile(member.getMobile());
			user.setPosition(member.getPosition());
			user.setTelephone(member.getTelephone());
			user.setEnglishName(member.getEnglishName());
			
			user.setEnable(member.getEnable());
			user.setAvatar(member.getAvatar());
			user.setHideMobile(member.getHideMobile());
			user.setStatus(member.getStatus());
			user.setIsLeader(member.getIsleader());
			// Gender code "1" maps to MALE and "2" to FEMAIL. Anything else, including null (which
			// becomes "null"), only logs a warning and leaves gender unset.
			switch (String.valueOf(member.getGender())) {
			case "1":
				user.setGender(WxCpUser.Gender.MALE);
				break;
			case "2":
				user.setGender(WxCpUser.Gender.FEMAIL);
				break;
			default:
				logger.warn("user's gender code is incorrect");
				break;
			}
			// The WeChat user is created first; if WeChat rejects it, false is returned and no
			// local row is written.
			try {
				wxCpService.getUserService().create(user);
			} catch (WxErrorException e) {
				logger.error("create qiye user failed: ",e);
				return false;
			}
			
			wechatMemberMapper.insertSelective(member);
			
			// The phone, position, name and leader fields are also stored in a separate
			// additional-info row, linked to the member through memberId.
			MemberAdditionalInfo memberAdditionalInfo = new MemberAdditionalInfo();
			
			
			memberAdditionalInfo.setIsleader(member.getIsleader());
			memberAdditionalInfo.setHideMobile(member.getHideMobile());
			memberAdditionalInfo.setMobile(member.getMobile());
			memberAdditionalInfo.setPosition(member.getPosition());
			memberAdditionalInfo.setTelephone(member.getTelephone());
			memberAdditionalInfo.setEnglishName(member.getEnglishName());
			memberAdditionalInfo.setMemberId(member.getMemberId());
			wechatMemberAdditionalInfoMapper.insertSelective(memberAdditionalInfo);
			return true;
			
		}
		logger.error("invalid account type.");
		return false;
	}

	@Override
	public boolean updateMember(IRequest requestCtx, WechatMember member) {
		if(member.getAccountId()==null) {
			logger.error("accountId is null when add a wechat tag!");
			return false;
		}
		WechatAccount account = wechatAccountMapper.selectByPrimaryKey(member.getAccountId());
		if(account == null) {
			logger.error("target wechat account can not be found!");
			return false;
		}
		Integer accountType = account.getAccountType();
		String appid = account.getAppId(), secret = account.getSecret();
		// CORP members are updated through the enterprise user API; SERV and SUBS accounts take
		// the branch below, and any other type is rejected.
		if(accountType.equals(WechatAccount.CORP)) {
			
			WxCpService wxCpService = new WxCpServiceImpl();
			WxCpInMemoryConfigStorage config = new WxCpInMemoryConfigStorage();
			config.setCorpSecret(secret);
			config.setCorpId(appid);
			wxCpService.setWxCpConfigStorage(config);
			WxCpUser user = new WxCpUser();
			user.setUserId(member.getUserId());
			user.setName(member.getName());
			
			// Parses department ids the same way as addMember, so an empty string gives zero ids.
			String[] departIds = member.getDepartIds().split(",");
			Integer[] intIds;
			Integer tmpLen=departIds.length;
			if(departIds[tmpLen-1].equals("")) {
			    tmpLen --;
			}
			intIds = new Integer[tmpLen];
			for(int i=0;i<tmpLen;i++) {
				intIds[i]=Integer.valueOf(departIds[i]);
			}	
			user.setDepartIds(intIds);
		
			// Copies bean properties with matching names and assignable types from member onto
			// user. Gender is set after the copy, so the enum mapping below is what gets sent.
			BeanUtils.copyProperties(member, user);
			switch (String.valueOf(member.getGender())) {
			case "1":
				user.setGender(WxCpUser.Gender.MALE);
				break;
			case "2":
				user.setGender(WxCpUser.Gender.FEMAIL);
				break;
			default:
				logger.warn("user's gender code is incorrect.");
			}
			
			try {
				wxCpService.getUserService().update(user);
			} catch (WxErrorException e) {
				logger.error("update qiye user failed: ",e);
				return false;
			}
			
			// Local rows change only after WeChat accepted the update. The additional-info row is
			// addressed by member.getAdditionalInfoId(), not by memberId.
			wechatMemberMapper.updateByPrimaryKeySelective(member);
			MemberAdditionalInfo memberAdditionalInfo = new MemberAdditionalInfo();
			BeanUtils.copyProperties(member, memberAdditionalInfo);
			memberAdditionalInfo.setId(member.getAdditionalInfoId());
			wechatMemberAdditionalInfoMapper.updateByPrimaryKeySelective(memberAdditionalInfo);
			
		}else if(accountType.equals(WechatAccount.SERV) || accountType.equals(WechatAccount.SUBS)) {
			
			// For SERV and SUBS accounts only the remark is synced, sent to WeChat by the member's
			// openId.
			WxMpService wxMpService = new WxMpServiceImpl();
			WxMpInMemoryConfigStorage config = new WxMpInMemoryConfigStorage();
			config.setSecret(secret);
			config.setAppId(appid);
			wxMpService.setWxMpConfigStorage(config);
			
			try {
				wxMpService.getUserService().userUpdateRemark(member.getOpenId(), member.getRemark());
			} catch (WxErrorException e) {
				logger.error("update user remark failed:",e);
				return false;
			}
			
			// Only the remark and the id are set, so the selective update leaves every other
			// additional-info column as it is.
			MemberAdditionalInfo memberAdditionalInfo = new MemberAdditionalInfo();
		
			memberAdditionalInfo.setRemark(member.getRemark());
			memberAdditionalInfo.setId(member.getAdditionalInfoId());
			wechatMemberAdditionalInfoMapper.updateByPrimaryKeySelective(memberAdditionalInfo);
			
		}else {
			logger.error("invalid account type.");
			return false;
		}
		return true;
	}

	@Override
	public boolean deleteMember(IRequest requestCtx, WechatMember member) {
		if(member.getAccountId()==null) {
			logger.error("accountId is null when add a wechat tag!");
			return false;
		}
		WechatAccount account = wechatAccountMapper.selectByPrimaryKey(member.getAccountId());
		if(account == null) {
			logger.error("target wechat account can not be found!");
			return false;
		}
		Integer accountType = account.getAccountType();
		String appid = account.getAppId(), secret = account.getSecret();
		// Only CORP members can be deleted; other account types return false.
		if(accountType.equals(WechatAccount.CORP)) {
			
			WxCpService wxCpService = new WxCpServiceImpl();
			WxCpInMemoryConfigStorage config = new WxCpInMemoryConfigStorage();
			config.setCorpSecret(secret);
			config.setCorpId(appid);
			wxCpService.setWxCpConfigStorage(config);
			
			try {
				// The API takes an array of user ids, so the single userId is wrapped in a
				// one-element array.
				wxCpService.getUserService().delete(new String[]{member.getUserId()});
			} catch (WxErrorException e) {
				logger.error("delete qiye user failed:",e);
				return false;
			}
			
			// Both local rows are deleted only after the WeChat delete succeeded: the member by
			// its own key and the additional-info row by its id.
			wechatMemberMapper.deleteByPrimaryKey(member);
			
			MemberAdditionalInfo additionalInfo = new MemberAdditionalInfo();
			additionalInfo.setId(member.getAdditionalInfoId());
			wechatMemberAdditionalInfoMapper.deleteByPrimaryKey(additionalInfo);
			
			return true;
			
		}
		logger.error("invalid account type.");
		return false;
	}

	@Override
	public ResponseData batchUpdateUserTag(IRequest requestCtx, UserTag userTag) {
		// Starts as a failure; each early return carries only a message, and success is set only
		// at the very end.
		ResponseData responseData = new ResponseData(false);
		
		WechatAccount account = wechatAccountMapper.selectByPrimaryKey(userTag.getAccountId());
		if(account==null) {
			logger.error("target account can not be found");
			responseData.setMessage("target account can not be found");
			return responseData;
		}
		
		int accountType = account.getAccountType();
		// The empty branch accepts SERV and SUBS accounts; every other type returns the error.
		if(accountType == WechatAccount.SERV || accountType == WechatAccount.SUBS) {
			
		}else {
			logger.error("invalid account type");
			responseData.setMessage("invalid account type");
			return responseData;
		}
		
		String secret = account.getSecret(), appid = account.getAppId();
		
		// userTag.getTagId() is the local tag key, while tag.getTagId() is the id sent to WeChat
		// and is parsed as a long. The tag must exist and belong to the same account.
		WechatTag tag = wechatTagMapper.selectByPrimaryKey(userTag.getTagId());
		if(tag == null || !tag.getAccountId().equals(userTag.getAccountId())) {
			logger.error("tag not belong to the account");
			responseData.setMessage("tag not belong to the account");
			return responseData;
		}
		// memberIds holds local member keys. For example "11,12," gives ["11","12"]; each is
		// looked up and its openId is collected in the same position.
		String[] memberIdList = userTag.getMemberIds().split(",");
		String openIds[];
		Integer tmpLen = memberIdList.length; 
		if(memberIdList[tmpLen-1].equals("")) {
		    tmpLen --;
		}
		openIds = new String[tmpLen];
		for(int i=0;i<tmpLen;i++) {
			Long id=Long.valueOf(memberIdList[i]);
			WechatMember member = wechatMemberMapper.selectByPrimaryKey(id);
			// If any member is missing or belongs to another account, nothing is sent to WeChat
			// and no tag row changes.
			if(member == null || !member.getAccountId().equals(userTag.getAccountId())) {
				logger.error("user not belong to the account");
				responseData.setMessage("user not belong to the account");
				return responseData;
			}
			openIds[i]=member.getOpenId();
		}
		
		WxMpService wxMpService = new WxMpServiceImpl();
		WxMpInMemoryConfigStorage config = new WxMpInMemoryConfigStorage();
		config.setSecret(secret);
		config.setAppId(appid);
		wxMpService.setWxMpConfigStorage(config);
		
		// The operation is chosen by __status. A null value becomes "null" and reaches the default
		// branch.
		switch (String.valueOf(userTag.get__status())) {
		case "add":
			try {
				wxMpService.getUserTagService().batchTagging(Long.parseLong(tag.getTagId()), openIds);
			} catch (WxErrorException e) {
				logger.error("__status not properly set when batch add user tag");
				responseData.setMessage("__status not properly set when batch add user tag");
				return responseData;
			}
			
			// After WeChat tagged every openId, one local member-tag row is inserted for each
			// member, keyed by the local tag key.
			for(String memberId:memberIdList) {
				WechatMemberTag memberTag = new WechatMemberTag();
				memberTag.setTagId(userTag.getTagId());
				memberTag.setMemberId(Long.valueOf(memberId));
				wechatMemberTagMapper.insertSelective(memberTag);
			}
			
			break;
		case "delete":
			try {
				wxMpService.getUserTagService().batchUntagging(Long.parseLong(tag.getTagId()), openIds);
			} catch (WxErrorException e) {
				logger.error("__status not properly set when batch remove user tag");
				responseData.setMessage("__status not properly set when batch remove user tag");
				return responseData;
			}
			
			// Deletes the member-tag rows that match both the local tag key and the member key,
			// mirroring the untagging just done on WeChat.
			for(String memberId:memberIdList) {
				WechatMemberTag memberTag = new WechatMemberTag();
				memberTag.setTagId(userTag.getTagId());
				memberTag.setMemberId(Long.valueOf(memberId));
				wechatMemberTagMapper.delete(memberTag);
			}
			break;

		// Any __status other than add or delete ends here before success is set, after the
		// ownership checks but before any WeChat call.
		default:
			logger.error("invalid account type");
			responseData.setMessage("invalid account type");
			return responseData;
		}
		
		responseData.setSuccess(true);
		return responseData;
	}

}

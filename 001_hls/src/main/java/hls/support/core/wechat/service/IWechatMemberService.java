/*
 * Member service: paged queries by department, by tag or with additional info, single and batch
 * member changes, and batch tag assignment through UserTag.
 */
package hls.support.core.wechat.service;

import com.zennomex.hap.core.IRequest;
import com.zennomex.hap.system.dto.ResponseData;
import com.zennomex.hap.system.service.IBaseService;

import hls.support.core.wechat.dto.WechatMember;
import hls.support.core.wechat.formbean.UserTag;

import java.util.List;

public interface IWechatMemberService extends IBaseService<WechatMember> {

    /**
     * page and pageSize pick one page of the members matching the filter fields.
     */
    List<WechatMember> queryMemberByDepart(IRequest iRequest, WechatMember wechatMember, int page, int pageSize);

    List<WechatMember> queryMemberByTag(IRequest iRequest, WechatMember wechatMember, int page, int pageSize);

    List<WechatMember> queryMemberDetail(IRequest requestContext, WechatMember wechatMember, int page, int pageSize);

    /**
     * Reports through a boolean, unlike batchUpdateUserTag, which returns ResponseData.
     */
    boolean batchUpdateMember(IRequest requestCtx, List<WechatMember> dto);

    boolean addMember(IRequest requestCtx, WechatMember member);

    boolean updateMember(IRequest requestCtx, WechatMember member);

    boolean deleteMember(IRequest requestCtx, WechatMember member);

    ResponseData batchUpdateUserTag(IRequest requestCtx, UserTag userTag);
}

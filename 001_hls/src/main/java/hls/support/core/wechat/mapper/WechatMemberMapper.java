/*
 * Generic mapper for WechatMember plus three list queries that each take a WechatMember as filter,
 * reading transient fields such as departmentId and tagId.
 */
package hls.support.core.wechat.mapper;

import com.zennomex.hap.mybatis.common.Mapper;

import hls.support.core.wechat.dto.WechatMember;

import java.util.List;

public interface WechatMemberMapper extends Mapper<WechatMember> {

    /**
     * 查询部门（departmentId）下的用户
     */
    List<WechatMember> queryMemberByDepart(WechatMember wechatMember);

    /**
     * 查询标签（tagId）下的用户
     */
    List<WechatMember> queryMemberByTag(WechatMember wechatMember);

    /**
     * 查询用户及其附加信息
     */
    List<WechatMember> queryMemberDetail(WechatMember wechatMember);
}

/*
 * Generic mapper for WechatMemberTag rows, with no custom queries.
 */
package hls.support.core.wechat.mapper;

import com.zennomex.hap.mybatis.common.Mapper;

import hls.support.core.wechat.dto.WechatMemberTag;

public interface WechatMemberTagMapper extends Mapper<WechatMemberTag> {
}

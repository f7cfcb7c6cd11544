/*
 * Generic mapper for WechatAccount, used here for selectAll and selectByPrimaryKey.
 */
package hls.support.core.wechat.mapper;

import com.zennomex.hap.mybatis.common.Mapper;

import hls.support.core.wechat.dto.WechatAccount;

public interface WechatAccountMapper extends Mapper<WechatAccount> {
}

/*
 * Generic mapper for WechatMenu plus a query listing one account's menu entries by account id.
 */
package hls.support.core.wechat.mapper;

import com.zennomex.hap.mybatis.common.Mapper;

import hls.support.core.wechat.dto.WechatMenu;

import java.util.List;

public interface WechatMenuMapper extends Mapper<WechatMenu> {

    /**
     * 查询应用（wechatAccountId）的菜单
     */
    List<WechatMenu> selectMenusByAccountId(Long accountId);
}

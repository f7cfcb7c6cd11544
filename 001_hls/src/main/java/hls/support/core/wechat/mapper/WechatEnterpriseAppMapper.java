/*
 * Generic mapper for WechatEnterpriseApp, adding a lookup by wxCode that may return several apps.
 */
package hls.support.core.wechat.mapper;

import com.zennomex.hap.mybatis.common.Mapper;

import hls.support.core.wechat.dto.WechatEnterpriseApp;

import java.util.List;

public interface WechatEnterpriseAppMapper extends Mapper<WechatEnterpriseApp> {

    /**
     * 根据 wxCode 查询应用
     */
    List<WechatEnterpriseApp> queryInfoByCode(String wxCode);
}

/*
 * Base service for WechatAccount plus a synchronization call; SysCustMasterDataServiceImpl calls
 * it once per account with a null request context.
 */
package hls.support.core.wechat.service;

import com.zennomex.hap.core.IRequest;
import com.zennomex.hap.system.dto.ResponseData;
import com.zennomex.hap.system.service.IBaseService;

import hls.support.core.wechat.dto.WechatAccount;

public interface IWechatAccountService extends IBaseService<WechatAccount> {

    /**
     * 同步账号的微信数据
     */
    ResponseData synchronizeData(IRequest requestContext, Long accountId);
}

/*
 * Walks the stored WeChat accounts and asks the account service to synchronize each one in turn. A
 * failed account is logged and the loop moves on, so one failure does not stop the rest. The
 * method returns nothing and reports no overall result to its caller.
 */
package hls.support.core.sys.service.impl;

import com.zennomex.hap.system.dto.ResponseData;

import hls.support.core.sys.service.ISysCustMasterDataService;
import hls.support.core.wechat.dto.WechatAccount;
import hls.support.core.wechat.mapper.WechatAccountMapper;
import hls.support.core.wechat.service.IWechatAccountService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 客户主数据同步：同步每个微信账号的数据
 */
@Service
public class SysCustMasterDataServiceImpl implements ISysCustMasterDataService {

    private static final Logger logger = LoggerFactory.getLogger(SysCustMasterDataServiceImpl.class);

    @Autowired
    private WechatAccountMapper wechatAccountMapper;

    @Autowired
    private IWechatAccountService wechatAccountService;

    @Override
    public void SynCustMasterData() {
        for (WechatAccount account : wechatAccountMapper.selectAll()) {
            // No request context exists in this batch run, so synchronizeData receives null for
            // it.
            ResponseData responseData = wechatAccountService.synchronizeData(null, account.getAccountId());
            // Failure is read from the returned ResponseData, not from an exception.
            if (!responseData.isSuccess()) {
                logger.error("synchronize wechat account " + account.getAccountId() + " failed: " + responseData.getMessage());
            }
        }
    }
}

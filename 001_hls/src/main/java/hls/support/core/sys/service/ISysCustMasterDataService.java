/*
 * Contract for a single call that synchronizes customer master data.
 */
package hls.support.core.sys.service;

/**
 * 客户主数据同步
 */
public interface ISysCustMasterDataService {

    void SynCustMasterData();
}

/*
 * Scheduled Quartz job whose every run hands off entirely to the injected service's customer
 * master data sync, passing nothing from the execution context.
 */
package hls.support.core.wechat.job;

import com.zennomex.hap.job.AbstractJob;

import hls.support.core.sys.service.ISysCustMasterDataService;

import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class SyncCustMasterDataJob extends AbstractJob {
    private Logger logger = LoggerFactory.getLogger(SyncCustMasterDataJob.class);

    @Autowired
    private ISysCustMasterDataService sysCustMasterDataService;

    @Override
    public void safeExecute(JobExecutionContext jobExecutionContext) throws Exception {
        // Exceptions from the sync are not caught here and leave safeExecute to AbstractJob.
        sysCustMasterDataService.SynCustMasterData();
    }
}

/*
 * Runs SyncCustMasterDataJob once through the Spring-managed Quartz scheduler. It then checks that
 * the job stored the members of a corp account configured on a WeChatStandIn. A job listener
 * scoped to the job's key reports completion through a latch, so the test thread waits for the
 * scheduler thread before reading the database.
 */
package hls.support.core.wechat.job;

import static org.junit.Assert.*;

import hls.support.core.wechat.dto.WechatAccount;
import hls.support.core.wechat.dto.WechatMember;
import hls.support.core.wechat.mapper.WechatAccountMapper;
import hls.support.core.wechat.mapper.WechatMemberMapper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.impl.matchers.KeyMatcher;
import org.quartz.listeners.JobListenerSupport;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import weixin.standin.WeChatStandIn;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:spring/applicationContext.xml")
public class SyncCustMasterDataJobTest {

    @Autowired
    private Scheduler scheduler;
    @Autowired
    private WechatAccountMapper accountMapper;
    @Autowired
    private WechatMemberMapper memberMapper;

    @Test
    public void scheduledJobSynchronizesTheAccountsMembers() throws Exception {
        WeChatStandIn weChat = WeChatStandIn.start();
        try {
            // The corp gets two users, so the job should store exactly two members for the
            // account.
            weChat.addCorp("corp-job", "corp-secret").user("job-ann", "Ann", 1).user("job-bob", "Bob", 1);
            WechatAccount account = new WechatAccount();
            account.setAppId("corp-job");
            account.setSecret("corp-secret");
            account.setAccountType(WechatAccount.CORP);
            // The account must exist before the job fires; its accountId, read back after
            // insertSelective, is the filter for the final count.
            accountMapper.insertSelective(account);

            JobDetail job = JobBuilder.newJob(SyncCustMasterDataJob.class).withIdentity("syncCustMasterData").build();
            CountDownLatch done = new CountDownLatch(1);
            // A one-slot array lets the anonymous listener hand its exception back, since captured
            // locals must be effectively final.
            JobExecutionException[] failure = new JobExecutionException[1];
            scheduler.getListenerManager().addJobListener(new JobListenerSupport() {
                public String getName() {
                    return "syncCustMasterDataDone";
                }

                public void jobWasExecuted(JobExecutionContext context, JobExecutionException exception) {
                    // The exception is recorded before countDown, so the test thread sees it once
                    // await returns.
                    failure[0] = exception;
                    done.countDown();
                }
            }, KeyMatcher.keyEquals(job.getKey()));
            scheduler.scheduleJob(job, TriggerBuilder.newTrigger().startNow().build());

            // await returns false after 30 seconds without completion, so the test fails here
            // instead of hanging.
            assertTrue(done.await(30, TimeUnit.SECONDS));
            assertNull(failure[0]);
            WechatMember ofAccount = new WechatMember();
            ofAccount.setAccountId(account.getAccountId());
            assertEquals(2, memberMapper.selectCount(ofAccount));
        } finally {
            // Stopped in finally so it is stopped even when an assertion fails.
            weChat.stop();
        }
    }
}

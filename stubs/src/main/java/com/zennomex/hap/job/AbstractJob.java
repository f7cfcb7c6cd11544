/*
 * Stand-in for the HAP web framework (outside code that is not available): only the
 * members that the HLS code calls.
 */
package com.zennomex.hap.job;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * The base of the scheduled jobs: Quartz runs execute, which calls safeExecute.
 */
public abstract class AbstractJob implements Job {

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        try {
            safeExecute(context);
        } catch (Exception e) {
            throw new JobExecutionException(e);
        }
    }

    public abstract void safeExecute(JobExecutionContext context) throws Exception;
}

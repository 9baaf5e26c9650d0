/*
 * Runnable wrapper that logs a line and then calls the static TransferService.handleExpireTask, so
 * the cleanup can be handed to an executor or scheduler.
 */
package com.ys.acs;

import com.ys.acs.web.service.TransferService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClearExpireFileTask implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger(ClearExpireFileTask.class);

    @Override
    public void run() {
        LOG.info("run Clear ExpireFileTask");
        TransferService.handleExpireTask();
    }
}

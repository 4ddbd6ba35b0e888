// Stand-in for the host's LogReportThread: a batch whose run is perform, with its logger.
package com.drarinor.batch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class LogReportThread implements Runnable {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    public abstract void perform();

    @Override
    public void run() {
        perform();
    }
}

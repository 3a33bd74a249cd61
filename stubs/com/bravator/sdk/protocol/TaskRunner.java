// Stand-in for the ad SDK: runs background jobs (downloads).
package com.bravator.sdk.protocol;

import java.util.concurrent.ForkJoinPool;

final class TaskRunner {

    private static final TaskRunner instance = new TaskRunner();

    static TaskRunner getInstance(AdClient client) {
        return instance;
    }

    void submit(Runnable task) {
        ForkJoinPool.commonPool().execute(task);
    }
}

/*
 * Abstracts running a Runnable, leaving the thread and timing to each implementation.
 */
package com.heytap.mspsdk.executor;

public interface TaskExecutor {

    void execute(Runnable r);
}

package com.heytap.mspsdk.interceptor;

/**
 * An implementation either returns its own response or calls chain.proceed to delegate.
 */
public interface Interceptor<REQUEST, RESPONSE> {
    /**
     * @param chain Specifies the task to invoke when the current task to le handled is completed.
     * @return returns the data processed by the current task.
     */
    RESPONSE intercept(InterceptorChain<REQUEST, RESPONSE> chain);
}

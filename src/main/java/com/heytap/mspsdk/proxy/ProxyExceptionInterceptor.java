/*
 * Runs the rest of the chain inside a try block that catches MspProxyException and rethrows it
 * unchanged. Results and all exceptions therefore pass through as if this interceptor were not in
 * the list.
 */
package com.heytap.mspsdk.proxy;

import com.heytap.mspsdk.exception.MspProxyException;
import com.heytap.mspsdk.interceptor.Interceptor;
import com.heytap.mspsdk.interceptor.InterceptorChain;

public class ProxyExceptionInterceptor
        implements Interceptor<InvocationRequest, Object> {

    @Override
    public Object intercept(InterceptorChain<InvocationRequest, Object> chain) {
        InvocationRequest inputRequest = chain.getRequest();
        try {
            return chain.proceed(inputRequest);
        } catch (MspProxyException e) {
            throw e;
        }
    }
}

/*
 * Gives an interceptor its current request and a way to pass a request onward for a response.
 */
package com.heytap.mspsdk.interceptor;

public interface InterceptorChain<REQUEST, RESPONSE> {

    REQUEST getRequest();

    RESPONSE proceed(REQUEST request);
}

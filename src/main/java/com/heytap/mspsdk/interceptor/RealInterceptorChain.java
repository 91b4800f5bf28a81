/*
 * Runs a list of interceptors in order. Each proceed call invokes the interceptor at the current
 * index and hands it a new chain one position further on, so the response unwinds back through
 * every interceptor that called proceed. The time logged for each step includes everything after
 * it in the list.
 */
package com.heytap.mspsdk.interceptor;

import com.heytap.mspsdk.log.MspLog;

import java.util.List;

public class RealInterceptorChain<REQUEST, RESPONSE> implements InterceptorChain<REQUEST, RESPONSE> {

    List<Interceptor<REQUEST, RESPONSE>> interceptors;
    int index;
    private final REQUEST request;

    public RealInterceptorChain(List<Interceptor<REQUEST, RESPONSE>> interceptors, int index,
            REQUEST request) {
        this.interceptors = interceptors;
        this.index = index;
        this.request = request;
    }


    @Override
    public REQUEST getRequest() {
        return request;
    }

    @Override
    public RESPONSE proceed(REQUEST request) {
        //call the next interceptor in the interceptor list
        if (index < 0 || index >= interceptors.size()) {
            throw new IndexOutOfBoundsException("interceptors out bounds");
        }
        long startTime = System.currentTimeMillis();
        Interceptor<REQUEST, RESPONSE> interceptor = interceptors.get(index);
        // The new chain carries the request passed to this call, not the stored one, so an
        // interceptor can replace the request for the ones after it.
        RESPONSE response = interceptor.intercept(
                new RealInterceptorChain<>(interceptors, index + 1, request));
        long endTime = System.currentTimeMillis();
        MspLog.iIgnore("StandardListChain", interceptor.getClass().getSimpleName() + ", " + (endTime - startTime) + "ms");
        return response;
    }
}

package com.heytap.mspsdk.proxy;

import com.heytap.mspsdk.core.HostConfig;
import com.heytap.mspsdk.interceptor.Interceptor;
import com.heytap.mspsdk.interceptor.RealInterceptorChain;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

/**
 * The SDK's start for module calls: every call on the returned module goes through the interceptor
 * chain to the host app's IPC caller, which the caller's resolver finds.
 */
public final class ModuleProxy {

    private ModuleProxy() {
    }

    public static <T> T create(Class<T> moduleInterface, HostConfig config, ModuleResolver resolver) {
        // Built once per proxy and shared by all calls. ProxyExceptionInterceptor stays first, so
        // it runs before ProxyInvocationInterceptor.
        List<Interceptor<InvocationRequest, Object>> interceptors =
                Arrays.asList(new ProxyExceptionInterceptor(), new ProxyInvocationInterceptor(resolver));
        // The proxy uses the interface's own class loader.
        return moduleInterface.cast(Proxy.newProxyInstance(moduleInterface.getClassLoader(), new Class<?>[] {moduleInterface},
                (proxy, method, args) -> {
                    // equals, hashCode and toString on the proxy also reach this handler and go
                    // through the chain.
                    InvocationRequest request = new InvocationRequest(config, moduleInterface, method, args);
                    // Index 0 starts the chain at its first interceptor. A new request and chain
                    // are made for each call.
                    return new RealInterceptorChain<>(interceptors, 0, request).proceed(request);
                }));
    }
}

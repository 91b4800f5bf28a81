package com.heytap.mspsdk.proxy;

import com.heytap.msp.ipc.annotation.IpcMethod;
import com.heytap.msp.ipc.bridge.IpcInvoker;
import com.heytap.msp.ipc.bridge.IpcSyncCaller;
import com.heytap.msp.ipc.bridge.PackageInfo2;
import com.heytap.msp.ipc.common.exception.IPCBridgeException;
import com.heytap.msp.ipc.selector.ItemSelector;
import com.heytap.mspsdk.core.HostConfig;
import com.heytap.mspsdk.interceptor.Interceptor;
import com.heytap.mspsdk.interceptor.RealInterceptorChain;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * The host app's part, for the tests and the start: the IPC caller answers as the host app would,
 * from the package the SDK's selector picks among the installed ones.
 */
class HostApp implements IpcSyncCaller {

    static final String PACKAGE = "com.example.msphost";
    static final List<PackageInfo2> INSTALLED = Arrays.asList(new PackageInfo2("com.example.other"), new PackageInfo2(PACKAGE));

    /** A module of the host app. */
    interface Account {
        @IpcMethod("account/name")
        String name(String id);

        @IpcMethod("account/points")
        long points();

        @IpcMethod("account/initial")
        char initial();

        String unannotated();
    }

    private ItemSelector selector;

    @Override
    public void attach(ItemSelector selector) {
        this.selector = selector;
    }

    /** Only account/name has an answer in the host; the other methods answer null. */
    @Override
    public Object call(String method, Object[] args) throws IPCBridgeException {
        PackageInfo2 host = selector.select(RuntimeEnvironment.getApplication(), INSTALLED);
        if (host == null) {
            throw new IPCBridgeException("no installed package answers " + method);
        }
        return method.equals("account/name") ? "user " + args[0] + " (answered by " + host + ")" : null;
    }

    /** Runs the SDK's chain on one call of the named method; the resolver knows the Account module only. */
    static Object run(String hostPackage, IpcInvoker invoker, Object target, String name, Object... args) {
        Method method = null;
        for (Method m : Account.class.getMethods()) {
            if (m.getName().equals(name)) {
                method = m;
            }
        }
        InvocationRequest request = new InvocationRequest(new HostConfig(hostPackage), target, method, args);
        ModuleResolver resolver = (config, key) -> key.equals(Account.class.getName()) ? invoker : null;
        List<Interceptor<InvocationRequest, Object>> chain = Arrays.asList(new ProxyExceptionInterceptor(), new ProxyInvocationInterceptor(resolver));
        return new RealInterceptorChain<>(chain, 0, request).proceed(request);
    }
}

/*
 * Turns a proxied interface call into an IPC call. It checks that the request targets an interface
 * and that the method carries an IpcMethod annotation, asks the ModuleResolver for an invoker, and
 * dispatches one-way, sync or async according to the invoker's type. The same object is attached
 * to sync and async callers as their package selector, and it picks the available package whose
 * name matches the host config that intercept stored, so select relies on intercept having run
 * first. IPC bridge failures are rethrown as MspProxyException.
 */
package com.heytap.mspsdk.proxy;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.msp.ipc.annotation.IpcMethod;
import com.heytap.msp.ipc.bridge.IpcAsyncCaller;
import com.heytap.msp.ipc.bridge.IpcInvoker;
import com.heytap.msp.ipc.bridge.IpcOneWayCaller;
import com.heytap.msp.ipc.bridge.IpcSyncCaller;
import com.heytap.msp.ipc.bridge.PackageInfo;
import com.heytap.msp.ipc.common.exception.IPCBridgeException;
import com.heytap.msp.ipc.selector.ItemSelector;
import com.heytap.mspsdk.core.HostConfig;
import com.heytap.mspsdk.exception.MspProxyException;
import com.heytap.mspsdk.exception.MspSdkException;
import com.heytap.mspsdk.interceptor.Interceptor;
import com.heytap.mspsdk.interceptor.InterceptorChain;
import com.heytap.mspsdk.log.MspLog;
import com.heytap.mspsdk.util.PrimitiveDefaults;

import java.util.List;

class ProxyInvocationInterceptor implements ItemSelector, Interceptor<InvocationRequest, Object> {
    /**
     * Each intercept call overwrites this field, and select reads whichever value was stored last.
     */
    private HostConfig config;

    private final ModuleResolver resolver;

    public ProxyInvocationInterceptor(ModuleResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public PackageInfo select(Context context, List<PackageInfo> availableList) {
        // When there are no candidates, the result is null rather than a default pick.
        if (availableList == null || availableList.isEmpty()) {
            return null;
        }
        for (PackageInfo p : availableList) {
            // Returns the first package whose name equals the host config's; TextUtils.equals also
            // counts two nulls as equal.
            if (TextUtils.equals(p.getPackageName(), config.getPackageName())) {
                MspLog.iIgnore("PackageReplace", "filter target = " + p);
                return p;
            }
        }
        return null;
    }

    @Override
    public Object intercept(InterceptorChain<InvocationRequest, Object> chain) {
        InvocationRequest request = chain.getRequest();
        this.config = request.hostConfig;
        Class<?> target = null;
        // A target that is not a Class leaves target null and leads to the 2007 error below.
        if (request.target instanceof Class<?>) {
            target = (Class<?>) request.target;
        }
        if (target == null || !target.isInterface()) {
            throw new MspSdkException(2007, "target is not a interface class");
        }
        IpcMethod annotation = request.method.getAnnotation(IpcMethod.class);
        if (annotation == null) {
            throw new MspSdkException(2008, "module method no valid annotation");
        }
        IpcInvoker invoker = resolver.resolve(config, request.getResolveKey());
        try {
            // One-way calls give no result, so null is returned even when the method declares a
            // return type.
            if (invoker instanceof IpcOneWayCaller) {
                ((IpcOneWayCaller) invoker).invokeOneWay(annotation.value(), request.args);
                return null;
            } else {
                Class<?> returnClass = request.method.getReturnType();
                Object rawResult = null;
                // If the invoker is none of the three caller types, rawResult stays null and is
                // treated the same as an empty reply.
                if (invoker instanceof IpcSyncCaller) {
                    IpcSyncCaller syncCaller = (IpcSyncCaller) invoker;
                    syncCaller.attach(this);
                    rawResult = syncCaller.call(annotation.value(), request.args);
                } else if (invoker instanceof IpcAsyncCaller) {
                    IpcAsyncCaller asyncCaller = (IpcAsyncCaller) invoker;
                    asyncCaller.attach(this);
                    rawResult = asyncCaller.call(annotation.value(), request.args);
                }
                // For void methods, any value from the call is discarded.
                if (returnClass == void.class) {
                    return null;
                } else if (returnClass.isPrimitive() && rawResult == null) {
                    // 返回值为空时，使用基本类型默认值
                    Object defaultVal = PrimitiveDefaults.defaultValueFor(returnClass);
                    // When PrimitiveDefaults has no value for the type, the null reply falls
                    // through to the return below.
                    if (defaultVal != null) {
                        return defaultVal;
                    }
                }
                // Non-primitive results come back as returned, possibly null.
                return rawResult;
            }
        } catch (IPCBridgeException e) {
            // IPC 异常全部当成框架异常。
            throw new MspProxyException(e);
        }
    }

}

/*
 * Calls HostApp.Account through ModuleProxy with each kind of IpcInvoker and checks how the proxy
 * handles each. Sync and async callers return their answer, and a one-way caller is sent the call
 * while the proxy returns null. Null answers for primitive returns become zero values, a method
 * without IpcMethod is rejected, and an IPC exception is wrapped.
 */
package com.heytap.mspsdk.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.heytap.msp.ipc.bridge.IpcAsyncCaller;
import com.heytap.msp.ipc.bridge.IpcInvoker;
import com.heytap.msp.ipc.bridge.IpcOneWayCaller;
import com.heytap.msp.ipc.selector.ItemSelector;
import com.heytap.mspsdk.core.HostConfig;
import com.heytap.mspsdk.exception.MspProxyException;
import com.heytap.mspsdk.exception.MspSdkException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProxyInvocationInterceptorTest {

    /** The Account module of the given host through the SDK's start; the resolver knows that module only. */
    private static HostApp.Account account(String hostPackage, IpcInvoker invoker) {
        // The resolver returns the invoker only for the Account interface's class name; any other
        // module key resolves to null.
        return ModuleProxy.create(HostApp.Account.class, new HostConfig(hostPackage),
                (config, key) -> key.equals(HostApp.Account.class.getName()) ? invoker : null);
    }

    @Test
    public void syncCallReturnsTheAnswerOfTheSelectedHostPackage() {
        assertEquals("user 42 (answered by com.example.msphost)", account(HostApp.PACKAGE, new HostApp()).name("42"));
    }

    @Test
    public void asyncCallReturnsTheAnswerOfTheSelectedHostPackage() {
        IpcAsyncCaller async = new IpcAsyncCaller() {
            private ItemSelector selector;

            @Override
            public void attach(ItemSelector selector) {
                this.selector = selector;
            }

            @Override
            public Object call(String method, Object[] args) {
                // The answer includes what the attached selector picks, which shows that the proxy
                // attached a selector for the configured host package before this call.
                return method + " " + args[0] + " by " + selector.select(RuntimeEnvironment.getApplication(), HostApp.INSTALLED);
            }
        };
        assertEquals("account/name 42 by com.example.msphost", account(HostApp.PACKAGE, async).name("42"));
    }

    @Test
    public void oneWayCallIsSentAndReturnsNull() {
        List<String> sent = new ArrayList<>();
        // The proxy ignores the lambda's boolean result. The test only checks that the method name
        // and first argument were recorded once.
        IpcOneWayCaller oneWay = (method, args) -> sent.add(method + " " + args[0]);
        assertNull(account(HostApp.PACKAGE, oneWay).name("42"));
        assertEquals(List.of("account/name 42"), sent);
    }

    @Test
    public void nullPrimitiveResultsGiveTheirDefaults() {
        assertEquals(0L, account(HostApp.PACKAGE, new HostApp()).points());
        assertEquals('\0', account(HostApp.PACKAGE, new HostApp()).initial());
    }

    @Test
    public void rejectsAnUnannotatedMethod() {
        // The test expects MspSdkException code 2008 when the called method has no IpcMethod
        // annotation.
        assertEquals(2008, assertThrows(MspSdkException.class, () -> account(HostApp.PACKAGE, new HostApp()).unannotated()).code);
    }

    @Test
    public void ipcFailureBecomesMspProxyException() {
        // With a host package that is not in HostApp.INSTALLED, the selector finds nothing and
        // HostApp throws IPCBridgeException. The proxy then throws MspProxyException with that
        // exception as its cause.
        MspProxyException e = assertThrows(MspProxyException.class, () -> account("com.example.absent", new HostApp()).name("42"));
        assertEquals("no installed package answers account/name", e.getCause().getMessage());
    }
}

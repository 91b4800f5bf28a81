package com.heytap.mspsdk.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.heytap.msp.ipc.bridge.IpcOneWayCaller;
import com.heytap.mspsdk.exception.MspProxyException;
import com.heytap.mspsdk.exception.MspSdkException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProxyInvocationInterceptorTest {

    @Test
    public void syncCallReturnsTheAnswerOfTheSelectedHostPackage() {
        assertEquals("user 42 (answered by com.example.msphost)",
                HostApp.run(HostApp.PACKAGE, new HostApp(), HostApp.Account.class, "name", "42"));
    }

    @Test
    public void oneWayCallIsSentAndReturnsNull() {
        List<String> sent = new ArrayList<>();
        IpcOneWayCaller oneWay = (method, args) -> sent.add(method + " " + args[0]);
        assertNull(HostApp.run(HostApp.PACKAGE, oneWay, HostApp.Account.class, "name", "42"));
        assertEquals(List.of("account/name 42"), sent);
    }

    @Test
    public void nullPrimitiveResultsGiveTheirDefaults() {
        assertEquals(0L, HostApp.run(HostApp.PACKAGE, new HostApp(), HostApp.Account.class, "points"));
        assertEquals('\0', HostApp.run(HostApp.PACKAGE, new HostApp(), HostApp.Account.class, "initial"));
    }

    @Test
    public void rejectsANonInterfaceTargetAndAnUnannotatedMethod() {
        assertEquals(2007, assertThrows(MspSdkException.class,
                () -> HostApp.run(HostApp.PACKAGE, new HostApp(), String.class, "name", "42")).code);
        assertEquals(2008, assertThrows(MspSdkException.class,
                () -> HostApp.run(HostApp.PACKAGE, new HostApp(), HostApp.Account.class, "unannotated")).code);
    }

    @Test
    public void ipcFailureBecomesMspProxyException() {
        MspProxyException e = assertThrows(MspProxyException.class,
                () -> HostApp.run("com.example.absent", new HostApp(), HostApp.Account.class, "name", "42"));
        assertEquals("no installed package answers account/name", e.getCause().getMessage());
    }
}

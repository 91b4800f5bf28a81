package com.heytap.mspsdk.proxy;

import com.heytap.msp.ipc.annotation.IpcMethod;
import com.heytap.msp.ipc.bridge.IpcSyncCaller;
import com.heytap.msp.ipc.bridge.PackageInfo;
import com.heytap.msp.ipc.common.exception.IPCBridgeException;
import com.heytap.msp.ipc.selector.ItemSelector;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The host app's part, for the tests and the start: the IPC caller answers as the host app would,
 * from the package the SDK's selector picks among the installed ones.
 */
class HostApp implements IpcSyncCaller {

    static final String PACKAGE = "com.example.msphost";
    /**
     * The host package is listed second, so a selector that simply took the first entry would
     * answer with the wrong package.
     */
    static final List<PackageInfo> INSTALLED = Arrays.asList(new PackageInfo("com.example.other"), new PackageInfo(PACKAGE));

    /** A module of the host app. */
    interface Account {
        @IpcMethod("account/name")
        String name(String id);

        @IpcMethod("account/points")
        long points();

        @IpcMethod("account/initial")
        char initial();

        /**
         * Carries no IpcMethod key, so the proxy rejects calls to it.
         */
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
        // attach must run before the first call, or selector is still null here; the package is
        // chosen again on every call.
        PackageInfo host = selector.select(RuntimeEnvironment.getApplication(), INSTALLED);
        // No installed package matched the config's host package; the proxy passes this on as the
        // cause of an MspProxyException.
        if (host == null) {
            throw new IPCBridgeException("no installed package answers " + method);
        }
        return method.equals("account/name") ? "user " + args[0] + " (answered by " + host + ")" : null;
    }
}

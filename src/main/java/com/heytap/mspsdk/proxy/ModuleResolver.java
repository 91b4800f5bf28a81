package com.heytap.mspsdk.proxy;

import com.heytap.msp.ipc.bridge.IpcInvoker;
import com.heytap.mspsdk.core.HostConfig;

/**
 * Finds the IPC caller of a module in the host app; handed in by the SDK's caller.
 */
public interface ModuleResolver {

    /**
     * Returns the IPC caller for the module that key names on config's host.
     */
    IpcInvoker resolve(HostConfig config, String key);
}

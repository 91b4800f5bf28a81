package com.heytap.msp.ipc.bridge;

import com.heytap.msp.ipc.common.exception.IPCBridgeException;

/**
 * Calls a method of the host app without waiting for a result.
 */
public interface IpcOneWayCaller extends IpcInvoker {

    /**
     * No result comes back, but a failure can still throw IPCBridgeException.
     */
    void invokeOneWay(String method, Object[] args) throws IPCBridgeException;
}

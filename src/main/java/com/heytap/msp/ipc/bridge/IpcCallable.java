package com.heytap.msp.ipc.bridge;

import com.heytap.msp.ipc.common.exception.IPCBridgeException;

/**
 * Calls a method of the host app by its name and returns its result.
 */
public interface IpcCallable {

    /**
     * A failed call comes back as the checked IPCBridgeException.
     */
    Object call(String method, Object[] args) throws IPCBridgeException;
}

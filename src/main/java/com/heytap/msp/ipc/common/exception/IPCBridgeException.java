package com.heytap.msp.ipc.common.exception;

/**
 * An IPC call to the host app failed.
 */
public class IPCBridgeException extends Exception {

    /**
     * Carries only a message; no cause is chained.
     */
    public IPCBridgeException(String message) {
        super(message);
    }
}

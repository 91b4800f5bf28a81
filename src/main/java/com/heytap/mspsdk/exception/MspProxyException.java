package com.heytap.mspsdk.exception;

import com.heytap.msp.ipc.common.exception.IPCBridgeException;

/**
 * An IPC failure behind a proxied call, handed to the caller unchecked.
 */
public class MspProxyException extends RuntimeException {

    public MspProxyException(IPCBridgeException cause) {
        // Proxied interface methods can throw this without declaring it, unlike the checked cause.
        super(cause);
    }
}

package com.heytap.msp.ipc.bridge;

/**
 * A caller of one module in the host app; its subtypes say how it calls.
 */
public interface IpcInvoker {
}

package com.heytap.msp.ipc.bridge;

import com.heytap.msp.ipc.selector.ItemSelector;

/**
 * Calls a method of the host app and waits for its result; the attached selector picks the host
 * package among the candidates.
 */
public interface IpcSyncCaller extends IpcInvoker, IpcCallable {

    /**
     * Takes an ItemSelector, as IpcAsyncCaller does.
     */
    void attach(ItemSelector selector);
}

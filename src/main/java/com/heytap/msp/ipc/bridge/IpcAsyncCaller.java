package com.heytap.msp.ipc.bridge;

import com.heytap.msp.ipc.selector.ItemSelector;

/**
 * Calls a method of the host app off the caller's thread; it is called through IpcCallable.
 */
public interface IpcAsyncCaller extends IpcInvoker, IpcCallable {

    /**
     * The selector picks which candidate package receives the calls.
     */
    void attach(ItemSelector selector);
}

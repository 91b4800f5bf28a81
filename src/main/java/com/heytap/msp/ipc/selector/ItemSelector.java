package com.heytap.msp.ipc.selector;

import android.content.Context;

import com.heytap.msp.ipc.bridge.PackageInfo;

import java.util.List;

/**
 * Picks the package an IPC call goes to among the available ones.
 */
public interface ItemSelector {

    /**
     * Given the context and the candidates, returns the package to call.
     */
    PackageInfo select(Context context, List<PackageInfo> availableList);
}

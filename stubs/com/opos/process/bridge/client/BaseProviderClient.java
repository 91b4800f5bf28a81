/*
 * Stand-in for the process bridge's BaseProviderClient, which talks to another app's content provider
 * (that app can't be had): only the data Bundle that goes with its calls.
 */
package com.opos.process.bridge.client;

import android.os.Bundle;

public class BaseProviderClient {

    private final Bundle data = new Bundle();

    public Bundle getData() {
        return data;
    }
}

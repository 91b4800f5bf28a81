/*
 * Stand-in for the process bridge's BaseActivityClient, which talks to another app's activity (that
 * app can't be had): only the data Bundle that goes with its calls.
 */
package com.opos.process.bridge.client;

import android.os.Bundle;

public class BaseActivityClient {

    private final Bundle data = new Bundle();

    public Bundle getData() {
        return data;
    }
}

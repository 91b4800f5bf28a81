/*
 * Stand-in for the vendor ROM's trace service (a device service, which can't be had): it keeps the
 * events handed to it, in order, so that a run can read them back.
 */
package com.oplus.os;

import java.util.ArrayList;
import java.util.List;

public class OplusTraceManager {

    private static final List<String> received = new ArrayList<>();

    public static synchronized void send(String event) {
        received.add(event);
    }

    /** The events received so far. */
    public static synchronized List<String> received() {
        return new ArrayList<>(received);
    }
}

package com.oplus.trace.lifecycle;

import android.content.Context;

import com.oplus.os.OplusTraceManager;
import com.oplus.trace.event.TraceEvent;

/** Hands events to the vendor ROM's trace service, which uploads them itself. */
public class RomSender implements EventSender {

    @Override
    public void send(Context context, TraceEvent event) {
        // Runs on the caller's thread, unlike LegacySender; the context goes unused.
        OplusTraceManager.send(event.toJson());
    }
}

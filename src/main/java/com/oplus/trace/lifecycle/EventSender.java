/*
 * Contract for delivering a TraceEvent using an Android Context.
 */
package com.oplus.trace.lifecycle;

import android.content.Context;

import com.oplus.trace.event.TraceEvent;

public interface EventSender {
    void send(Context context, TraceEvent event);
}

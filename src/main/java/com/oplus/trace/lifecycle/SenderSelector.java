/*
 * Passes each event to a RomSender or LegacySender, chosen by RomChecker on the first send and
 * reused for every later send.
 */
package com.oplus.trace.lifecycle;

import android.content.Context;

import com.oplus.trace.util.RomChecker;
import com.oplus.trace.event.TraceEvent;

public class SenderSelector implements EventSender {
    private EventSender delegate;

    private SenderSelector() {
    }

    public static SenderSelector getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Once a delegate is set, later calls return early, so the Context given on later sends never
     * changes the choice.
     */
    private void chooseDelegate(Context context) {
        if (delegate != null) {
            return;
        }
        delegate = RomChecker.isRom(context) ? new RomSender() : new LegacySender();
    }

    @Override
    public void send(Context context, TraceEvent event) {
        chooseDelegate(context);
        delegate.send(context, event);
    }

    private static class InstanceHolder {
        private static SenderSelector INSTANCE = new SenderSelector();
    }
}

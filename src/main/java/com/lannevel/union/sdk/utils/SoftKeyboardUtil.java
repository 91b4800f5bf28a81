/*
 * Detects the keyboard with a global layout listener on the front activity's decor view. On each
 * layout, check compares the decor height with the visible frame and counts a change from hidden
 * to shown. Start and stop hook and unhook the listener on the main thread. The counters, the
 * shown flag and root are shared with getters on other threads, so they are read and written under
 * the instance's lock.
 */
package com.lannevel.union.sdk.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches, while an ad shows, whether a soft keyboard comes up over the activity in front (a
 * keyboard takes more than a quarter of the window's height). getShowKeyboardNum counts the
 * keyboards since the last start, getShowKeyboardNum2 all of them since the process began.
 */
public final class SoftKeyboardUtil {

    private static final SoftKeyboardUtil INSTANCE = new SoftKeyboardUtil();

    private int showKeyboardNum;
    private int showKeyboardNum2;
    private boolean keyboardShown;
    private View root;
    /**
     * A single listener instance is kept so that stop removes exactly the one that start added.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::check;

    public static SoftKeyboardUtil getInstance() {
        return INSTANCE;
    }

    public synchronized int getShowKeyboardNum() {
        return showKeyboardNum;
    }

    public synchronized int getShowKeyboardNum2() {
        return showKeyboardNum2;
    }

    public void startCheckKeyboardStatus() {
        final Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            // Unhooking any earlier root first leaves at most one listener, even when start runs
            // twice or the front activity has changed.
            stop();
            synchronized (this) {
                showKeyboardNum = 0;
                // Clearing the flag means a keyboard already up when start runs is counted once on
                // the first layout.
                keyboardShown = false;
                root = activity.getWindow().getDecorView();
            }
            root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        });
    }

    public void stopCheckKeyboardStatus() {
        Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(this::stop);
        }
    }

    private synchronized void stop() {
        if (root != null) {
            root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            root = null;
        }
    }

    private synchronized void check() {
        // After stop, root is null and any later call does nothing.
        if (root == null) {
            return;
        }
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        // Example: a 2000 px decor with a 1100 px visible frame gives 900 > 500, so shown; a 100
        // px status-bar gap gives 100 > 500, so not shown.
        boolean shown = root.getHeight() - visible.height() > root.getHeight() / 4;
        // Only the change from hidden to shown counts, so repeated layouts while the keyboard
        // stays up add nothing.
        if (shown && !keyboardShown) {
            showKeyboardNum++;
            showKeyboardNum2++;
        }
        keyboardShown = shown;
    }
}

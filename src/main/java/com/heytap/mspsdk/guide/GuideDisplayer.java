/*
 * Declares one operation that shows a guide given a Context and an untyped Pair.
 */
package com.heytap.mspsdk.guide;

import android.content.Context;
import android.util.Pair;

public interface GuideDisplayer {

    /**
     * 显示引导界面。
     *
     * @param context  上下文对象
     */
    void showGuide(Context context, Pair callback);
}

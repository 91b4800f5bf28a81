package com.lannevel.union.sdk.adapter;

import android.app.Activity;

/** The CSJ SDK's download listener: records the apps its ads download ("tt_download_<pkg>"). */
public final class TtRewardAdListener {

    public TtRewardAdListener(Activity activity) {
        // body: issue 11
    }
}

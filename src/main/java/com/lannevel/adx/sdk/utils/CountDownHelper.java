package com.lannevel.adx.sdk.utils;

import android.os.CountDownTimer;

/** A countdown on the creating thread's looper: onTick every interval, then onFinish, as CountDownTimer. */
public abstract class CountDownHelper extends CountDownTimer {

    /**
     * Both values are in ms. onTick fires about every countDownInterval until millisInFuture has
     * elapsed.
     */
    public CountDownHelper(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}

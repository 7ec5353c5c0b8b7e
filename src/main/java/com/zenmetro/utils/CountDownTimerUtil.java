/*
 * Abstract CountDownTimer that only forwards its arguments; subclasses supply onTick and onFinish.
 */
package com.zenmetro.utils;

import android.os.CountDownTimer;

public abstract class CountDownTimerUtil extends CountDownTimer {
    public CountDownTimerUtil(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}

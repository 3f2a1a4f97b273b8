/*
 * An abstract pass-through to CountDownTimer; subclasses supply onTick and onFinish.
 */
package com.norvania.cinema.tool;

import android.os.CountDownTimer;

public abstract class CountDownTimerUtil extends CountDownTimer {

    public CountDownTimerUtil(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}

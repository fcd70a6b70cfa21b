/*
 * Extends Android's CountDownTimer to write the remaining time into a TextView on each tick, and
 * zeros when it finishes. setTextView must be called before the timer starts, because onTick and
 * onFinish both write to that view.
 */
package com.norrovia.suna.util;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.Locale;

/**
 * Counts down in a TextView as hours, minutes and seconds, such as "01:02:03".
 */
public class CountdownTextTimer extends CountDownTimer {

    private TextView textView;

    public CountdownTextTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Whole seconds are truncated, so 1999 ms left shows "00:00:01".
        textView.setText(format(millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        textView.setText(format(0));
    }

    /**
     * Hours do not wrap. 3723 s gives 1, 62 % 60 = 2 and 3, so "01:02:03"; 90000 s gives
     * "25:00:00".
     */
    public static String format(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}

/*
 * A text button for verification codes. startTimer disables it and counts down once a second. When
 * the countdown finishes, or when cancelTimer is called, the timer field is cleared and initTimer
 * restores the enabled default text. At most one timer runs, because startTimer cancels any
 * earlier one first.
 */
package com.mimefen.baseframework.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 验证码倒计时按钮：startTimer后60秒内不可点击，显示剩余秒数，结束或取消后恢复
 */
public class TimeTextView extends TextView {

    private static final String DEFAULT_TEXT = "获取验证码";
    /**
     * Sixty seconds in milliseconds; both the starting label and the countdown are derived from
     * it.
     */
    private static final long   COUNT_MILLIS = 60 * 1000L;

    private CountDownTimer timer;

    public TimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 恢复初始状态：可点击，显示“获取验证码”
     */
    public void initTimer() {
        setEnabled(true);
        setText(DEFAULT_TEXT);
    }

    /**
     * 开始倒计时，倒计时期间不可点击
     */
    public void startTimer() {
        // Cancels a running countdown first, so a second tap never leaves two timers writing to
        // the text.
        cancelTimer();
        setEnabled(false);
        // Set at once, so the label changes before the first onTick arrives.
        setText(COUNT_MILLIS / 1000 + "s后重发");
        timer = new CountDownTimer(COUNT_MILLIS, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so 59.4 s left shows 60s.
                setText((millisUntilFinished + 999) / 1000 + "s后重发");
            }

            @Override
            public void onFinish() {
                // Cleared before initTimer, so a later cancelTimer finds no timer left to cancel.
                timer = null;
                initTimer();
            }
        };
        timer.start();
    }

    /**
     * 取消倒计时并恢复初始状态
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        initTimer();
    }
}

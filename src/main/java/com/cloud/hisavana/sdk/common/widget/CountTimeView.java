package com.cloud.hisavana.sdk.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cloud.hisavana.sdk.common.util.AdLogUtil;

/**
 * The splash skip button: once attached to the window it counts down from the start time in
 * seconds on the main thread, showing the seconds left, and calls onFinish at zero. A tap calls
 * onClick. cancel stops the count for good.
 */
public class CountTimeView extends TextView {

    private int remainingSeconds;
    private boolean started;
    private boolean cancelled;
    private CountDownTimerListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remainingSeconds--;
            if (remainingSeconds > 0) {
                showRemaining();
                postDelayed(this, 1000);
            } else {
                remainingSeconds = 0;
                showRemaining();
                AdLogUtil.Log().d("ssp_splash", "CountTimeView finish");
                if (null != listener) {
                    listener.onFinish();
                }
            }
        }
    };

    public CountTimeView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x80000000);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onClick();
                }
            }
        });
    }

    /**
     * @param seconds the seconds to count down from
     */
    public void setStartTime(int seconds) {
        remainingSeconds = seconds;
        showRemaining();
    }

    public void setCountDownTimerListener(CountDownTimerListener listener) {
        this.listener = listener;
    }

    /**
     * Stops the count; no onFinish follows.
     */
    public void cancel() {
        cancelled = true;
        removeCallbacks(tick);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The count starts once, when the view is first shown.
        if (started || cancelled) {
            return;
        }
        started = true;
        if (null != listener) {
            listener.onStart();
        }
        postDelayed(tick, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    private void showRemaining() {
        setText("Skip " + remainingSeconds);
    }

    public interface CountDownTimerListener {
        void onStart();

        void onFinish();

        void onClick();
    }
}

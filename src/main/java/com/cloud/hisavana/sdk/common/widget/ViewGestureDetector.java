package com.cloud.hisavana.sdk.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Tells a tap from other touches on an ad view. The touch events are fed in through onTouchEvent;
 * a tap sets the clicked flag, which stays set until the caller clears it.
 */
public class ViewGestureDetector {

    private final GestureDetector detector;
    private boolean clicked;

    public ViewGestureDetector(Context context) {
        // Touch events arrive on the main thread, so the detector's timers run there too.
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                clicked = true;
                return false;
            }
        }, new Handler(Looper.getMainLooper()));
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }
}

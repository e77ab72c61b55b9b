package com.cloud.hisavana.sdk.common.tracking;

import java.io.Serializable;

/**
 * Where a click went down and up on the ad view, and the view's size; -1 marks a point not
 * recorded. Passed in broadcasts as the Serializable extra "pointBean".
 */
public class DownUpPointBean implements Serializable {

    private final float downX;
    private final float downY;
    private final float upX;
    private final float upY;
    private final int viewHeight;
    private final int viewWidth;

    public DownUpPointBean(float downX, float downY, float upX, float upY, int viewHeight, int viewWidth) {
        this.downX = downX;
        this.downY = downY;
        this.upX = upX;
        this.upY = upY;
        this.viewHeight = viewHeight;
        this.viewWidth = viewWidth;
    }

    public float getDownX() {
        return downX;
    }

    public float getDownY() {
        return downY;
    }

    public float getUpX() {
        return upX;
    }

    public float getUpY() {
        return upY;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }
}

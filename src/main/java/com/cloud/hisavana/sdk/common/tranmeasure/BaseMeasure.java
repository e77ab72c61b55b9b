/*
 * Base of the visibility measurers: create picks a subclass from MeasureInfo, and checkVisibility
 * wraps the subclass measurement in shared gates. A view that cannot be drawn, or that has a
 * non-VISIBLE ancestor, yields 0; otherwise the subclass result passes through. Each instance
 * reuses one Rect and records the last visible size in sizeText.
 */
package com.cloud.hisavana.sdk.common.tranmeasure;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseMeasure {

    /**
     * Overwritten by getGlobalVisibleRect on every measurement, so it holds only the latest
     * result.
     */
    protected final Rect visibleRect = new Rect();
    /**
     * visible size as width*height
     */
    protected String sizeText = "";


    protected static BaseMeasure create(MeasureInfo measureInfo) {
        if (measureInfo == null) {
            return null;
        }

        // ratio takes precedence: ratio 0.5 with minArea 100 gives a RatioMeasure, and the result
        // is null when neither is positive.
        if (measureInfo.ratio > 0) {
            return new RatioMeasure();
        } else if (measureInfo.minArea > 0) {
            return new AreaMeasure();
        }
        return null;
    }

    /**
     * measure visibility
     *
     * @param measureInfo measure info
     * @param adView      ad view
     * @return measure flag
     */
    protected abstract int measureVisibility(MeasureInfo measureInfo, View adView);


    protected int checkVisibility(MeasureInfo measureInfo, View adView) {
        if (!isRenderable(adView) || measureInfo == null) {
            return 0;
        }
        int visibility = measureVisibility(measureInfo, adView);
        if (visibility == 0) {
            return 0;
        }
        // double check ancestor is hidden
        if (isAncestorHidden(adView)) {
            visibility = 0;
        }
        return visibility;
    }

    // whether any ancestor is not visible
    private boolean isAncestorHidden(View view) {
        if (view == null || view.getParent() == null) {
            return false;
        }

        View currentView = view;
        // Climbs until a parent is not a ViewGroup; INVISIBLE and GONE both count as hidden.
        while (currentView.getParent() instanceof ViewGroup) {
            ViewGroup currentParent = (ViewGroup) currentView.getParent();

            if (currentParent.getVisibility() != View.VISIBLE) {
                return true;
            }

            currentView = currentParent;
        }

        return false;
    }

    // whether the view can be drawn
    private boolean isRenderable(View view) {
        if (view == null) {
            return false;
        }

        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }

        // Only alpha exactly 0 fails; a faint view still passes.
        if (view.getAlpha() == 0) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && !view.isAttachedToWindow()) {
            return false;
        }

        return view.getRootView() != null;
    }

}

/*
 * Compares an ad view's globally visible pixel count with a minimum from MeasureInfo. It returns 1
 * when the minimum is reached, and 2 on null input, no visible rect, zero view size or too few
 * pixels.
 */
package com.cloud.hisavana.sdk.common.tranmeasure;

import android.view.View;

public class AreaMeasure extends BaseMeasure {

    @Override
    protected int measureVisibility(MeasureInfo measureInfo, View adView) {
        if (adView == null || null == measureInfo) {
            return 2;
        }
        boolean hasVisibleArea = adView.getGlobalVisibleRect(visibleRect);
        if (!hasVisibleArea) {
            return 2;
        }
        // Long math keeps large views from overflowing int; e.g. 100*50 visible pixels against
        // minArea 4000 gives 1.
        long areaHasShow = (long) visibleRect.height() * visibleRect.width();
        long area = (long) adView.getHeight() * adView.getWidth();
        sizeText = visibleRect.width() + "*" + visibleRect.height();
        if (area <= 0) {
            return 2;
        }
        return areaHasShow >= minShown(measureInfo, area) ? 1 : 2;
    }

    /**
     * The shown pixels that count as seen.
     */
    protected double minShown(MeasureInfo measureInfo, long area) {
        return measureInfo.minArea;
    }

}

package com.cloud.hisavana.sdk.common.tranmeasure;

import android.view.View;

/**
 * Reports 1 when the shown part of adView covers at least the ratio of its area, and 2 in every
 * other case, including null input and a zero-sized view.
 */
public class RatioMeasure extends BaseMeasure {

    @Override
    protected int measureVisibility(MeasureInfo measureInfo, View adView) {
        if (adView == null || null == measureInfo) {
            return 2;
        }
        if (!adView.getGlobalVisibleRect(visibleRect)) {
            return 2;
        }
        long areaHasShow = (long) visibleRect.height() * visibleRect.width();
        long area = (long) adView.getHeight() * adView.getWidth();
        sizeText = visibleRect.width() + "*" + visibleRect.height();
        if (area <= 0) {
            return 2;
        }
        // For example, ratio 0.5 on a 100*100 view needs 5000 pixels shown.
        return areaHasShow >= area * measureInfo.ratio ? 1 : 2;
    }

}

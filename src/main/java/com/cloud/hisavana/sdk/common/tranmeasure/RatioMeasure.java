package com.cloud.hisavana.sdk.common.tranmeasure;

/**
 * Like AreaMeasure, but the pixels that must be shown are the ratio of the view's area.
 */
public class RatioMeasure extends AreaMeasure {

    @Override
    protected double minShown(MeasureInfo measureInfo, long area) {
        // For example, ratio 0.5 on a 100*100 view needs 5000 pixels shown.
        return area * measureInfo.ratio;
    }
}

package com.cloud.hisavana.sdk.common.tranmeasure;

/**
 * What counts as seen: at least ratio (0 to 1) of the view's area on screen, or, when ratio is not
 * positive, at least minArea pixels of it. BaseMeasure.create picks the measure from these.
 */
public class MeasureInfo {

    final float ratio;
    final long minArea;

    public MeasureInfo(float ratio, long minArea) {
        this.ratio = ratio;
        this.minArea = minArea;
    }
}

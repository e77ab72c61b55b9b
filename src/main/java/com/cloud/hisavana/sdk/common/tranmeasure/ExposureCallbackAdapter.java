package com.cloud.hisavana.sdk.common.tranmeasure;

import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;

/**
 * An ExposureListener that does nothing; callers override the hook they need.
 */
public class ExposureCallbackAdapter implements ExposureSession.ExposureListener {

    @Override
    public void onImpression(AdsDTO adBean) {
    }
}

package com.cloud.hisavana.sdk.common.widget.galileoab;

import android.content.Context;

/**
 * The hook to the remote A/B test service, which is not part of this build: init only keeps the
 * context that the service would be started with. Nothing else calls into the service here.
 */
public final class GalileoAB {

    private static volatile Context context;

    private GalileoAB() {
    }

    public static void init(Context context) {
        GalileoAB.context = context;
    }
}

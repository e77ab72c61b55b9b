package com.cloud.hisavana.sdk.common.util;

import java.util.UUID;

/**
 * Device and id helpers.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * A new random id on each call, used as a request id.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * The advertising id. This build has no advertising-id service to ask, so the id is always
     * empty.
     */
    public static String getGAId() {
        return "";
    }
}

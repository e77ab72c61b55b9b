package com.cloud.hisavana.sdk.common.http;

import com.cloud.hisavana.sdk.data.bean.response.AdResponseBody;
import com.cloud.hisavana.sdk.data.control.AdxPreferencesHelper;

/**
 * Keeps the ad server's clock: the "ts" of the latest answer is saved in the preferences.
 */
public final class ServicesTimeUtil {

    private ServicesTimeUtil() {
    }

    /**
     * Saves the server time (ms) of the answer. An answer without a time changes nothing.
     */
    public static void saveServicesTime(AdResponseBody response) {
        if (response == null || response.getTs() <= 0) {
            return;
        }
        AdxPreferencesHelper.getInstance().putLong("services_time", response.getTs());
    }
}

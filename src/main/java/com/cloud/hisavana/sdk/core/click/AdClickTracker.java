package com.cloud.hisavana.sdk.core.click;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.cloud.hisavana.sdk.common.util.AdLogUtil;

/**
 * Opens the URL of a click (a landing page, a store link, the AdChoices page) in whatever app
 * handles it.
 */
public class AdClickTracker {

    /**
     * NEW_TASK lets it start from any context, the application's too.
     *
     * @return false when there is no URL or nothing could open it
     */
    public static boolean handleClick(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            AdLogUtil.Log().d("ssp", "AdClickTracker --> url is empty");
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Throwable e) {
            AdLogUtil.Log().e("ssp", "open url error - " + Log.getStackTraceString(e));
            return false;
        }
    }
}

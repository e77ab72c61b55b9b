/*
 * Builds the ad request body from one impression bean and serialises it to JSON with GsonUtil. The
 * code seat and request fields come from the bean, and the app id and test flag from SspAd. The
 * GAID, brand, model, OS version and language come from the device. Screen size and the app's
 * package and version are added only when CoreUtil gives a context. AdxAdCache calls it inside its
 * post-body callback, so the body reflects the bean at send time.
 */
package com.cloud.hisavana.sdk.adx.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.cloud.hisavana.sdk.api.config.SspAd;
import com.cloud.hisavana.sdk.common.gsonutil.GsonUtil;
import com.cloud.hisavana.sdk.common.util.AdLogUtil;
import com.cloud.hisavana.sdk.common.util.DeviceUtil;
import com.cloud.hisavana.sdk.data.bean.request.AdxImpBean;
import com.cloud.hisavana.sdk.data.bean.request.AdxRequestBody;
import com.cloud.hisavana.sdk.data.bean.request.ApplicationDTO;
import com.cloud.hisavana.sdk.data.bean.request.CodeSeatDTO;
import com.cloud.hisavana.sdk.data.bean.request.DeviceDTO;
import com.cloud.hisavana.sdk.data.bean.request.UserDTO;
import com.transsion.core.CoreUtil;

import java.util.Locale;

/**
 * Builds the JSON body of the ad request from one AdxImpBean: the code seat (placement id, ad
 * type, ad count), the request id and default flag, and the app, user and device that ask.
 */
public final class AdxRequestBuilder {

    /**
     * Not meant to be created; buildPostBody is static.
     */
    private AdxRequestBuilder() {
    }

    public static String buildPostBody(AdxImpBean impBean) {
        AdxRequestBody body = new AdxRequestBody();
        body.requestId = impBean.requestId;
        body.applicationId = SspAd.AppId;
        body.testRequest = SspAd.isTestRequest();
        // True for the requests AdxAdCache.loadDefaultAd sends, since it sets the flag first.
        body.defaultAd = impBean.defaultAd;

        CodeSeatDTO codeSeat = new CodeSeatDTO();
        codeSeat.codeSeatId = impBean.pmid;
        codeSeat.codeSeatType = impBean.adt;
        // The splash request sets no count; the server then answers with one ad.
        codeSeat.adCount = impBean.mAdCount;
        codeSeat.adSeatType = impBean.adSeatType;
        body.codeSeat = codeSeat;

        UserDTO user = new UserDTO();
        user.gaid = DeviceUtil.getGAId();
        body.user = user;

        DeviceDTO device = new DeviceDTO();
        device.brand = Build.BRAND;
        device.model = Build.MODEL;
        device.osVersion = Build.VERSION.SDK_INT;
        device.language = Locale.getDefault().getLanguage();
        body.device = device;

        Context context = CoreUtil.getContext();
        // With no context, the body has no application and no screen size, but it is still
        // serialised and returned.
        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            device.screenWidth = metrics.widthPixels;
            device.screenHeight = metrics.heightPixels;

            ApplicationDTO application = new ApplicationDTO();
            application.packageName = context.getPackageName();
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                application.versionName = info.versionName;
                application.versionCode = info.versionCode;
            } catch (Exception e) {
                AdLogUtil.Log().d("ssp_load", "app version unknown: " + Log.getStackTraceString(e));
            }
            body.application = application;
        }
        return GsonUtil.toJson(body);
    }
}

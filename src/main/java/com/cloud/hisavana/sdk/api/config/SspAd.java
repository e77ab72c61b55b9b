/*
 * Holds SDK-wide settings and runs one-time startup. init accepts only the first non-null AdConfig
 * on the main thread, settles the debug flag from the config or device log properties, then starts
 * analytics, logging, heartbeat measurement, optional VUID, GalileoAB and an offline ad request.
 * Optimized measurement is on only when both the server and client flags are set. AdConfigBuilder
 * gathers values and build copies them into an AdConfig that init then reads.
 */
package com.cloud.hisavana.sdk.api.config;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cloud.hisavana.sdk.common.tranmeasure.MeasureSessionManager;
import com.cloud.hisavana.sdk.common.util.AdLogUtil;
import com.cloud.hisavana.sdk.common.util.DeviceUtil;
import com.cloud.hisavana.sdk.common.util.Preconditions;
import com.cloud.hisavana.sdk.common.widget.galileoab.GalileoAB;
import com.cloud.hisavana.sdk.config.AdxServerConfig;
import com.cloud.hisavana.sdk.offline.OffLineManager;
import com.cloud.tmc.vuid.VUID;
import com.transsion.core.CoreUtil;
import com.transsion.ga.AthenaAnalytics;

public final class SspAd {
    /**
     * The server flag starts on and the client flag off, so optimized measurement stays off until
     * the client enables it.
     */
    private static boolean servicesOpenOptimizedMeasure = true;
    private static boolean clientOpenOptimizedMeasure = false;

    public static String AppId;
    /**
     * Null until init succeeds, so isTestRequest and isDebug report false before that.
     */
    private static AdConfig config;

    public static boolean isTestRequest() {
        if (config != null) {
            return config.testRequest;
        }
        return false;
    }

    public static boolean isDebug() {
        if (config != null) {
            return config.debug;
        }
        return false;
    }
    public static void init(Context context, @NonNull AdConfig config) {
        // CoreUtil must be set up first, since init reads its context for analytics, measurement
        // and GalileoAB.
        CoreUtil.init(context);
        init(config);
    }

    public static void init(@NonNull AdConfig config) {
        Preconditions.checkIsOnMainThread();
        // Once a config is stored, later calls return at once, so settings cannot be changed by
        // calling init again.
        if(SspAd.config!=null||config==null) return;

        if (!config.debug) {
            // Without debug, network logging follows the AD_NET_LOG log property instead.
            AdLogUtil.NET_LOG.getBuilder().setLogSwitch(
                    Log.isLoggable("AD_NET_LOG", Log.DEBUG)
            );
        }

        if (!config.debug) {
            // Debug is switched on if either log tag is loggable, and the result is written back
            // into the caller's config object.
            config.debug = Log.isLoggable("TA_SDK", Log.DEBUG) || Log.isLoggable("ADSDK", Log.DEBUG);
        }

        SspAd.config = config;

        // Called for its side effect; the returned id is not used here.
        DeviceUtil.getGAId();

        // Analytics gets the final debug flag, so the property check above also affects it.
        AthenaAnalytics.init(CoreUtil.getContext(), "SSP", 2411, SspAd.config.debug, false);
        AthenaAnalytics.setTest(SspAd.config.testRequest);
        AdLogUtil.Log().setLogSwitch(SspAd.config.debug);

        //初始化心跳检测
        try {
            // The cast and setup are inside the try, so any failure is logged and init continues.
            MeasureSessionManager.init((Application) CoreUtil.getContext().getApplicationContext());
        } catch (Exception e) {
            AdLogUtil.Log().d("ssp_measure", Log.getStackTraceString(e));
        }

        //初始化VUID
        try {
            // VUID is set up only when a non-empty vidAppId was given. Its Application comes from
            // setVidAppId, and test mode is used whenever getAppMode is not 0. Failures are
            // logged and do not stop init.
            if (config.vidAppId != null && !config.vidAppId.isEmpty()) {
                new VUID.Builder(config.application)
                        .setTest(AdxServerConfig.getAppMode() != 0)
                        .setAppId(config.vidAppId)
                        .setPackageName(config.vidPackageName)
                        .build();
                VUID.Companion.setUID(config.uid, true);
                VUID.Companion.setCounutryCode(config.countryCode);
            }
        } catch (Exception e) {
            AdLogUtil.Log().e(Log.getStackTraceString(e));
        }
        //初始化GalileoAB 的Context;
        GalileoAB.init(CoreUtil.getContext());
        // 请求离线广告配置: init runs with the app in the foreground; 0 is the plain request type.
        OffLineManager.getInstance().requestOffLineAd(true, 0);
    }

    public static boolean isServicesOpenOptimizedMeasure() {
        return servicesOpenOptimizedMeasure;
    }

    /**
     * Logs the change so measurement switching can be traced.
     */
    public static void setServicesOpenOptimizedMeasure(boolean isOptimized) {
        servicesOpenOptimizedMeasure = isOptimized;
        AdLogUtil.Log().d("ssp_measure", "服务端 "+(isOptimized?" 开启 ":" 关闭 ")+" 新版本心跳检测");
    }

    public static boolean isClientOpenOptimizedMeasure() {
        return clientOpenOptimizedMeasure;
    }

    public static void setClientOpenOptimizedMeasure(boolean isOptimized) {
        clientOpenOptimizedMeasure = isOptimized;
        AdLogUtil.Log().d("ssp_measure", "客户端 "+(isOptimized?" 开启 ":" 关闭 ")+" 新版本心跳检测");
    }
    public static boolean isOptimizedMeasure() {
        // Example: server true, client false gives false; both true gives true.
        return servicesOpenOptimizedMeasure && clientOpenOptimizedMeasure;
    }
    /**
     * Fields are private but read directly by SspAd.init, which Java allows within the same
     * top-level class.
     */
    public static final class AdConfig {
        private boolean debug = false;
        private boolean testRequest = false;
        /**
         * Empty by default, which makes init skip VUID.
         */
        private String vidAppId = "";
        private String vidPackageName = "";
        private Application application;
        private String uid;
        private String countryCode;
        /**
         * Copies each builder value once; later builder changes do not reach this config.
         */
        public AdConfig(AdConfigBuilder builder) {
            this.debug = builder.debug;
            this.testRequest = builder.testRequest;
            this.vidAppId = builder.vidAppId;
            this.vidPackageName = builder.vidPackageName;
            this.application = builder.application;
            this.uid = builder.uid;
            this.countryCode = builder.countryCode;
        }
    }

    public static final class AdConfigBuilder {
        private boolean debug = false;
        private boolean testRequest = false;
        private String vidAppId = "";
        private String vidPackageName = "";
        private Application application;
        private String uid;
        private String countryCode;

        public AdConfigBuilder setDebug(boolean debug) {
            this.debug = debug;
            // Takes effect immediately on CoreUtil and both logs, before build or init runs.
            CoreUtil.setDebug(this.debug);
            AdLogUtil.Log().setLogSwitch(this.debug);
            AdLogUtil.NET_LOG.getBuilder().setLogSwitch(this.debug);
            return this;
        }

        public AdConfigBuilder testRequest(boolean test) {
            this.testRequest = test;
            return this;
        }

        public AdConfigBuilder setVidAppId(Application application, String vidAppId) {
            // The Application and id are set together because VUID needs both.
            this.application = application;
            this.vidAppId = vidAppId;
            return this;
        }

        public AdConfigBuilder setVidPackageName(String vidPackageName) {
            this.vidPackageName = vidPackageName;
            return this;
        }

        public AdConfigBuilder setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public AdConfigBuilder setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public AdConfig build() {
            // Each call yields a new AdConfig, but only the first one passed to init is kept.
            return new AdConfig(this);
        }
    }
}

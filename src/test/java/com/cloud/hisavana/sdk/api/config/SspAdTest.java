package com.cloud.hisavana.sdk.api.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.cloud.hisavana.sdk.common.tranmeasure.ExposureManager;
import com.cloud.hisavana.sdk.common.tranmeasure.ExposureSession;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.cloud.tmc.vuid.VUID;
import com.transsion.core.CoreUtil;
import com.transsion.ga.AthenaAnalytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/**
 * SspAd.init: what it sets up, only once, and only on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class SspAdTest {

    @After
    public void tearDown() throws Exception {
        Field config = SspAd.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, null);
        AthenaAnalytics.setTest(false);
        SspAd.setClientOpenOptimizedMeasure(false);
        ExposureManager.getInstance().clearSessions();
    }

    @Test
    public void initSetsUpOnceOnMainThread() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No network: the offline request that init starts stops at once instead of going out.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final SspAd.AdConfig config = new SspAd.AdConfigBuilder().setDebug(true).testRequest(true)
                .setVidAppId(app, "id").setUid("u1").setCountryCode("NG").build();

        final Throwable[] thrown = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                SspAd.init(app, config);
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        worker.start();
        worker.join();
        assertTrue(thrown[0] instanceof IllegalStateException);
        assertFalse(SspAd.isTestRequest());

        ShadowLog.clear();
        SspAd.init(app, config);
        assertTrue(SspAd.isDebug() && SspAd.isTestRequest() && AthenaAnalytics.isTest());
        assertEquals(app, CoreUtil.getContext());
        assertNotNull(VUID.Companion.getVUID());
        assertEquals("u1", VUID.Companion.getUID());
        assertEquals("NG", VUID.Companion.getCountryCode());
        assertFalse(ShadowLog.getLogsForTag("offline").isEmpty()); // the offline request was started

        // The lifecycle callbacks: with optimized measuring on, stopping the ad's activity pauses its session.
        SspAd.setClientOpenOptimizedMeasure(true);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        View adView = new View(activity.get());
        activity.get().setContentView(adView);
        ExposureSession session = ExposureManager.getInstance().getSession(new AdsDTO());
        session.bindView(adView, null);
        activity.stop();
        assertTrue(session.isPaused());

        SspAd.init(app, new SspAd.AdConfigBuilder().testRequest(false).setVidAppId(app, "other").setUid("u2").build());
        assertTrue(SspAd.isTestRequest() && AthenaAnalytics.isTest());
        assertEquals("u1", VUID.Companion.getUID());
    }
}

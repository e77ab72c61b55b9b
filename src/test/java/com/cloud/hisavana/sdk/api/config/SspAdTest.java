/*
 * Calls SspAd.init three times. From a worker thread it throws IllegalStateException and leaves
 * test mode off. From the test's own thread it turns on debug and test modes, hands the context to
 * CoreUtil and the ids and country to VUID, and logs an offline request. A later call with other
 * values changes none of these.
 */
package com.cloud.hisavana.sdk.api.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cloud.hisavana.sdk.StandInRule;
import com.cloud.tmc.vuid.VUID;
import com.transsion.core.CoreUtil;
import com.transsion.ga.AthenaAnalytics;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * SspAd.init: what it sets up, only once, and only on the main thread (its lifecycle callbacks:
 * MeasureSessionManagerTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SspAdTest {

    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void initSetsUpOnceOnMainThread() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No network: the offline request that init starts stops at once instead of going out.
        StandInRule.networkOff();
        final SspAd.AdConfig config = new SspAd.AdConfigBuilder().setDebug(true).testRequest(true)
                .setVidAppId(app, "id").setUid("u1").setCountryCode("NG").build();

        final Throwable[] thrown = new Throwable[1];
        // thrown carries what the worker caught back to the test, because an exception on another
        // thread would not fail the test by itself.
        Thread worker = new Thread(() -> {
            try {
                SspAd.init(app, config);
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        worker.start();
        // The 5 second cap on join keeps a hung init from blocking the test for good.
        worker.join(5000);
        assertTrue(thrown[0] instanceof IllegalStateException);
        assertFalse(SspAd.isTestRequest());

        // Cleared so that the offline log checked below can only come from this init.
        ShadowLog.clear();
        SspAd.init(app, config);
        assertTrue(SspAd.isDebug() && SspAd.isTestRequest() && AthenaAnalytics.isTest());
        assertEquals(app, CoreUtil.getContext());
        assertNotNull(VUID.Companion.getVUID());
        assertEquals("u1", VUID.Companion.getUID());
        assertEquals("NG", VUID.Companion.getCountryCode());
        assertFalse(ShadowLog.getLogsForTag("offline").isEmpty()); // the offline request was started

        // testRequest(false) and uid u2 would flip both checks below if this init took effect.
        SspAd.init(app, new SspAd.AdConfigBuilder().testRequest(false).setVidAppId(app, "other").setUid("u2").build());
        assertTrue(SspAd.isTestRequest() && AthenaAnalytics.isTest());
        assertEquals("u1", VUID.Companion.getUID());
    }
}

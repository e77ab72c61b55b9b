package com.cloud.hisavana.sdk.common.tranmeasure;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.cloud.hisavana.sdk.StandInRule;
import com.cloud.hisavana.sdk.api.config.SspAd;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The pause and resume rules of MeasureSessionManager, whose lifecycle callbacks SspAd.init sets
 * up, for ads in two activities.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureSessionManagerTest {

    @Rule
    public final StandInRule standIn = new StandInRule();

    /** A session in a started activity, valid and waiting: its view is hidden, so the heartbeat goes on. */
    private static ExposureSession sessionIn(ActivityController<Activity> activity) {
        View adView = new View(activity.get());
        adView.setVisibility(View.INVISIBLE);
        activity.get().setContentView(adView);
        ExposureSession session = ExposureManager.getInstance().getSession(new AdsDTO());
        session.setAdValid(true);
        session.bindView(adView, null);
        return session;
    }

    private static boolean heartbeatPending() throws Exception {
        Monitor monitor = Monitor.getInstance();
        return ((Handler) StandInRule.get(monitor, "handler")).hasCallbacks((Runnable) StandInRule.get(monitor, "heartbeat"));
    }

    @Test
    public void stoppedActivityPausesItsSessionsUntilAllArePaused() throws Exception {
        StandInRule.networkOff(); // init's offline request stops at once
        SspAd.init(RuntimeEnvironment.getApplication(), new SspAd.AdConfigBuilder().build());
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        ExposureSession a = sessionIn(first);
        ExposureSession b = sessionIn(second);

        // Off (the client flag starts off): stopping changes nothing.
        first.stop();
        assertFalse(a.isPaused());
        first.restart();

        SspAd.setServicesOpenOptimizedMeasure(true);
        SspAd.setClientOpenOptimizedMeasure(true);
        first.stop();
        assertTrue(a.isPaused());
        assertFalse(b.isPaused());
        assertTrue(heartbeatPending());
        first.restart();
        assertFalse(a.isPaused());

        // All paused: the heartbeat ends, and each session resumes when its activity starts again.
        first.stop();
        second.stop();
        assertFalse(heartbeatPending());
        second.restart();
        assertFalse(b.isPaused());
        assertTrue(a.isPaused());
        assertTrue(heartbeatPending());
    }
}

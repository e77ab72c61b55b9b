package com.cloud.hisavana.sdk.common.tranmeasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.cloud.hisavana.sdk.api.config.SspAd;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * The pause and resume rules of MeasureSessionManager for ads in two activities.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureSessionManagerTest {

    @Before
    @After
    public void clear() {
        SspAd.setClientOpenOptimizedMeasure(false);
        ExposureManager.getInstance().clearSessions();
        Monitor.getInstance().end();
    }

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
        Field handler = Monitor.class.getDeclaredField("handler");
        Field heartbeat = Monitor.class.getDeclaredField("heartbeat");
        handler.setAccessible(true);
        heartbeat.setAccessible(true);
        return ((Handler) handler.get(Monitor.getInstance())).hasCallbacks((Runnable) heartbeat.get(Monitor.getInstance()));
    }

    @Test
    public void stoppedActivityPausesItsSessionsUntilAllArePaused() throws Exception {
        MeasureSessionManager.init(RuntimeEnvironment.getApplication());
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

        first.stop();
        second.stop();
        assertEquals(0, ExposureManager.getInstance().getSessions().size());
        assertFalse(heartbeatPending());
    }
}

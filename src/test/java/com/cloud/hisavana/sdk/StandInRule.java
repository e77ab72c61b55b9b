/*
 * Gives each test the SDK's static state as a new process would have it. before resets static
 * fields through reflection, points CoreUtil at the application, then starts the AdServerStandIn
 * and publishes its URL in a system property; after stops the server and clears that property and
 * the offline one. The static helpers reach private fields, cut the network, and wait on
 * conditions while driving the main Looper. Events turns listener callbacks into a list of names
 * that tests wait on and count.
 */
package com.cloud.hisavana.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.cloud.hisavana.sdk.adx.AdxSplash;
import com.cloud.hisavana.sdk.adx.base.AdxAdCache;
import com.cloud.hisavana.sdk.api.config.SspAd;
import com.cloud.hisavana.sdk.api.listener.AdListener;
import com.cloud.hisavana.sdk.api.listener.OnSkipListener;
import com.cloud.hisavana.sdk.common.bean.TaNativeInfo;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.tracking.DownUpPointBean;
import com.cloud.hisavana.sdk.common.tranmeasure.ExposureManager;
import com.cloud.hisavana.sdk.common.tranmeasure.Monitor;
import com.cloud.hisavana.sdk.offline.OffLineManager;
import com.cloud.hisavana.sdk.splash.SplashAd;
import com.transsion.core.CoreUtil;
import com.transsion.ga.AthenaAnalytics;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import adserver.AdServerStandIn;

/**
 * Per test: the SDK's process-wide state as a fresh process has it (the classes stay loaded across
 * test classes), CoreUtil on the test's application, and the ad server stand-in at adsdk.server.url.
 */
public class StandInRule extends ExternalResource {

    public final AdServerStandIn server = new AdServerStandIn();
    public String url;

    @Override
    protected void before() throws Throwable {
        // A null config makes the SDK build its configuration again, as it would on first use.
        field(SspAd.class, "config").set(null, null);
        SspAd.setServicesOpenOptimizedMeasure(true);
        SspAd.setClientOpenOptimizedMeasure(false);
        AthenaAnalytics.setTest(false);
        // The singleton lives in a nested holder class, so a new OffLineManager is put in its
        // INSTANCE field to drop counts and materials left by earlier tests.
        field(Class.forName(OffLineManager.class.getName() + "$SingletonHolder"), "INSTANCE").set(null, new OffLineManager());
        field(AdxSplash.SplashCache.class, "splashRequest").set(null, null);
        ((Map<?, ?>) field(AdxAdCache.class, "DEFAULT_ADS").get(null)).clear();
        ExposureManager.getInstance().clearSessions();
        Monitor.getInstance().end();
        SplashAd.allowJump2Ad = true;
        // CoreUtil must hold this test's application before any SDK code asks it for a context.
        CoreUtil.init(RuntimeEnvironment.getApplication());
        url = server.start();
        // The property is set only once the server is listening, so the URL points at a live port.
        System.setProperty("adsdk.server.url", url);
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("adsdk.server.url");
        // Cleared here because tests may set it, and it must not reach the next test.
        System.clearProperty("adsdk.offline.url");
    }

    /**
     * Looks in the class itself and then up its superclasses; at the top of the chain, where the
     * superclass is null, the NoSuchFieldException is thrown to the caller.
     */
    public static Field field(Class<?> type, String name) throws NoSuchFieldException {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            if (type.getSuperclass() == null) {
                throw e;
            }
            return field(type.getSuperclass(), name);
        }
    }

    public static Object get(Object owner, String name) throws Exception {
        // The search starts at the object's runtime class, so a private field declared in a base
        // class is found as well.
        return field(owner.getClass(), name).get(owner);
    }

    public static void networkOff() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network info, the SDK's connectivity checks see the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Runs the main Looper and its clock in 20 ms steps until the condition holds, for about 5 s at most.
     */
    private static boolean poll(Callable<Boolean> condition) throws Exception {
        // 250 steps of 20 ms give about 5 s; each step advances the Looper's clock and also
        // sleeps, so work on pool threads gets real time to finish.
        for (int i = 0; i < 250; i++) {
            if (condition.call()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // One last check after the final step, so a condition that becomes true during it still
        // counts.
        return condition.call();
    }

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        assertTrue("not so within 5 s", poll(condition));
    }

    /**
     * Records an ad's events by name.
     */
    public static class Events extends AdListener implements OnSkipListener {
        /**
         * Keeps order and duplicates, so count can tell one click from two.
         */
        public final List<String> list = new ArrayList<>();
        public List<TaNativeInfo> infos;
        public TaErrorCode error;

        public int count(String event) {
            return Collections.frequency(list, event);
        }

        public void await(String event) throws Exception {
            assertTrue(event + " not in " + list, poll(() -> list.contains(event)));
        }

        @Override
        public void onAdLoaded() {
            list.add("loaded");
        }

        @Override
        public void onAdLoaded(List<TaNativeInfo> adInfos) {
            // Both onAdLoaded forms add "loaded"; only the native form keeps the ad infos.
            infos = adInfos;
            list.add("loaded");
        }

        @Override
        public void onAdShow() {
            list.add("show");
        }

        @Override
        public void onAdClicked(DownUpPointBean pointBean) {
            list.add("click");
        }

        @Override
        public void onAdClosed() {
            list.add("closed");
        }

        @Override
        public void onAdChoiceClick() {
            list.add("adchoice");
        }

        @Override
        public void onError(TaErrorCode adError) {
            error = adError;
            list.add("error");
        }

        @Override
        public void onTimeOut() {
            list.add("timeout");
        }

        @Override
        public void onMediaDownloaded(TaNativeInfo adInfo) {
            list.add("media");
        }

        @Override
        public void onTimeEnd() {
            list.add("timeEnd");
        }

        @Override
        public void onClick() {
            // The skip listener's onClick is recorded as "skip", apart from the ad's "click".
            list.add("skip");
        }
    }
}

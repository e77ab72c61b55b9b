/*
 * Exercises splash loading through TInnerSplashView and SplashAd against the StandInRule server.
 * The splash pool is kept in KeyValueStore under the placement id as a DiskAdBean JSON string.
 * poolIds() decodes that string to ids in pool order, so each step can check what was cached,
 * served or dropped. The first test loads, shows and taps a view in the Activity from setUp and
 * drives timing with the main looper. The second seeds the pool directly through
 * AdxSplash.SplashCache and checks expiry, serving order and the offline case.
 */
package com.cloud.hisavana.sdk.splash;

import static com.cloud.hisavana.sdk.StandInRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cloud.hisavana.sdk.R;
import com.cloud.hisavana.sdk.StandInRule;
import com.cloud.hisavana.sdk.adx.AdxSplash;
import com.cloud.hisavana.sdk.api.adx.innerapi.TInnerSplashView;
import com.cloud.hisavana.sdk.api.view.AAdChoicesView;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.gsonutil.GsonUtil;
import com.cloud.hisavana.sdk.common.widget.CountTimeView;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.cloud.hisavana.sdk.data.bean.response.DiskAdBean;
import com.cloud.hisavana.sdk.data.control.KeyValueStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A splash ad against the ad server stand-in: network load into the splash pool, show, impression,
 * countdown, clicks; and the pool's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    @Rule
    public final StandInRule standIn = new StandInRule();
    private final StandInRule.Events events = new StandInRule.Events();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private List<Integer> poolIds(String placementId) {
        List<Integer> ids = new ArrayList<>();
        // The pool is read fresh on each call, so repeated calls see the latest stored list.
        for (AdsDTO ad : GsonUtil.fromJson(KeyValueStore.getInstance().getString(placementId, null), DiskAdBean.class).getList()) {
            ids.add(ad.getId());
        }
        return ids;
    }

    /**
     * A down event and an up event 50 ms later at the same point make one tap through the touch
     * path instead of performClick.
     */
    private void tap(ImageView view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void loadShowAndClick() throws Exception {
        final TInnerSplashView view = new TInnerSplashView(activity, "splash-1");
        activity.setContentView(view);
        view.setListener(events);
        // The same Events object is the skip listener, so skip events are recorded with the rest.
        view.setSkipListener(events);

        // The pool is empty: the ad comes from the network and is cached.
        view.loadAd();
        waitUntil(() -> events.count("loaded") == 1);
        // The first ad's id is kept so the test can tell later whether the shown ad left the pool.
        final int first = poolIds("splash-1").get(0);
        assertEquals(1, poolIds("splash-1").size());
        assertTrue(view.isReady());

        // The next load is served from the pool; with one ad left, the network refills it.
        view.loadAd();
        waitUntil(() -> events.count("loaded") == 2 && poolIds("splash-1").size() == 2);

        view.show();
        ViewGroup container = (ViewGroup) view.getChildAt(0);
        ImageView adImage = (ImageView) container.getChildAt(0);
        assertNotNull(adImage.getDrawable());
        assertNotNull(container.findViewById(R.id.splash_ad));
        assertTrue(container.getChildAt(2) instanceof AAdChoicesView);
        // Only three children exist until the countdown view is added, after a second.
        assertEquals(3, container.getChildCount());

        // The impression takes the shown (pool) ad out of the pool; the countdown comes after a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, events.count("show"));
        assertEquals(1, poolIds("splash-1").size());
        assertTrue(poolIds("splash-1").get(0) != first);
        // By now the countdown view is the fourth child.
        CountTimeView countTimeView = (CountTimeView) container.getChildAt(3);

        // Five more seconds of looper time run the countdown out, which reports timeEnd once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, events.count("timeEnd"));
        // Clicking the countdown view reports a skip.
        countTimeView.performClick();
        assertEquals(1, events.count("skip"));

        tap(adImage);
        assertEquals(1, events.count("click"));
        // After setAllowSkipOut(false) the same tap reports no click, so the count stays at one.
        view.setAllowSkipOut(false);
        tap(adImage);
        assertEquals(1, events.count("click"));
        // No step of the flow reported an error.
        assertNull(events.error);
    }

    private AdsDTO poolAd(int id, long fillTs) {
        AdsDTO ad = GsonUtil.fromJson("{\"id\":" + id + ",\"codeSeatType\":4,\"cacheTime\":3600000,\"splashCountTime\":5,"
                + "\"nativeObject\":{\"mainImages\":[{\"url\":\"" + standIn.url + "/img/main-" + id + "-180x320.png\"}]}}", AdsDTO.class);
        ad.setFill_ts(fillTs);
        return ad;
    }

    @Test
    public void poolRules() throws Exception {
        long now = System.currentTimeMillis();
        SplashAd ad = new SplashAd(activity, new RelativeLayout(activity), "empty-splash");
        ad.setListener(events);

        // Only expired ads: all are dropped and the network is asked (it has none).
        AdxSplash.SplashCache.cacheSplashList("empty-splash", Arrays.asList(poolAd(1, now - 7200000)), false);
        // The fill time is two hours back while the cacheTime is one hour, so the entry is
        // expired.
        ad.loadAd(false);
        waitUntil(() -> events.error != null);
        assertEquals(TaErrorCode.RESPONSE_AD_IS_EMPTY.getErrorCode(), events.error.getErrorCode());
        // The pool is empty afterwards, so the expired entry was removed, not kept.
        assertEquals(0, poolIds("empty-splash").size());

        // The expired entry is dropped, the first valid one is served; two left: no request.
        events.error = null;
        // Ids 2 and 3 are filled now and so are unexpired.
        AdxSplash.SplashCache.cacheSplashList("empty-splash", Arrays.asList(poolAd(1, now - 7200000), poolAd(2, now), poolAd(3, now)), false);
        ad.loadAd(false);
        waitUntil(() -> events.count("loaded") == 1);
        // Ad 2 was served yet still sits in the pool in front of 3, so serving alone does not
        // remove it.
        assertEquals(Arrays.asList(2, 3), poolIds("empty-splash"));
        assertEquals(2, ad.getAdBean().getId());
        assertNull(events.error);

        // An offline load without offline ads ends in an error.
        ad.setOfflineAd(true);
        ad.loadAd(false);
        // The error is checked right after loadAd without any wait, so it is reported during the
        // call.
        assertEquals(TaErrorCode.NO_OFFLINE_AD.getErrorCode(), events.error.getErrorCode());
    }
}

package com.cloud.hisavana.sdk.loader.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.hisavana.sdk.api.adx.ANative;
import com.cloud.hisavana.sdk.api.adx.TNative;
import com.cloud.hisavana.sdk.api.adx.innerapi.TInnerNative;
import com.cloud.hisavana.sdk.api.listener.AdListener;
import com.cloud.hisavana.sdk.api.listener.TaRequest;
import com.cloud.hisavana.sdk.api.view.MediaView;
import com.cloud.hisavana.sdk.common.bean.TaNativeInfo;
import com.cloud.hisavana.sdk.common.tracking.DownUpPointBean;
import com.cloud.hisavana.sdk.common.tranmeasure.ExposureManager;
import com.cloud.hisavana.sdk.common.widget.TranCircleImageView;
import com.cloud.hisavana.sdk.offline.OffLineManager;
import com.transsion.core.CoreUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adserver.AdServerStandIn;
import adserver.OfflineHandler;

/**
 * Native ads against the ad server stand-in, laid out in an Activity as an app does: load with
 * their images, MediaView, impression, click, AdChoices, media download; and the per-info rules.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {

    private AdServerStandIn server;
    private String serverUrl;
    private Application app;
    private Activity activity;
    private final List<String> events = new ArrayList<>();
    private List<TaNativeInfo> infos;
    private final AdListener listener = new AdListener() {
        @Override
        public void onAdLoaded(List<TaNativeInfo> adInfos) {
            infos = adInfos;
            events.add("loaded");
        }

        @Override
        public void onAdShow() {
            events.add("show");
        }

        @Override
        public void onAdClicked(DownUpPointBean pointBean) {
            events.add("click");
        }

        @Override
        public void onMediaDownloaded(TaNativeInfo adInfo) {
            events.add("media");
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CoreUtil.init(app);
        server = new AdServerStandIn();
        serverUrl = server.start();
        System.setProperty("hisavana.server.url", serverUrl);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("hisavana.server.url");
        System.clearProperty("hisavana.offline.url");
        ExposureManager.getInstance().clearSessions();
    }

    private void await(String event) throws InterruptedException {
        for (int i = 0; i < 250 && !events.contains(event); i++) {
            // The impression heartbeat runs on the main Looper's clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(event + " not in " + events, events.contains(event));
    }

    private List<TaNativeInfo> load(TNative ad, int count) throws InterruptedException {
        events.clear();
        ad.setListener(listener);
        ad.setAdCount(count);
        ad.loadAd();
        await("loaded");
        return infos;
    }

    @Test
    public void native_loadsThreeWithImagesShowsInMediaViewCountsImpressionAndClick() throws Exception {
        TNative ad = new TNative("native-1");
        List<TaNativeInfo> loaded = load(ad, 3);
        assertEquals(3, loaded.size());
        for (TaNativeInfo info : loaded) {
            assertTrue(info.getIconImage().isCached() && info.getImage().isCached());
            assertTrue(ad.isReady(info));
        }
        TaNativeInfo info = loaded.get(0);

        FrameLayout container = new FrameLayout(activity);
        MediaView media = new MediaView(activity);
        media.init(info.getImage().getMime());
        media.setMediaView(info.getImage(), ImageView.ScaleType.CENTER_CROP);
        media.setRadius(8, 8, 8, 8);
        TranCircleImageView image = (TranCircleImageView) media.getChildAt(0);
        assertTrue(media.isAttached());
        assertNotNull(image.getDrawable());
        Field circle = TranCircleImageView.class.getDeclaredField("circle");
        circle.setAccessible(true);
        assertTrue((Boolean) circle.get(image));
        TextView button = new TextView(activity);
        container.addView(media, 600, 314);
        container.addView(button, 200, 60);
        activity.setContentView(container);

        ad.registerViews(container, Collections.<View>singletonList(button), info);
        await("show");
        button.performClick();
        await("click");
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith(serverUrl + "/landing/"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, Collections.frequency(events, "show"));
        assertNotNull(ad.getAdChoicesView(activity, info));

        // ANative: the same loader, reached by request id; the media of an info is fetched again.
        ANative aNative = new ANative("native-a");
        aNative.setAdRequest(new TaRequest.TaRequestBuild().setListener(listener).build());
        events.clear();
        aNative.loadAd("rid-a");
        await("loaded");
        assertEquals("rid-a", infos.get(0).getAdsDTO().getRid());
        aNative.downloadMedia(infos.get(0));
        await("media");
        ad.destroy();
        aNative.destroy();
    }

    @Test
    public void countsClampedInfosJudgedAloneSeatTypeSentOfflineImpressionCounted() throws Exception {
        TInnerNative ad = new TInnerNative("native-2");
        assertFalse(ad.isLoading());
        assertEquals(1, load(ad, 0).get(0).getAdsDTO().getImpBeanRequest().mAdCount);
        ad.setAdSeatType("seat-x");
        List<TaNativeInfo> five = load(ad, 8);
        assertEquals(5, five.size());
        assertEquals(5, five.get(0).getAdsDTO().getImpBeanRequest().mAdCount);
        assertEquals("seat-x", five.get(0).getAdsDTO().getImpBeanRequest().adSeatType);
        assertFalse(ad.isLoading());

        // Expired, image-less and AdChoices-less infos are judged alone.
        five.get(0).getAdsDTO().setFill_ts(0);
        assertFalse(ad.isAdValid(five.get(0)) || ad.isReady(five.get(0)));
        assertTrue(ad.isAdValid(five.get(1)) && ad.isReady(five.get(1)));
        TaNativeInfo noImage = new TaNativeInfo(five.get(2).getAdsDTO());
        assertTrue(ad.isAdValid(noImage));
        assertFalse(ad.isReady(noImage));
        five.get(3).getAdsDTO().setACReady(false);
        assertNull(ad.getAdChoicesView(activity, five.get(3)));
        ad.destroy();

        // Offline, with no network: the cached native ad loads, and its impression counts a show.
        Field instance = Class.forName(OffLineManager.class.getName() + "$SingletonHolder").getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, new OffLineManager());
        System.setProperty("hisavana.offline.url", serverUrl + OfflineHandler.PATH + "?limit=1&count=1");
        final boolean[] done = {false};
        OffLineManager.getInstance().setListener(() -> done[0] = true).requestOffLineAd(true, 1);
        for (int i = 0; i < 250 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertEquals(1, OffLineManager.getInstance().getOfflineAdCounts(1));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TNative offline = new TNative("native-offline");
        offline.setOfflineAd(true);
        TaNativeInfo info = load(offline, 1).get(0);
        assertTrue(info.getAdsDTO().isOffLineAd() && offline.isReady(info));
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container, new FrameLayout.LayoutParams(600, 400));
        offline.registerViews(container, null, info);
        await("show");
        assertEquals(0, OffLineManager.getInstance().getOfflineAdCounts(1));
    }
}

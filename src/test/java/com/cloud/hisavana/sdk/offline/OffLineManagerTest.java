package com.cloud.hisavana.sdk.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cloud.hisavana.sdk.api.adx.TInterstitial;
import com.cloud.hisavana.sdk.api.adx.TNative;
import com.cloud.hisavana.sdk.api.adx.TSplashView;
import com.cloud.hisavana.sdk.api.config.SspAd;
import com.cloud.hisavana.sdk.api.listener.AdListener;
import com.cloud.hisavana.sdk.common.activity.TAdActivity;
import com.cloud.hisavana.sdk.common.bean.TaNativeInfo;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.gsonutil.GsonUtil;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.transsion.core.CoreUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import adserver.AdServerStandIn;
import adserver.OfflineHandler;

/**
 * The offline config from the stand-in: its materials are cached and its ads served by type, in
 * turns, up to the show-count limit; a disabled config or missing materials give no ad.
 */
@RunWith(RobolectricTestRunner.class)
public class OffLineManagerTest {

    private AdServerStandIn server;

    @Before
    public void setUp() throws Exception {
        CoreUtil.init(RuntimeEnvironment.getApplication());
        server = new AdServerStandIn();
        System.setProperty("hisavana.server.url", server.start());
        // The manager is a process-wide singleton: each test starts from a fresh one.
        Field instance = Class.forName(OffLineManager.class.getName() + "$SingletonHolder").getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, new OffLineManager());
        Field config = SspAd.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("hisavana.server.url");
        System.clearProperty("hisavana.offline.url");
    }

    static class Events extends AdListener {
        int loaded, shown, errors;
        TaErrorCode error;
        List<TaNativeInfo> infos;

        @Override
        public void onAdLoaded(List<TaNativeInfo> adInfos) {
            infos = adInfos;
        }

        @Override
        public void onAdLoaded() {
            loaded++;
        }

        @Override
        public void onAdShow() {
            shown++;
        }

        @Override
        public void onError(TaErrorCode adError) {
            errors++;
            error = adError;
        }
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /**
     * @return a flag set when the manager's next offline request has loaded its materials
     */
    private static boolean[] listen() {
        final boolean[] done = {false};
        OffLineManager.getInstance().setListener(new OffLineManager.OffLineLoadListener() {
            @Override
            public void complete() {
                done[0] = true;
            }
        });
        return done;
    }

    /**
     * Fetches the config with the given query and waits until its materials are loaded.
     */
    private void request(String query) throws Exception {
        System.setProperty("hisavana.offline.url", server.getBaseUrl() + OfflineHandler.PATH + query);
        boolean[] done = listen();
        OffLineManager.getInstance().requestOffLineAd(true, 1);
        waitUntil(() -> done[0]);
    }

    /**
     * @return the ad served for the type, or null when none is
     */
    private static AdsDTO serve(int type) {
        final AdsDTO[] ad = {null};
        final boolean[] done = {false};
        OffLineManager.getInstance().getOffLineAd(type, new OffLineManager.OffLineAdCallback() {
            @Override
            public void onAdReady(AdsDTO adsDTO) {
                ad[0] = adsDTO;
                done[0] = true;
            }

            @Override
            public void onNoAd() {
                done[0] = true;
            }
        });
        assertTrue(done[0]);
        return ad[0];
    }

    private static void networkOff() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void initCachesMaterialsAndTheTClassesShowOfflineAdsInTurns() throws Exception {
        // init starts the offline request; the listener hears when its materials are loaded.
        System.setProperty("hisavana.offline.url", server.getBaseUrl() + OfflineHandler.PATH + "?limit=1");
        boolean[] done = listen();
        SspAd.init(RuntimeEnvironment.getApplication(), new SspAd.AdConfigBuilder().build());
        waitUntil(() -> done[0]);

        File config = new File(RuntimeEnvironment.getApplication().getFilesDir(), "offlineAd/off_line_ad.json");
        for (int i = 0; i < 100 && !config.exists(); i++) {
            Thread.sleep(20);
        }
        OffLineData saved = GsonUtil.fromJson(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8), OffLineData.class);
        List<AdsDTO> ads = new ArrayList<>(saved.getNativeAd());
        ads.addAll(saved.getInterstitial());
        ads.addAll(saved.getSplash());
        assertEquals(6, ads.size());
        for (AdsDTO ad : ads) {
            assertFalse(OffLineManager.getInstance().getCacheFilePath(ad.getAdImgUrl()).isEmpty());
            assertFalse(OffLineManager.getInstance().getCacheFilePath(ad.getClickUrl()).isEmpty());
        }
        assertEquals(2, OffLineManager.getInstance().getOfflineAdCounts(1));
        assertEquals(2, OffLineManager.getInstance().getOfflineAdCounts(3));
        assertEquals(2, OffLineManager.getInstance().getOfflineAdCounts(4));

        // No network: each ad is served once (the limit), the two in turns, then none.
        networkOff();
        Application app = RuntimeEnvironment.getApplication();
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Events events = new Events();
            TInterstitial interstitial = new TInterstitial("inter-offline");
            interstitial.setOfflineAd(true);
            interstitial.setListener(events);
            interstitial.loadAd();
            waitUntil(() -> events.loaded + events.errors > 0);
            if (i == 2) {
                assertEquals(TaErrorCode.NO_OFFLINE_AD.getErrorCode(), events.error.getErrorCode());
                break;
            }
            // Offline ads are valid whatever their fill time.
            assertTrue(interstitial.isReady());
            assertEquals(2, interstitial.getFillAdType());
            interstitial.show();
            Intent intent = shadowOf(app).getNextStartedActivity();
            shown.add(((AdsDTO) intent.getSerializableExtra("mAdBean")).getId());
            Robolectric.buildActivity(TAdActivity.class, intent).setup();
            waitUntil(() -> events.shown == 1);
            assertEquals(1 - i, OffLineManager.getInstance().getOfflineAdCounts(3));
        }
        assertEquals(new HashSet<>(Arrays.asList(saved.getInterstitial().get(0).getId(), saved.getInterstitial().get(1).getId())),
                new HashSet<>(shown));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            Events events = new Events();
            TSplashView splash = new TSplashView(activity, "splash-offline");
            activity.setContentView(splash);
            splash.setOfflineAd(true);
            splash.setListener(events);
            splash.loadAd();
            waitUntil(() -> events.loaded + events.errors > 0);
            if (i == 2) {
                assertEquals(TaErrorCode.NO_OFFLINE_AD.getErrorCode(), events.error.getErrorCode());
                break;
            }
            assertEquals(2, splash.getFillAdType());
            splash.show();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals(1, events.shown);
            assertEquals(1 - i, OffLineManager.getInstance().getOfflineAdCounts(4));
            splash.destroy();
        }
        for (int i = 0; i < 3; i++) {
            Events events = new Events();
            TNative nativeAd = new TNative("native-offline");
            nativeAd.setOfflineAd(true);
            nativeAd.setListener(events);
            nativeAd.loadAd();
            waitUntil(() -> events.infos != null || events.errors > 0);
            if (i == 2) {
                assertEquals(TaErrorCode.NO_OFFLINE_AD.getErrorCode(), events.error.getErrorCode());
                break;
            }
            TaNativeInfo info = events.infos.get(0);
            assertTrue(nativeAd.isReady(info));
            ImageView image = new ImageView(activity);
            info.getImage().attachView(image);
            activity.setContentView(image);
            nativeAd.registerViews((ViewGroup) image.getParent(), null, info);
            waitUntil(() -> events.shown == 1);
            assertEquals(1 - i, OffLineManager.getInstance().getOfflineAdCounts(1));
            nativeAd.destroy();
        }
    }

    @Test
    public void adsTakeTurnsUpToTheLimitAndNeedEnableAndMaterials() throws Exception {
        OffLineManager manager = OffLineManager.getInstance();
        request("?interval=0");
        assertEquals(2, manager.getOfflineAdCounts(3));
        request("?interval=0&disabled");
        assertEquals(2, manager.getOfflineAdCounts(3));
        assertNull(serve(3));
        request("?interval=0&missing");
        assertEquals(0, manager.getOfflineAdCounts(3));
        assertNull(serve(3));

        request("?interval=0&limit=2");
        networkOff();
        List<Integer> shown = new ArrayList<>();
        for (AdsDTO ad = serve(3); ad != null && shown.size() < 10; ad = serve(3)) {
            shown.add(ad.getId());
            manager.updateShowCount(ad);
            assertEquals(shown.size() < 3 ? 2 : 4 - shown.size(), manager.getOfflineAdCounts(3));
        }
        // Two ads, each shown twice, in turns; then none is served.
        assertEquals(4, shown.size());
        assertNotEquals(shown.get(0), shown.get(1));
        assertEquals(shown.get(0), shown.get(2));
        assertEquals(shown.get(1), shown.get(3));
        assertEquals(2, manager.getOfflineAdCounts(1));
    }
}

package com.cloud.hisavana.sdk.offline;

import static com.cloud.hisavana.sdk.StandInRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cloud.hisavana.sdk.StandInRule;
import com.cloud.hisavana.sdk.api.adx.TInterstitial;
import com.cloud.hisavana.sdk.api.adx.TNative;
import com.cloud.hisavana.sdk.api.adx.TSplashView;
import com.cloud.hisavana.sdk.api.config.SspAd;
import com.cloud.hisavana.sdk.common.activity.TAdActivity;
import com.cloud.hisavana.sdk.common.bean.TaNativeInfo;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.gsonutil.GsonUtil;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import adserver.OfflineHandler;

/**
 * The offline config from the stand-in: its materials are cached and its ads served by type, in
 * turns, up to the show-count limit; a disabled config or missing materials give no ad.
 */
@RunWith(RobolectricTestRunner.class)
public class OffLineManagerTest {

    @Rule
    public final StandInRule standIn = new StandInRule();

    /**
     * @return a flag set when the manager's next offline request has loaded its materials
     */
    private static boolean[] listen() {
        // A one-element array lets the lambda set the flag, and only the listener registered here
        // can set it.
        final boolean[] done = {false};
        OffLineManager.getInstance().setListener(() -> done[0] = true);
        return done;
    }

    /**
     * Fetches the config with the given query and waits until its materials are loaded.
     */
    private void request(String query) throws Exception {
        System.setProperty("adsdk.offline.url", standIn.url + OfflineHandler.PATH + query);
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
        // Asserted right after the call, so getOffLineAd must answer synchronously, either with an
        // ad or with onNoAd.
        assertTrue(done[0]);
        return ad[0];
    }

    @Test
    public void initCachesMaterialsAndTheTClassesShowOfflineAds() throws Exception {
        // init starts the offline request; the listener hears when its materials are loaded.
        System.setProperty("adsdk.offline.url", standIn.url + OfflineHandler.PATH + "?limit=1");
        // The listener is set before init so that the request init starts reports to it.
        boolean[] done = listen();
        SspAd.init(RuntimeEnvironment.getApplication(), new SspAd.AdConfigBuilder().build());
        waitUntil(() -> done[0]);

        // The config is also saved under the app's files directory, and the file is awaited
        // separately because it may not exist yet when the listener fires.
        File config = new File(RuntimeEnvironment.getApplication().getFilesDir(), "offlineAd/off_line_ad.json");
        waitUntil(config::exists);
        OffLineData saved = GsonUtil.fromJson(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8), OffLineData.class);
        List<AdsDTO> ads = new ArrayList<>(saved.getNativeAd());
        ads.addAll(saved.getInterstitial());
        ads.addAll(saved.getSplash());
        // The native, interstitial and splash lists are merged so that all six ads are checked
        // together.
        assertEquals(6, ads.size());
        for (AdsDTO ad : ads) {
            // Each ad's image URL and click URL both have a local cache path.
            assertFalse(OffLineManager.getInstance().getCacheFilePath(ad.getAdImgUrl()).isEmpty());
            assertFalse(OffLineManager.getInstance().getCacheFilePath(ad.getClickUrl()).isEmpty());
        }
        // Two ads are held for each of the types 1, 3 and 4.
        assertEquals(2, OffLineManager.getInstance().getOfflineAdCounts(1));
        assertEquals(2, OffLineManager.getInstance().getOfflineAdCounts(3));
        assertEquals(2, OffLineManager.getInstance().getOfflineAdCounts(4));

        // No network: each interstitial is served once (the limit), the two in turns, then none.
        StandInRule.networkOff();
        List<Integer> shown = new ArrayList<>();
        // With limit=1 and two interstitials, rounds 0 and 1 each show one ad and round 2 must
        // fail.
        for (int i = 0; i < 3; i++) {
            StandInRule.Events events = new StandInRule.Events();
            TInterstitial interstitial = new TInterstitial("inter-offline");
            interstitial.setOfflineAd(true);
            interstitial.setListener(events);
            interstitial.loadAd();
            // The wait is for any first event, because the last round ends in an error instead of
            // loaded.
            waitUntil(() -> !events.list.isEmpty());
            if (i == 2) {
                assertEquals(TaErrorCode.NO_OFFLINE_AD.getErrorCode(), events.error.getErrorCode());
                break;
            }
            // Offline ads are valid whatever their fill time.
            assertTrue(interstitial.isReady());
            assertEquals(2, interstitial.getFillAdType());
            interstitial.show();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The id of the shown ad is read from the intent's mAdBean extra to record which ad
            // each round got.
            shown.add(((AdsDTO) intent.getSerializableExtra("mAdBean")).getId());
            // Building the screen counts the show, so the count for type 3 falls from 2 to 1 in
            // round 0 and to 0 in round 1.
            Robolectric.buildActivity(TAdActivity.class, intent).setup();
            events.await("show");
            assertEquals(1 - i, OffLineManager.getInstance().getOfflineAdCounts(3));
        }
        // A set comparison: both interstitials were shown, once each, in either order.
        assertEquals(new HashSet<>(Arrays.asList(saved.getInterstitial().get(0).getId(), saved.getInterstitial().get(1).getId())),
                new HashSet<>(shown));

        // A splash and a native ad are served and shown the same way, each show counted.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandInRule.Events events = new StandInRule.Events();
        TSplashView splash = new TSplashView(activity, "splash-offline");
        activity.setContentView(splash);
        splash.setOfflineAd(true);
        splash.setListener(events);
        splash.loadAd();
        events.await("loaded");
        assertEquals(2, splash.getFillAdType());
        splash.show();
        // One second of main-looper time lets the splash report its impression.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, events.count("show"));
        // The splash show takes the type 4 count from 2 to 1.
        assertEquals(1, OffLineManager.getInstance().getOfflineAdCounts(4));

        StandInRule.Events nativeEvents = new StandInRule.Events();
        TNative nativeAd = new TNative("native-offline");
        nativeAd.setOfflineAd(true);
        nativeAd.setListener(nativeEvents);
        nativeAd.loadAd();
        nativeEvents.await("loaded");
        TaNativeInfo info = nativeEvents.infos.get(0);
        assertTrue(nativeAd.isReady(info));
        ImageView image = new ImageView(activity);
        // image.getParent() is the content frame that setContentView put the image in, and
        // registerViews watches that frame.
        info.getImage().attachView(image);
        activity.setContentView(image);
        nativeAd.registerViews((ViewGroup) image.getParent(), null, info);
        nativeEvents.await("show");
        // The native show takes the type 1 count from 2 to 1.
        assertEquals(1, OffLineManager.getInstance().getOfflineAdCounts(1));
    }

    @Test
    public void adsTakeTurnsUpToTheLimitAndNeedEnableAndMaterials() throws Exception {
        OffLineManager manager = OffLineManager.getInstance();
        request("?interval=0");
        request("?interval=0&disabled");
        assertEquals(2, manager.getOfflineAdCounts(3)); // the materials are there, but not served
        assertNull(serve(3));
        // Enabled again first so that the nodata case is judged against a working config.
        request("?interval=0");
        request("?nodata"); // a config without data counts as disabled
        assertNull(serve(3));
        // With missing, the config's materials cannot be fetched, so none are counted and none are
        // served.
        request("?interval=0&missing");
        assertEquals(0, manager.getOfflineAdCounts(3));
        assertNull(serve(3));

        request("?interval=0&limit=2");
        // With the network off, serve() can only return offline ads.
        StandInRule.networkOff();
        List<Integer> shown = new ArrayList<>();
        // Serves until none is left; the bound of 10 stops the loop if serving never ends.
        for (AdsDTO ad = serve(3); ad != null && shown.size() < 10; ad = serve(3)) {
            shown.add(ad.getId());
            // updateShowCount records the show, and serve alone does not count it.
            manager.updateShowCount(ad);
            // The count is of ads still servable: it stays 2 after shows 1 and 2, while each ad
            // has been shown once, then drops to 1 and to 0 as each ad reaches its second show.
            assertEquals(shown.size() < 3 ? 2 : 4 - shown.size(), manager.getOfflineAdCounts(3));
        }
        // Two ads, each shown twice, in turns; then none is served.
        assertEquals(4, shown.size());
        assertNotEquals(shown.get(0), shown.get(1));
        assertEquals(shown.get(0), shown.get(2));
        assertEquals(shown.get(1), shown.get(3));
        // The interstitial shows leave the native count untouched.
        assertEquals(2, manager.getOfflineAdCounts(1));
    }
}

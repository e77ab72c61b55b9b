package com.cloud.hisavana.sdk.loader.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.cloud.hisavana.sdk.R;
import com.cloud.hisavana.sdk.api.adx.AInterstitial;
import com.cloud.hisavana.sdk.api.adx.TInterstitial;
import com.cloud.hisavana.sdk.api.adx.innerapi.TInnerInterstitial;
import com.cloud.hisavana.sdk.api.listener.AdListener;
import com.cloud.hisavana.sdk.api.listener.TaRequest;
import com.cloud.hisavana.sdk.common.activity.TAdActivity;
import com.cloud.hisavana.sdk.common.bean.InterstitialBean;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.gsonutil.GsonUtil;
import com.cloud.hisavana.sdk.common.tracking.DownUpPointBean;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.cloud.hisavana.sdk.data.bean.response.BidInfo;
import com.transsion.core.CoreUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adserver.AdServerStandIn;

/**
 * Interstitial ads against the ad server stand-in: load, show in TAdActivity and its events, and
 * the ways they fail.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    private AdServerStandIn server;
    private String serverUrl;
    private Application app;
    private final List<String> events = new ArrayList<>();
    private final AdListener listener = new AdListener() {
        @Override
        public void onAdLoaded() {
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
        public void onAdClosed() {
            events.add("closed");
        }

        @Override
        public void onAdChoiceClick() {
            events.add("adchoice");
        }

        @Override
        public void onError(TaErrorCode adError) {
            events.add("error");
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CoreUtil.init(app);
        server = new AdServerStandIn();
        serverUrl = server.start();
        System.setProperty("hisavana.server.url", serverUrl);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("hisavana.server.url");
    }

    private void await(String event) throws InterruptedException {
        for (int i = 0; i < 250 && !events.contains(event); i++) {
            // The impression heartbeat runs on the main Looper's clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(event + " not in " + events, events.contains(event));
    }

    private TInterstitial loadedAd(String placementId) throws InterruptedException {
        TInterstitial ad = new TInterstitial(placementId);
        ad.setListener(listener);
        ad.loadAd();
        await("loaded");
        assertTrue(ad.isReady());
        ad.show();
        return ad;
    }

    @Test
    public void interstitial_loadsShowsAndReportsItsEvents() throws Exception {
        AInterstitial aInterstitial = new AInterstitial("inter-a");
        aInterstitial.setAdRequest(new TaRequest.TaRequestBuild().setListener(listener).build());
        aInterstitial.loadAd("rid-a");
        await("loaded");
        assertTrue(aInterstitial.isLoaded() && aInterstitial.isAdValid());
        assertEquals(1.5, aInterstitial.getBidPrice(), 0.0001);
        events.clear();

        loadedAd("inter-1");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TAdActivity.class.getName(), intent.getComponent().getClassName());
        TAdActivity activity = Robolectric.buildActivity(TAdActivity.class, intent).setup().get();
        ImageView image = activity.findViewById(R.id.interstitial_img);
        for (int i = 0; i < 250 && image.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(image.getDrawable());
        await("show");

        // The second tap comes within two seconds and reports nothing; the first opens the landing page.
        image.performClick();
        image.performClick();
        await("click");
        assertEquals(1, Collections.frequency(events, "click"));
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith(serverUrl + "/landing/"));
        activity.findViewById(R.id.ad_choices_view).performClick();
        await("adchoice");

        // A fresh screen each for the close button and Back.
        Activity closed = Robolectric.buildActivity(TAdActivity.class, intent).setup().get();
        closed.findViewById(R.id.close_image).performClick();
        await("closed");
        assertTrue(closed.isFinishing());
        events.clear();
        Activity back = Robolectric.buildActivity(TAdActivity.class, intent).setup().get();
        back.onBackPressed();
        await("closed");
        assertTrue(back.isFinishing());
    }

    @Test
    public void missingImageOrExtras_errorOrFinish() throws Exception {
        assertTrue(Robolectric.buildActivity(TAdActivity.class).setup().get().isFinishing());

        // The image of a bid ad cannot be fetched: the load fails.
        AdsDTO ad = GsonUtil.fromJson("{\"id\":7,\"codeSeatType\":3,\"nativeObject\":{\"mainImages\":[{\"url\":\""
                + serverUrl + "/img/missing.jpg\"}]}}", AdsDTO.class);
        BidInfo bidInfo = new BidInfo();
        bidInfo.setAds(Collections.singletonList(ad));
        TInnerInterstitial inner = new TInnerInterstitial("inter-bid");
        inner.setListener(listener);
        inner.loadAd(bidInfo);
        await("error");
        assertFalse(inner.isLoaded());
        events.clear();

        // The screen's image cannot be fetched: it reports the error and closes.
        loadedAd("inter-2");
        Intent intent = shadowOf(app).getNextStartedActivity();
        ((InterstitialBean) intent.getSerializableExtra("InterstitialBean")).setRenderContent(serverUrl + "/img/missing.jpg");
        Activity activity = Robolectric.buildActivity(TAdActivity.class, intent).setup().get();
        await("error");
        assertTrue(activity.isFinishing());
    }
}

/*
 * Runs interstitial loads and shows against the StandInRule server and drives the TAdActivity
 * screens that show() starts. loadAndShow() loads a TInterstitial, waits for loaded, calls show()
 * and returns the intent that Robolectric's shadow application recorded. Each test builds fresh
 * TAdActivity instances from that intent and taps their views. The first test also checks
 * AInterstitial's load by request id and its bid price; the second covers an activity without
 * extras, a bid load whose image is missing and a screen whose render content cannot be fetched.
 */
package com.cloud.hisavana.sdk.loader.platform;

import static com.cloud.hisavana.sdk.StandInRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.cloud.hisavana.sdk.R;
import com.cloud.hisavana.sdk.StandInRule;
import com.cloud.hisavana.sdk.api.adx.AInterstitial;
import com.cloud.hisavana.sdk.api.adx.TInterstitial;
import com.cloud.hisavana.sdk.api.adx.innerapi.TInnerInterstitial;
import com.cloud.hisavana.sdk.api.listener.TaRequest;
import com.cloud.hisavana.sdk.common.activity.TAdActivity;
import com.cloud.hisavana.sdk.common.bean.InterstitialBean;
import com.cloud.hisavana.sdk.common.gsonutil.GsonUtil;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.cloud.hisavana.sdk.data.bean.response.BidInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * Interstitial ads against the ad server stand-in: load, show in TAdActivity and its events, and
 * the ways they fail.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    @Rule
    public final StandInRule standIn = new StandInRule();
    /**
     * Collects the events of every ad object in a test, and the test clears it wherever a later
     * await must not match an earlier event.
     */
    private final StandInRule.Events events = new StandInRule.Events();

    /**
     * @return the intent of the TAdActivity that show() started
     */
    private Intent loadAndShow(String placementId) throws Exception {
        TInterstitial ad = new TInterstitial(placementId);
        ad.setListener(events);
        ad.loadAd();
        events.await("loaded");
        assertTrue(ad.isReady());
        ad.show();
        // Robolectric records the started activity without creating it, so the intent is returned
        // and the caller builds TAdActivity from it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void interstitial_loadsShowsAndReportsItsEvents() throws Exception {
        AInterstitial aInterstitial = new AInterstitial("inter-a");
        aInterstitial.setAdRequest(new TaRequest.TaRequestBuild().setListener(events).build());
        aInterstitial.loadAd("rid-a");
        events.await("loaded");
        assertTrue(aInterstitial.isLoaded() && aInterstitial.isAdValid());
        // The price is a double, so it is compared within 0.0001.
        assertEquals(1.5, aInterstitial.getBidPrice(), 0.0001);
        events.list.clear();

        Intent intent = loadAndShow("inter-1");
        assertEquals(TAdActivity.class.getName(), intent.getComponent().getClassName());
        TAdActivity activity = Robolectric.buildActivity(TAdActivity.class, intent).setup().get();
        ImageView image = activity.findViewById(R.id.interstitial_img);
        // The image loads asynchronously, so the test waits for a drawable before expecting the
        // show event.
        waitUntil(() -> image.getDrawable() != null);
        events.await("show");

        // The second tap comes within two seconds and reports nothing.
        image.performClick();
        image.performClick();
        events.await("click");
        assertEquals(1, events.count("click"));
        // The AdChoices view reports its own adchoice event, separate from the click.
        activity.findViewById(R.id.ad_choices_view).performClick();
        events.await("adchoice");

        // A fresh screen each for the close button and Back.
        Activity closed = Robolectric.buildActivity(TAdActivity.class, intent).setup().get();
        // The same intent can build any number of screens, so the close button and Back each get
        // their own and neither screen's finishing affects the other.
        closed.findViewById(R.id.close_image).performClick();
        events.await("closed");
        assertTrue(closed.isFinishing());
        // Cleared so that the next await on closed waits for the Back press instead of matching
        // the close button's event.
        events.list.clear();
        Activity back = Robolectric.buildActivity(TAdActivity.class, intent).setup().get();
        back.onBackPressed();
        events.await("closed");
        assertTrue(back.isFinishing());
    }

    @Test
    public void missingImageOrExtras_errorOrFinish() throws Exception {
        // Without the intent's extras, the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(TAdActivity.class).setup().get().isFinishing());

        // The image of a bid ad cannot be fetched: the load fails.
        AdsDTO ad = GsonUtil.fromJson("{\"id\":7,\"codeSeatType\":3,\"nativeObject\":{\"mainImages\":[{\"url\":\""
                + standIn.url + "/img/missing.jpg\"}]}}", AdsDTO.class);
        BidInfo bidInfo = new BidInfo();
        bidInfo.setAds(Collections.singletonList(ad));
        TInnerInterstitial inner = new TInnerInterstitial("inter-bid");
        inner.setListener(events);
        // The load has to fetch that image, and the failed fetch ends it with an error event and
        // no loaded state.
        inner.loadAd(bidInfo);
        events.await("error");
        assertFalse(inner.isLoaded());
        events.list.clear();

        // The screen's image cannot be fetched: it reports the error and closes.
        Intent intent = loadAndShow("inter-2");
        ((InterstitialBean) intent.getSerializableExtra("InterstitialBean")).setRenderContent(standIn.url + "/img/missing.jpg");
        // Built after the bean's render content was pointed at the missing image, so the screen's
        // own fetch fails, reports an error and finishes.
        Activity activity = Robolectric.buildActivity(TAdActivity.class, intent).setup().get();
        events.await("error");
        assertTrue(activity.isFinishing());
    }
}

/*
 * Drives native loads through TNative, ANative and TInnerNative against the StandInRule server and
 * checks what they return. load() clears the shared Events listener, sets the count, starts the
 * load and blocks until a loaded event, then returns the infos Events collected. Each test lays
 * the chosen info out in the Activity from setUp, so impressions and clicks happen as they do on
 * screen. The first test follows one info through MediaView, registration, click and AdChoices,
 * then repeats the load through ANative; the second checks the count clamps and the per-info
 * checks.
 */
package com.cloud.hisavana.sdk.loader.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.hisavana.sdk.StandInRule;
import com.cloud.hisavana.sdk.api.adx.ANative;
import com.cloud.hisavana.sdk.api.adx.TNative;
import com.cloud.hisavana.sdk.api.adx.innerapi.TInnerNative;
import com.cloud.hisavana.sdk.api.listener.TaRequest;
import com.cloud.hisavana.sdk.api.view.MediaView;
import com.cloud.hisavana.sdk.common.bean.TaNativeInfo;
import com.cloud.hisavana.sdk.common.widget.TranCircleImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * Native ads against the ad server stand-in, laid out in an Activity as an app does: load with
 * their images, MediaView, impression, click, AdChoices, media download; and the per-info rules.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {

    @Rule
    public final StandInRule standIn = new StandInRule();
    /**
     * Every load in a test shares this listener, so load() clears its list first and earlier
     * events do not carry into the next load.
     */
    private final StandInRule.Events events = new StandInRule.Events();
    private Activity activity;

    @Before
    public void setUp() {
        // A started Activity gives the views below a window to be laid out and shown in.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private List<TaNativeInfo> load(TNative ad, int count) throws Exception {
        events.list.clear();
        ad.setListener(events);
        ad.setAdCount(count);
        ad.loadAd();
        events.await("loaded");
        return events.infos;
    }

    @Test
    public void native_loadsThreeWithImagesShowsInMediaViewCountsImpressionAndClick() throws Exception {
        TNative ad = new TNative("native-1");
        List<TaNativeInfo> loaded = load(ad, 3);
        assertEquals(3, loaded.size());
        for (TaNativeInfo info : loaded) {
            // Each info has both its icon and its main image cached by the time of the loaded
            // event, which isReady then accepts.
            assertTrue(info.getIconImage().isCached() && info.getImage().isCached());
            assertTrue(ad.isReady(info));
        }
        TaNativeInfo info = loaded.get(0);

        FrameLayout container = new FrameLayout(activity);
        MediaView media = new MediaView(activity);
        media.init(info.getImage().getMime());
        media.setMediaView(info.getImage(), ImageView.ScaleType.CENTER_CROP);
        media.setRadius(8, 8, 8, 8);
        // After setRadius the first child is a TranCircleImageView whose private circle flag is
        // set; the test reads that flag through StandInRule.get.
        TranCircleImageView image = (TranCircleImageView) media.getChildAt(0);
        assertNotNull(image.getDrawable());
        assertTrue((Boolean) StandInRule.get(image, "circle"));
        TextView button = new TextView(activity);
        container.addView(media, 600, 314);
        container.addView(button, 200, 60);
        activity.setContentView(container);

        // Registering the laid-out container starts impression tracking, and the button is the
        // view whose click is reported.
        ad.registerViews(container, Collections.<View>singletonList(button), info);
        events.await("show");
        button.performClick();
        events.await("click");
        // One second of main-looper time lets any extra impression arrive before the test asserts
        // that show was counted exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, events.count("show"));
        assertNotNull(ad.getAdChoicesView(activity, info));

        // ANative: the same loader, reached by request id; the media of an info is fetched again.
        ANative aNative = new ANative("native-a");
        aNative.setAdRequest(new TaRequest.TaRequestBuild().setListener(events).build());
        events.list.clear();
        // The request id passed to loadAd comes back on the loaded info's AdsDTO.
        aNative.loadAd("rid-a");
        events.await("loaded");
        assertEquals("rid-a", events.infos.get(0).getAdsDTO().getRid());
        aNative.downloadMedia(events.infos.get(0));
        events.await("media");
        ad.destroy();
        aNative.destroy();
    }

    @Test
    public void countsClampedSeatTypeSentInfosJudgedAlone() throws Exception {
        TInnerNative ad = new TInnerNative("native-2");
        // A requested count of 0 is sent as 1.
        assertEquals(1, load(ad, 0).get(0).getAdsDTO().getImpBeanRequest().mAdCount);
        ad.setAdSeatType("seat-x");
        // A request for 8 is sent as 5, and the seat type set before this load goes into the same
        // request.
        List<TaNativeInfo> five = load(ad, 8);
        assertEquals(5, five.get(0).getAdsDTO().getImpBeanRequest().mAdCount);
        assertEquals("seat-x", five.get(0).getAdsDTO().getImpBeanRequest().adSeatType);

        // Expired, image-less and AdChoices-less infos are judged alone.
        five.get(0).getAdsDTO().setFill_ts(0);
        // A fill time of 0 makes the first info expired, so it is neither valid nor ready, while
        // the untouched second info is both.
        assertFalse(ad.isAdValid(five.get(0)) || ad.isReady(five.get(0)));
        assertTrue(ad.isAdValid(five.get(1)) && ad.isReady(five.get(1)));
        // A new info over the same AdsDTO has no loaded images, so it is valid but not ready.
        TaNativeInfo noImage = new TaNativeInfo(five.get(2).getAdsDTO());
        assertTrue(ad.isAdValid(noImage));
        assertFalse(ad.isReady(noImage));
        // When AdChoices is marked not ready, no AdChoices view is built for the info.
        five.get(3).getAdsDTO().setACReady(false);
        assertNull(ad.getAdChoicesView(activity, five.get(3)));

        // A requester that reports a null list ends the load without a callback.
        events.list.clear();
        ((NativeAdImpl) StandInRule.get(ad, "adImpl")).getCallback().onAdLoaded((List<TaNativeInfo>) null);
        // Calling the impl's callback with null adds no event to the list.
        assertTrue(events.list.isEmpty());
        ad.destroy();
    }
}

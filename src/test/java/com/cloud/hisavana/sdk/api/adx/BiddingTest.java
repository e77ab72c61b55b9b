package com.cloud.hisavana.sdk.api.adx;

import static com.cloud.hisavana.sdk.StandInRule.get;
import static com.cloud.hisavana.sdk.StandInRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.cloud.hisavana.sdk.StandInRule;
import com.cloud.hisavana.sdk.adx.base.AdxBaseAd;
import com.cloud.hisavana.sdk.api.adx.innerapi.TInnerBannerView;
import com.cloud.hisavana.sdk.api.adx.innerapi.TInnerInterstitial;
import com.cloud.hisavana.sdk.api.adx.innerapi.TInnerNative;
import com.cloud.hisavana.sdk.api.adx.innerapi.TInnerSplashView;
import com.cloud.hisavana.sdk.common.activity.TAdActivity;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.cloud.hisavana.sdk.data.bean.response.BidInfo;
import com.cloud.hisavana.sdk.offline.OffLineManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import adserver.OfflineHandler;

/**
 * Bidding on the four ad types against the ad server stand-in: the bid price of a network ad, the
 * second price, a bid answer's ads shown with no ad request, the trigger id as request id, and
 * where the ad came from (getFillAdType).
 */
@RunWith(RobolectricTestRunner.class)
public class BiddingTest {

    /** native, banner, interstitial, splash */
    private static final int[] TYPES = {1, 2, 3, 4};

    @Rule
    public final StandInRule standIn = new StandInRule();
    private final StandInRule.Events events = new StandInRule.Events();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * A TInner* object of the ad type, listened to; the views are put on screen.
     */
    private Object create(int type, String placementId) throws Exception {
        Object ad = type == 1 ? new TInnerNative(placementId) : type == 2 ? new TInnerBannerView(activity, placementId)
                : type == 3 ? new TInnerInterstitial(placementId) : new TInnerSplashView(activity, placementId);
        if (ad instanceof View) {
            activity.setContentView((View) ad);
        }
        call(ad, "setListener", events);
        events.list.clear();
        events.infos = null;
        return ad;
    }

    /**
     * Calls the public method of that name that takes these arguments.
     */
    private static Object call(Object target, String name, Object... args) throws Exception {
        for (Method method : target.getClass().getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            boolean fits = method.getName().equals(name) && params.length == args.length;
            for (int i = 0; fits && i < args.length; i++) {
                fits = params[i].isPrimitive() || params[i].isInstance(args[i]);
            }
            if (fits) {
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * The ad that the object holds now (native: the first one loaded).
     */
    private AdsDTO bean(Object ad) throws Exception {
        if (ad instanceof TNative) {
            return events.infos == null ? null : events.infos.get(0).getAdsDTO();
        }
        return (AdsDTO) get(get(ad, "adImpl"), ad instanceof TSplashView ? "mAdBean" : "adBean");
    }

    /**
     * getBidPrice; TNative has none: the price of its ad.
     */
    private double price(Object ad) throws Exception {
        return ad instanceof TNative ? (bean(ad) == null ? 0 : bean(ad).getFirstPrice()) : (double) call(ad, "getBidPrice");
    }

    private static int fillAdType(Object ad) throws Exception {
        return ad instanceof TNative ? ((TNative) ad).adImpl.getFillAdType() : (int) call(ad, "getFillAdType");
    }

    private void show(Object ad) throws Exception {
        if (ad instanceof TNative) {
            FrameLayout box = new FrameLayout(activity);
            activity.setContentView(box);
            ((TNative) ad).registerViews(box, Collections.<View>emptyList(), events.infos.get(0));
            return;
        }
        call(ad, "show");
        if (ad instanceof TInterstitial) {
            Robolectric.buildActivity(TAdActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        }
    }

    /**
     * The ads of an ad server answer, as a bid answer holds them.
     */
    private static BidInfo bidAnswer(int type) throws Exception {
        final BidInfo bidInfo = new BidInfo();
        AdxBaseAd requester = new AdxBaseAd("bid-answer-" + type, type) {
        };
        requester.setListener(new com.cloud.hisavana.sdk.common.callback.AdListener() {
            @Override
            public void onAdResponse(List<AdsDTO> adBeans) {
                bidInfo.setAds(adBeans);
            }
        });
        requester.loadAd("bid-rid", 0);
        waitUntil(() -> bidInfo.getAds() != null);
        return bidInfo;
    }

    @Test
    public void bidPriceSecondPriceBidAnswerAndTriggerIds() throws Exception {
        for (int type : TYPES) {
            // The bid price is the network ad's first price (retrieveBid while set offline: the other test).
            Object ad = create(type, "bid-" + type);
            assertEquals(0, price(ad), 0);
            call(ad, "retrieveBid");
            events.await("loaded");
            assertEquals(1.5, price(ad), 1e-9);
            if (!(ad instanceof TNative)) {
                call(ad, "setSecondPrice", 1.2);
                assertEquals(1.2, (double) get(bean(ad), "secondPrice"), 1e-9);
            }

            // The ads of a bid answer are loaded and shown with no ad request.
            BidInfo bidInfo = bidAnswer(type);
            int requests = standIn.server.getAdRequestCount();
            ad = create(type, "bid-answer-" + type);
            call(ad, "loadAd", bidInfo);
            events.await("loaded");
            assertEquals(bidInfo.getAds().get(0).getId(), bean(ad).getId());
            show(ad);
            events.await("show");
            assertEquals(requests, standIn.server.getAdRequestCount());

            // The trigger id, set for loadAd() or given to loadAd(id), is sent as the request id.
            ad = create(type, "trigger-" + type);
            call(ad, "setTriggerId", "trigger-id-" + type);
            call(ad, "loadAd");
            events.await("loaded");
            assertEquals("trigger-id-" + type, bean(ad).getRid());
            ad = create(type, "load-id-" + type);
            call(ad, "loadAd", "load-id-" + type);
            events.await("loaded");
            assertEquals("load-id-" + type, bean(ad).getRid());
        }
    }

    @Test
    public void fillAdType_noneNetworkOrOffline() throws Exception {
        // Offline ads of types 1, 3 and 4 from the stand-in's offline config, their materials cached.
        System.setProperty("adsdk.offline.url", standIn.url + OfflineHandler.PATH + "?interval=0");
        final boolean[] done = {false};
        OffLineManager.getInstance().setListener(() -> done[0] = true).requestOffLineAd(true, 1);
        waitUntil(() -> done[0]);

        for (int type : TYPES) {
            // Set offline, a bid still goes to the network.
            Object ad = create(type, "fill-" + type);
            call(ad, "setOfflineAd", true);
            assertEquals(0, fillAdType(ad));
            call(ad, "retrieveBid");
            events.await("loaded");
            assertEquals(1, fillAdType(ad));
            if (type == 2) {
                continue; // there are no offline banners
            }
            events.list.clear();
            call(ad, "loadAd");
            events.await("loaded");
            assertEquals(2, fillAdType(ad));
            assertTrue(bean(ad).isOffLineAd());
        }
    }
}

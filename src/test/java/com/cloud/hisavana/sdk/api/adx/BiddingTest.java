package com.cloud.hisavana.sdk.api.adx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.cloud.hisavana.sdk.adx.base.AdxBaseAd;
import com.cloud.hisavana.sdk.api.adx.innerapi.TInnerBannerView;
import com.cloud.hisavana.sdk.api.adx.innerapi.TInnerInterstitial;
import com.cloud.hisavana.sdk.api.adx.innerapi.TInnerNative;
import com.cloud.hisavana.sdk.api.adx.innerapi.TInnerSplashView;
import com.cloud.hisavana.sdk.api.config.SspAd;
import com.cloud.hisavana.sdk.api.listener.AdListener;
import com.cloud.hisavana.sdk.common.activity.TAdActivity;
import com.cloud.hisavana.sdk.common.bean.TaNativeInfo;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.cloud.hisavana.sdk.data.bean.response.BidInfo;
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
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adserver.AdServerStandIn;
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

    private AdServerStandIn server;
    private Activity activity;
    private final List<String> events = new ArrayList<>();
    private List<TaNativeInfo> nativeInfos;
    private final AdListener listener = new AdListener() {
        @Override
        public void onAdLoaded() {
            events.add("loaded");
        }

        @Override
        public void onAdLoaded(List<TaNativeInfo> adInfos) {
            nativeInfos = adInfos;
            events.add("loaded");
        }

        @Override
        public void onAdShow() {
            events.add("show");
        }

        @Override
        public void onError(TaErrorCode adError) {
            events.add("error " + adError.getErrorCode());
        }
    };

    @Before
    public void setUp() throws Exception {
        CoreUtil.init(RuntimeEnvironment.getApplication());
        server = new AdServerStandIn();
        System.setProperty("hisavana.server.url", server.start());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("hisavana.server.url");
        System.clearProperty("hisavana.offline.url");
    }

    private void await(String event) throws InterruptedException {
        for (int i = 0; i < 250 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(event + " not in " + events, events.contains(event));
    }

    /**
     * A TInner* object of the ad type, listened to; the views are put on screen.
     */
    private Object create(int type, String placementId) throws Exception {
        nativeInfos = null;
        Object ad = type == 1 ? new TInnerNative(placementId) : type == 2 ? new TInnerBannerView(activity, placementId)
                : type == 3 ? new TInnerInterstitial(placementId) : new TInnerSplashView(activity, placementId);
        if (ad instanceof View) {
            activity.setContentView((View) ad);
        }
        call(ad, "setListener", listener);
        events.clear();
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

    private static Object field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /**
     * The ad that the object holds now (native: the first one loaded).
     */
    private AdsDTO bean(Object ad) throws Exception {
        if (ad instanceof TNative) {
            return nativeInfos == null ? null : nativeInfos.get(0).getAdsDTO();
        }
        Object impl = field(ad, "adImpl");
        return (AdsDTO) field(impl, ad instanceof TSplashView ? "mAdBean" : "adBean");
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
            ((TNative) ad).registerViews(box, Collections.<View>emptyList(), nativeInfos.get(0));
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
    private BidInfo bidAnswer(int type) throws Exception {
        final BidInfo bidInfo = new BidInfo();
        AdxBaseAd requester = new AdxBaseAd("bid-answer-" + type, type) {
        };
        requester.setListener2(new com.cloud.hisavana.sdk.common.callback.AdListener() {
            @Override
            public void onAdResponse(List<AdsDTO> adBeans) {
                bidInfo.setAds(adBeans);
                events.add("answer");
            }
        });
        requester.loadAd2("bid-rid", 0);
        await("answer");
        return bidInfo;
    }

    @Test
    public void bidPriceSecondPriceBidAnswerAndTriggerIds() throws Exception {
        for (int type : TYPES) {
            // A bid goes to the network even when set offline; its price is the ad's first price.
            Object ad = create(type, "bid-" + type);
            call(ad, "setOfflineAd", true);
            assertEquals(0, price(ad), 0);
            int requests = server.getAdRequestCount();
            call(ad, "retrieveBid");
            await("loaded");
            assertEquals(requests + 1, server.getAdRequestCount());
            assertEquals(1.5, price(ad), 1e-9);
            if (!(ad instanceof TNative)) {
                call(ad, "setSecondPrice", 1.2);
                assertEquals(1.2, (double) field(bean(ad), "secondPrice"), 1e-9);
            }

            // The ads of a bid answer are loaded and shown with no ad request.
            BidInfo bidInfo = bidAnswer(type);
            requests = server.getAdRequestCount();
            ad = create(type, "bid-answer-" + type);
            call(ad, "loadAd", bidInfo);
            await("loaded");
            assertEquals(bidInfo.getAds().get(0).getId(), bean(ad).getId());
            show(ad);
            await("show");
            assertEquals(requests, server.getAdRequestCount());

            // The trigger id, set for loadAd() or given to loadAd(id), is sent as the request id.
            ad = create(type, "trigger-" + type);
            call(ad, "setTriggerId", "trigger-id-" + type);
            call(ad, "loadAd");
            await("loaded");
            assertEquals("trigger-id-" + type, bean(ad).getRid());
            ad = create(type, "load-id-" + type);
            call(ad, "loadAd", "load-id-" + type);
            await("loaded");
            assertEquals("load-id-" + type, bean(ad).getRid());
        }
    }

    @Test
    public void fillAdType_noneNetworkOrOffline() throws Exception {
        // Offline ads of types 1, 3 and 4 from the stand-in's offline config, their materials cached.
        Field instance = Class.forName(OffLineManager.class.getName() + "$SingletonHolder").getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, new OffLineManager());
        Field config = SspAd.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, null);
        System.setProperty("hisavana.offline.url", server.getBaseUrl() + OfflineHandler.PATH + "?interval=0");
        OffLineManager.getInstance().setListener(new OffLineManager.OffLineLoadListener() {
            @Override
            public void complete() {
                events.add("offline");
            }
        });
        OffLineManager.getInstance().requestOffLineAd(true, 1);
        await("offline");

        for (int type : TYPES) {
            Object ad = create(type, "fill-" + type);
            call(ad, "setOfflineAd", true);
            assertEquals(0, fillAdType(ad));
            call(ad, "retrieveBid");
            await("loaded");
            assertEquals(1, fillAdType(ad));
            events.clear();
            call(ad, "loadAd");
            if (type == 2) {
                // There are no offline banners.
                await("error " + TaErrorCode.NO_OFFLINE_AD.getErrorCode());
                continue;
            }
            await("loaded");
            assertEquals(2, fillAdType(ad));
            assertTrue(bean(ad).isOffLineAd());
        }
    }
}

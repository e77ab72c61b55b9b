package com.cloud.hisavana.sdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.hisavana.sdk.R;
import com.cloud.hisavana.sdk.api.adx.TBannerView;
import com.cloud.hisavana.sdk.api.adx.innerapi.TInnerBannerView;
import com.cloud.hisavana.sdk.api.listener.AdListener;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.tracking.DownUpPointBean;
import com.cloud.hisavana.sdk.common.tranmeasure.ExposureManager;
import com.transsion.core.CoreUtil;
import com.transsion.core.utils.ScreenUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adserver.AdServerStandIn;

/**
 * Banners against the ad server stand-in, in an Activity as an app uses them: load, show, impression,
 * click and destroy of image and HTML banners, and the loads that fail or time out.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    private AdServerStandIn server;
    private String serverUrl;
    private Application app;
    private Activity activity;
    private LinearLayout root;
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
        public void onError(TaErrorCode adError) {
            events.add("error");
        }

        @Override
        public void onTimeOut() {
            events.add("timeout");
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
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(root);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("hisavana.server.url");
        ExposureManager.getInstance().clearSessions();
    }

    /**
     * Runs the main Looper (its clock too, for the timers and the exposure heartbeat) until the
     * event has come.
     */
    private void await(String event) throws InterruptedException {
        for (int i = 0; i < 250 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(event + " not in " + events, events.contains(event));
    }

    private TBannerView add(TBannerView view) {
        root.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setListener(listener);
        events.clear();
        return view;
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void banner_loadsShowsCountsItsImpressionAndClick() throws Exception {
        TBannerView inXml = new TBannerView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.placementId, "banner-xml").build());
        for (TBannerView view : new TBannerView[]{new TBannerView(activity, "banner-1"), inXml}) {
            add(view).loadAd();
            await("loaded");
            assertTrue(view.isReady());
            view.show();
            await("show");
            String title = ((TextView) view.findViewById(R.id.tvName)).getText().toString();
            assertTrue(title, title.startsWith("Ad "));
            assertEquals("Description of ad " + title.substring(3),
                    ((TextView) view.findViewById(R.id.tvDescription)).getText().toString());
            assertTrue(((ImageView) view.findViewById(R.id.ivIcon)).getDrawable() != null);

            view.findViewById(R.id.clRoot).performClick();
            await("click");
            assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith(serverUrl + "/landing/"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(1, Collections.frequency(events, "show"));
            view.destroy();
            assertEquals(0, view.getChildCount());
        }

        // HTML markup: loaded once the web view's page has finished, then shown at 20:3 of the width.
        TBannerView html = add(new TBannerView(activity, "banner-html"));
        html.loadAd();
        WebView webView = null;
        for (int i = 0; i < 250 && webView == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            webView = (WebView) field(BannerRender.class, ((BannerAd) field(TBannerView.class, html, "adImpl")).helper, "webView");
        }
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("<img style=\"max-width:100%;max-height: 100%;\" src=\"" + serverUrl));
        assertFalse(events.contains("loaded"));
        // Robolectric's web view loads nothing: the page says it finished through its client.
        shadowOf(webView).getWebViewClient().onPageFinished(new WebView(activity) {
            @Override
            public int getProgress() {
                return 100;
            }
        }, "about:blank");
        await("loaded");
        html.show();
        assertEquals(webView, html.getChildAt(0));
        assertEquals(ScreenUtil.getWinWidth(), webView.getLayoutParams().width);
        assertEquals(ScreenUtil.getWinWidth() * 3 / 20, webView.getLayoutParams().height);
        html.destroy();
        assertEquals(0, html.getChildCount());
    }

    @Test
    public void noNetworkOrPastScheduleTime_errorOrTimeOut() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        TBannerView offline = add(new TBannerView(activity, "banner-1"));
        offline.loadAd();
        await("error");
        assertFalse(offline.isReady());
        shadowOf(manager).setActiveNetworkInfo(active);

        // A server that takes the connection and never answers: the schedule time passes first.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("hisavana.server.url", "http://127.0.0.1:" + silent.getLocalPort());
            TInnerBannerView slow = (TInnerBannerView) add(new TInnerBannerView(activity, "banner-1"));
            slow.setScheduleTime(100);
            slow.loadAd();
            await("timeout");
            assertEquals(Collections.singletonList("timeout"), events);
            assertFalse(slow.isReady());
        }
    }
}

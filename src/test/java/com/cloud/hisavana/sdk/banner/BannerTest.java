/*
 * Runs TBannerView and TInnerBannerView inside a Robolectric Activity. Each banner is added to a
 * vertical LinearLayout, and its callbacks go to one StandInRule.Events that add() clears, so
 * await reads only the current banner. Image banners are followed through load, show, click and
 * destroy. HTML banners need finishPage before they report loaded, and their size is checked
 * against the screen width. The second test points the SDK at a socket that never answers, then
 * turns the network off, to reach the timeout and error callbacks.
 */
package com.cloud.hisavana.sdk.banner;

import static com.cloud.hisavana.sdk.StandInRule.get;
import static com.cloud.hisavana.sdk.StandInRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.hisavana.sdk.R;
import com.cloud.hisavana.sdk.StandInRule;
import com.cloud.hisavana.sdk.api.adx.TBannerView;
import com.cloud.hisavana.sdk.api.adx.innerapi.TInnerBannerView;
import com.transsion.core.utils.ScreenUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;

/**
 * Banners against the ad server stand-in, in an Activity as an app uses them: load, show, impression,
 * click and destroy of image and HTML banners, and the loads that fail or time out.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Rule
    public final StandInRule standIn = new StandInRule();
    private final StandInRule.Events events = new StandInRule.Events();
    private Activity activity;
    private LinearLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(root);
    }

    /**
     * Generic so that callers keep the subtype, as TInnerBannerView needs for setScheduleTime;
     * clearing the list drops callbacks left by the banner added before.
     */
    private <T extends TBannerView> T add(T view) {
        root.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setListener(events);
        events.list.clear();
        return view;
    }

    /**
     * Robolectric's web view loads nothing: the page says it finished, at progress 100, through its client.
     */
    private void finishPage(WebView webView) {
        // The client is handed a separate WebView whose getProgress returns 100, so it sees a
        // complete page; the URL passed is not the banner's.
        shadowOf(webView).getWebViewClient().onPageFinished(new WebView(activity) {
            @Override
            public int getProgress() {
                return 100;
            }
        }, "about:blank");
    }

    @Test
    public void banner_loadsShowsCountsItsImpressionAndClick() throws Exception {
        // The placementId attribute of the AttributeSet must reach adImpl the same way a
        // constructor argument does.
        TBannerView inXml = add(new TBannerView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.placementId, "banner-xml").build()));
        assertEquals("banner-xml", get(get(inXml, "adImpl"), "placementId"));
        inXml.loadAd();
        events.await("loaded");

        TBannerView view = add(new TBannerView(activity, "banner-1"));
        view.loadAd();
        events.await("loaded");
        assertTrue(view.isReady());
        view.show();
        events.await("show");
        String title = ((TextView) view.findViewById(R.id.tvName)).getText().toString();
        assertTrue(title, title.startsWith("Ad "));
        assertEquals("Description of ad " + title.substring(3), ((TextView) view.findViewById(R.id.tvDescription)).getText().toString());
        assertNotNull(((ImageView) view.findViewById(R.id.ivIcon)).getDrawable());
        view.findViewById(R.id.clRoot).performClick();
        events.await("click");
        // Idling the main looper for a second after the click lets any delayed show callback run,
        // so a count of 1 shows that the impression is reported once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, events.count("show"));
        view.destroy();
        assertEquals(0, view.getChildCount());

        // HTML markup: loaded once the web view's page has finished, then shown at 20:3 of the width.
        TBannerView html = add(new TBannerView(activity, "banner-html"));
        html.loadAd();
        // helper is the BannerRender that owns the web view; its webView field is filled later,
        // hence the wait.
        BannerRender render = ((BannerAd) get(html, "adImpl")).helper;
        waitUntil(() -> get(render, "webView") != null);
        WebView webView = (WebView) get(render, "webView");
        // The loaded markup wraps the ad image, served from the rule's server, in an img tag
        // scaled to fit.
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("<img style=\"max-width:100%;max-height: 100%;\" src=\"" + standIn.url));
        assertFalse(events.list.contains("loaded"));
        finishPage(webView);
        events.await("loaded");
        html.show();
        assertEquals(webView, html.getChildAt(0));
        assertEquals(ScreenUtil.getWinWidth(), webView.getLayoutParams().width);
        // With a window width of 1080 the height is 1080 * 3 / 20 = 162; integer division rounds
        // down.
        assertEquals(ScreenUtil.getWinWidth() * 3 / 20, webView.getLayoutParams().height);
        html.destroy();
        assertEquals(0, html.getChildCount());

        // Without a native object the HTML banner shows all the same, with no logo in its icon.
        TBannerView noNative = add(new TBannerView(activity, "banner-html-no-native"));
        noNative.loadAd();
        BannerRender noNativeRender = ((BannerAd) get(noNative, "adImpl")).helper;
        waitUntil(() -> get(noNativeRender, "webView") != null);
        finishPage((WebView) get(noNativeRender, "webView"));
        events.await("loaded");
        noNative.show();
        assertEquals(get(noNativeRender, "webView"), noNative.getChildAt(0));
        assertNull(((ImageView) noNative.findViewById(R.id.ivIcon)).getDrawable());
    }

    @Test
    public void pastScheduleTimeOrNoNetwork_timeOutOrError() throws Exception {
        // A server that takes the connection and never answers: the schedule time passes first.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // Port 0 picks a free port. The connection is accepted, but nothing reads or answers,
            // so the load hangs until the 100 ms schedule time set below fires.
            System.setProperty("adsdk.server.url", "http://127.0.0.1:" + silent.getLocalPort());
            TInnerBannerView slow = add(new TInnerBannerView(activity, "banner-1"));
            slow.setScheduleTime(100);
            slow.loadAd();
            events.await("timeout");
            // At that point the list holds timeout alone, with no error and no loaded.
            assertEquals(Collections.singletonList("timeout"), events.list);
            assertFalse(slow.isReady());
        }

        // With the network off, the same load ends in error instead of a timeout.
        StandInRule.networkOff();
        TBannerView offline = add(new TBannerView(activity, "banner-1"));
        offline.loadAd();
        events.await("error");
        assertFalse(offline.isReady());
    }
}

package com.cloud.hisavana.sdk.adx.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cloud.hisavana.sdk.R;
import com.cloud.hisavana.sdk.common.gsonutil.GsonUtil;
import com.cloud.hisavana.sdk.common.ps.PsAdActivity;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.transsion.core.CoreUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServerStandIn;

/**
 * What a click on an ad opens (deep link, store pop-up, store link, landing page, AdChoices page),
 * against the ad server stand-in's PS answer.
 */
@RunWith(RobolectricTestRunner.class)
public class AdClickHandlerTest {

    private AdServerStandIn server;
    private String serverUrl;
    private Application app;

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

    private AdsDTO ad(String deepLink, String clickUrl) {
        return GsonUtil.fromJson("{\"id\":7,\"applicationTitle\":\"Example App\",\"deepLinkUrl\":\"" + deepLink
                + "\",\"clickUrl\":\"" + clickUrl + "\",\"adChoiceClickUrl\":\"" + serverUrl + "/adchoice.html\","
                + "\"nativeObject\":{\"buttonTxt\":\"Install\",\"logo\":{\"url\":\"" + serverUrl + "/img/logo-64x64.png\"}}}",
                AdsDTO.class);
    }

    /**
     * Waits (bounded) for the next activity that the application starts, running the main Looper.
     */
    private Intent nextStarted() throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private PsAdActivity openPopup(String storeLink) throws InterruptedException {
        assertTrue(AdClickHandler.handleClick(app, ad("", storeLink), null));
        Intent intent = nextStarted();
        assertNotNull(intent);
        assertEquals(PsAdActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PsAdActivity.class, intent).setup().get();
    }

    @Test
    public void storeLink_opensPopup() throws Exception {
        String storeLink = "market://details?id=com.example.rec3";
        PsAdActivity activity = openPopup(storeLink);
        assertFalse(activity.isFinishing());
        assertEquals("Example App", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Install", ((TextView) activity.findViewById(R.id.tvBtn)).getText().toString());

        RecyclerView shots = activity.findViewById(R.id.recycler);
        assertEquals(3, shots.getAdapter().getItemCount());
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) shots.getLayoutManager()).getOrientation());
        // The third screenshot is landscape: it goes into the horizontal image view.
        View landscape = null;
        for (int i = 0; i < 250 && (landscape == null || landscape.getVisibility() != View.VISIBLE); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View item = shots.getLayoutManager().findViewByPosition(2);
            landscape = item != null ? item.findViewById(R.id.imageView_hori) : null;
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, landscape.getVisibility());

        RecyclerView recommended = activity.findViewById(R.id.recycler_recommend);
        assertEquals(3, recommended.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) recommended.getLayoutManager()).getSpanCount());

        activity.findViewById(R.id.tvBtn).performClick();
        assertEquals(Uri.parse(storeLink), shadowOf(activity).getNextStartedActivity().getData());
        recommended.getLayoutManager().findViewByPosition(1).performClick();
        assertEquals(Uri.parse("market://details?id=com.example.recommended2"),
                shadowOf(activity).getNextStartedActivity().getData());

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.ivCancel).performClick();
        assertTrue(activity.isFinishing());

        // More than three recommended apps scroll in one horizontal row.
        RecyclerView five = openPopup("https://play.google.com/store/apps/details?id=com.example.rec5")
                .findViewById(R.id.recycler_recommend);
        assertEquals(5, five.getAdapter().getItemCount());
        assertFalse(five.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) five.getLayoutManager()).getOrientation());

        // Without its extras the pop-up closes at once.
        assertTrue(Robolectric.buildActivity(PsAdActivity.class).setup().get().isFinishing());
    }

    @Test
    public void clickRules() throws Exception {
        // A deep link that an activity handles starts it.
        String deepLink = "exampleapp://open/7";
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.app";
        info.activityInfo.name = "com.example.app.MainActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)), info);
        String landing = serverUrl + "/landing/7.html";
        assertTrue(AdClickHandler.handleClick(app, ad(deepLink, landing), null));
        assertEquals(Uri.parse(deepLink), shadowOf(app).getNextStartedActivity().getData());

        // A deep link that nothing handles falls back to the landing page.
        assertTrue(AdClickHandler.handleClick(app, ad("nothing://here", landing), null));
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse(landing), page.getData());

        // A PS request that fails opens the store link itself.
        String failing = "market://details?id=com.example.ps-fail";
        assertTrue(AdClickHandler.handleClick(app, ad("", failing), null));
        Intent store = nextStarted();
        assertNull(store.getComponent());
        assertEquals(Uri.parse(failing), store.getData());

        AdClickHandler.handleAdChoiceClick(app, ad("", landing));
        assertEquals(Uri.parse(serverUrl + "/adchoice.html"), shadowOf(app).getNextStartedActivity().getData());
    }
}

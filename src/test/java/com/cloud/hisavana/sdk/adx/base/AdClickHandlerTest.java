/*
 * Sends ads parsed from JSON through AdClickHandler.handleClick and handleAdChoiceClick, then
 * reads which Intent the application, or the pop-up activity, started next. StandInRule supplies
 * the server URL that every ad points at, and the waitUntil polling helper. Store-link clicks are
 * read through nextStarted, which polls, while deep-link and landing-page starts are read at once.
 * openPopup turns a store-link click into a real PsAdActivity built from the started Intent, so
 * the pop-up checks see the extras that the click put there.
 */
package com.cloud.hisavana.sdk.adx.base;

import static com.cloud.hisavana.sdk.StandInRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cloud.hisavana.sdk.R;
import com.cloud.hisavana.sdk.StandInRule;
import com.cloud.hisavana.sdk.common.gsonutil.GsonUtil;
import com.cloud.hisavana.sdk.common.ps.PsAdActivity;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What a click on an ad opens (deep link, store pop-up, store link, landing page, AdChoices page),
 * against the ad server stand-in's PS answer.
 */
@RunWith(RobolectricTestRunner.class)
public class AdClickHandlerTest {

    @Rule
    public final StandInRule standIn = new StandInRule();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Values are spliced into the JSON text as they are, so they must hold no quote characters;
     * the AdChoices URL and the logo point at the rule's server in every ad.
     */
    private AdsDTO ad(String deepLink, String clickUrl) {
        return GsonUtil.fromJson("{\"id\":7,\"applicationTitle\":\"Example App\",\"deepLinkUrl\":\"" + deepLink
                + "\",\"clickUrl\":\"" + clickUrl + "\",\"adChoiceClickUrl\":\"" + standIn.url + "/adchoice.html\","
                + "\"nativeObject\":{\"buttonTxt\":\"Install\",\"logo\":{\"url\":\"" + standIn.url + "/img/logo-64x64.png\"}}}",
                AdsDTO.class);
    }

    /**
     * The next activity that the application starts, once it has.
     */
    private Intent nextStarted() throws Exception {
        // A one-element array lets the lambda keep the Intent it found. getNextStartedActivity
        // removes the Intent it returns, so the polled value must be kept rather than asked for a
        // second time.
        Intent[] next = {null};
        waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private PsAdActivity openPopup(String storeLink) throws Exception {
        // A store clickUrl makes handleClick return true and start PsAdActivity rather than the
        // store link itself, as the class-name check below confirms.
        assertTrue(AdClickHandler.handleClick(app, ad("", storeLink), null));
        Intent intent = nextStarted();
        assertEquals(PsAdActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume with the started Intent, so the pop-up reads the
        // extras that handleClick put there.
        return Robolectric.buildActivity(PsAdActivity.class, intent).setup().get();
    }

    @Test
    public void storeLink_opensPopup() throws Exception {
        // The counts asserted below come from the server's answer for each package id: three
        // recommended apps for rec3, five for rec5.
        String storeLink = "market://details?id=com.example.rec3";
        PsAdActivity activity = openPopup(storeLink);
        assertFalse(activity.isFinishing());
        assertEquals("Example App", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Install", ((TextView) activity.findViewById(R.id.tvBtn)).getText().toString());

        RecyclerView shots = activity.findViewById(R.id.recycler);
        assertEquals(3, shots.getAdapter().getItemCount());
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) shots.getLayoutManager()).getOrientation());
        // The third screenshot is landscape: it goes into the horizontal image view.
        waitUntil(() -> shots.getLayoutManager().findViewByPosition(2) != null
                && shots.getLayoutManager().findViewByPosition(2).findViewById(R.id.imageView_hori).getVisibility() == View.VISIBLE);

        // Three recommended apps fill a GridLayoutManager of three spans, one row; compare the
        // five-app case further down, which uses a horizontal list.
        RecyclerView recommended = activity.findViewById(R.id.recycler_recommend);
        assertEquals(3, recommended.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) recommended.getLayoutManager()).getSpanCount());

        // The install button and each recommended item start a view Intent on their own store link
        // from the activity, so that activity's shadow is read, not the application's.
        activity.findViewById(R.id.tvBtn).performClick();
        assertEquals(Uri.parse(storeLink), shadowOf(activity).getNextStartedActivity().getData());
        recommended.getLayoutManager().findViewByPosition(1).performClick();
        assertEquals(Uri.parse("market://details?id=com.example.recommended2"),
                shadowOf(activity).getNextStartedActivity().getData());

        // Back is ignored; only the cancel icon finishes the pop-up.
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
        // Registering a ResolveInfo for this exact VIEW Intent makes the package manager report a
        // handler, which sends handleClick down the deep-link branch.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.app";
        info.activityInfo.name = "com.example.app.MainActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)), info);
        String landing = standIn.url + "/landing/7.html";
        assertTrue(AdClickHandler.handleClick(app, ad(deepLink, landing), null));
        assertEquals(Uri.parse(deepLink), shadowOf(app).getNextStartedActivity().getData());

        // A deep link that nothing handles falls back to the landing page.
        assertTrue(AdClickHandler.handleClick(app, ad("nothing://here", landing), null));
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse(landing), page.getData());

        // A PS request that fails opens the store link itself.
        String failing = "market://details?id=com.example.ps-fail";
        // The ps-fail package id gets a failing PS answer, so the click starts a plain VIEW Intent
        // with no component instead of the PsAdActivity that openPopup gets.
        assertTrue(AdClickHandler.handleClick(app, ad("", failing), null));
        Intent store = nextStarted();
        assertNull(store.getComponent());
        assertEquals(Uri.parse(failing), store.getData());

        // handleAdChoiceClick opens adChoiceClickUrl, not the landing page that the same ad
        // carries as its clickUrl.
        AdClickHandler.handleAdChoiceClick(app, ad("", landing));
        assertEquals(Uri.parse(standIn.url + "/adchoice.html"), shadowOf(app).getNextStartedActivity().getData());
    }
}

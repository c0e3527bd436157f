/*
 * Tests how ads are shown by AdManager and AppOpenManager under Robolectric. Each test picks an ad
 * network by writing the "type" preference and the unit ids, then builds a new MainActivity so the
 * new settings are used. Interstitials and app-open ads are detected by counting the dialogs
 * ShadowDialog has seen. setUp clears AdManager's static ads. openManager puts the process in the
 * background before it builds a manager, and tearDown removes that manager from the process-wide
 * lifecycle.
 */
package com.galtario.suaraburungprenjak;

import static com.galtario.suaraburungprenjak.TestSupport.app;
import static com.galtario.suaraburungprenjak.TestSupport.main;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.*;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.*;
import app.promo.AdManager;
import com.galtario.suaraburungprenjak.Activity.*;
import com.galtario.suaraburungprenjak.AdNetwork.*;
import com.galtario.suaraburungprenjak.Fragments.MainListFragment;
import com.google.android.gms.ads.*;
import com.startapp.sdk.ads.banner.*;
import com.startapp.sdk.adsbase.StartAppSDK;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import util.PreferenceManager;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Set by openManager and kept so tearDown can unregister it, because the process lifecycle
     * outlives each test.
     */
    private AppOpenManager open;

    @Before
    public void setUp() throws Exception {
        TestSupport.startProviders();
        // These ads are static, so an interstitial loaded in one test would otherwise still be
        // there, ready to show, in the next.
        AdManager.mInterstitialAd = null;
        AdManager.startAppAd = null;
        StartAppSDK.init(app(), "", false);
    }

    @After
    public void tearDown() {
        // ProcessLifecycleOwner is shared across tests, so a manager left registered would react
        // to later tests' lifecycle events.
        if (open != null) ProcessLifecycleOwner.get().getLifecycle().removeObserver(open);
    }

    /**
     * Writes one id to all four unit keys, so a single call switches every ad slot; only
     * activities built after the call pick it up.
     */
    private static void store(String type, String id) {
        PreferenceManager.saveString("type", type, app());
        for (String k : new String[] {"admob_banner", "admob_inter", "admob_openapp", "startapp_appid"}) {
            PreferenceManager.saveString(k, id, app());
        }
    }

    private static ViewGroup box(Activity a, int id) {
        return a.findViewById(id);
    }

    /**
     * The condition never holds, so this just runs pending main-looper work for the full 100 ms.
     */
    private static void idle() {
        TestSupport.idleUntil(() -> false, 100);
    }

    private static List<Dialog> shown() {
        return ShadowDialog.getShownDialogs();
    }

    /** AdMob banner shows or hides on an empty unit, span is a medium rectangle; StartApp fills main, span, player top. */
    @Test
    public void banners() {
        store("admob", "u1");
        MainActivity m = main();
        ViewGroup adm = box(m, R.id.admob_banner_view_container);
        assertEquals(View.VISIBLE, adm.getVisibility());
        assertTrue(adm.getChildAt(0) instanceof AdView);
        // An empty banner unit followed by a reload must leave the container GONE, not an empty
        // visible box.
        PreferenceManager.saveString("admob_banner", "", m);
        AdManager.loadBannerAd(m);
        idle();
        assertEquals(View.GONE, adm.getVisibility());
        PreferenceManager.saveString("admob_banner", "u1", m);
        AdManager.loadBannerSpan(m);
        idle();
        assertEquals(View.VISIBLE, adm.getVisibility());
        // A medium rectangle is 250 dp tall, so at a density of 1.5 the expected minimum height is
        // Math.round(375.0) = 375 px.
        float dp = m.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(250 * dp), adm.getChildAt(0).getMinimumHeight());

        // Second half of the test: StartApp, on a freshly built MainActivity.
        store("startapp", "app1");
        m = main();
        ViewGroup sa = box(m, R.id.startapp_banner_view_container);
        assertEquals(Banner.class, sa.getChildAt(0).getClass());
        AdManager.loadBannerSpan(m);
        assertTrue(sa.getChildAt(1) instanceof Mrec);
        // The rule value -1 is RelativeLayout.TRUE, so the Mrec must carry CENTER_HORIZONTAL.
        assertEquals(-1, ((RelativeLayout.LayoutParams) sa.getChildAt(1).getLayoutParams())
                .getRules()[RelativeLayout.CENTER_HORIZONTAL]);
        // Fills MainListFragment's item list, which PlayerActivity steps through.
        MainListFragment.loadJSON(m);
        Intent i = new Intent(m, PlayerActivity.class).putExtra("ID_AUDIO", "sounds/prenjak1.wav")
                .putExtra("ID_NAME", "P").putExtra("ID_DESCRIPTION", "P").putExtra("ID_IMAGE", "ASSET");
        Activity p = Robolectric.buildActivity(PlayerActivity.class, i).setup().get();
        assertTrue(box(p, R.id.top_banner_view_container).getChildAt(0) instanceof Banner);
        // exoPlayer is static, so it is released and cleared here to keep it from carrying over
        // into other tests.
        PlayerActivity.exoPlayer.release();
        PlayerActivity.exoPlayer = null;
    }

    /** An AdMob interstitial shows once; StartApp shows on demand and on back press, besides the rating dialog. */
    @Test
    public void interstitial() {
        store("admob", "u1");
        MainActivity m = main();
        AdManager.loadInterstitialAd(m);
        idle();
        // The first show consumes the loaded ad and nulls mInterstitialAd, so the second call adds
        // no dialog and the count stays at 1.
        AdManager.showInterstitialAd(m);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(AdManager.mInterstitialAd);
        AdManager.showInterstitialAd(m);
        assertEquals(1, shown().size());
        store("startapp", "app1");
        m = main();
        AdManager.showInterstitialAd(m);
        assertEquals(2, shown().size());
        // Back press adds two dialogs: the StartApp ad at index 2, then the rating AlertDialog at
        // index 3.
        m.onBackPressed();
        assertEquals(4, shown().size());
        assertFalse(shown().get(2) instanceof AlertDialog);
        assertTrue(shown().get(3) instanceof AlertDialog);
    }

    /** With "status" false every AdManager call only logs: no banner, no dialog. */
    @Test
    public void adsOff() {
        PreferenceManager.saveBoolean("status", false, app());
        // StartApp gets a non-empty app id here, so only the "status" flag can be what keeps the
        // banner away.
        StartAppSDK.init(app(), "app1", false);
        store("startapp", "u1");
        MainActivity m = main();
        // Clears earlier logs so the "disableads" count below covers only the seven calls that
        // follow, one entry each.
        ShadowLog.clear();
        AdManager.initialAds(m);
        AdManager.loadBannerAd(m);
        AdManager.loadBannerAdTop(m);
        AdManager.loadBannerSpan(m);
        AdManager.loadInterstitialAd(m);
        AdManager.showInterstitialAd(m);
        AdManager.showInterOnBackPress(m);
        idle();
        assertEquals(7, ShadowLog.getLogsForTag("disableads").size());
        assertEquals(0, box(m, R.id.startapp_banner_view_container).getChildCount());
        assertTrue(shown().isEmpty());
    }

    /** Process in the background (one activity keeps it counted); manager made as MyApplication does. */
    private ActivityController<About> openManager() throws Exception {
        // This first About stays started, so the process still counts a live activity.
        Robolectric.buildActivity(About.class).setup();
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        // isShowingAd is static; it is reset because an earlier test may have left it true, which
        // would block every show.
        Field f = AppOpenManager.class.getDeclaredField("isShowingAd");
        f.setAccessible(true);
        f.set(null, false);
        open = new AppOpenManager((MyApplication) app());
        // A second About gives the manager a current activity to show its ad on.
        return Robolectric.buildActivity(About.class).setup();
    }

    /** App-open: fetches the stored unit on start, shows on foreground, refetches after dismissal, expires at 4 h. */
    @Test
    public void appOpen() throws Exception {
        // With every unit empty, onStart has nothing to fetch and no ad becomes available.
        store("admob", "");
        openManager();
        open.onStart();
        idle();
        assertFalse(open.isAdAvailable());
        PreferenceManager.saveString("admob_openapp", "open1", app());
        open.onStart();
        assertTrue(TestSupport.idleUntil(open::isAdAvailable, 1000));
        // The ad is loaded now, so this onStart shows it rather than fetching.
        open.onStart();
        assertTrue(shown().get(0).isShowing());
        // Dismissing the ad starts a new fetch, so an ad is available again and the next onStart
        // adds a second dialog.
        shown().get(0).dismiss();
        idle();
        assertTrue(open.isAdAvailable());
        open.onStart();
        assertEquals(2, shown().size());
        Field t = AppOpenManager.class.getDeclaredField("loadTime");
        t.setAccessible(true);
        // 4 h is 14,400,000 ms: a load time 1 ms older than that counts as expired, and one 1 s
        // younger is still valid.
        t.set(open, System.currentTimeMillis() - 4 * 3600000L - 1);
        assertFalse(open.isAdAvailable());
        t.set(open, System.currentTimeMillis() - 4 * 3600000L + 1000);
        assertTrue(open.isAdAvailable());
    }

    /** An app-open ad whose activity was destroyed is not shown and waits for the next activity, which an earlier one's destruction keeps. */
    @Test
    public void appOpenWithoutActivity() throws Exception {
        store("admob", "u1");
        ActivityController<About> b = openManager();
        open.onStart();
        idle();
        // With the only current activity destroyed, onStart must keep the loaded ad and show
        // nothing.
        b.pause().stop().destroy();
        open.onStart();
        assertTrue(shown().isEmpty());
        assertTrue(open.isAdAvailable());
        // Destroying c, built before the latest About, must leave that later activity as the
        // target, so the ad is shown there.
        ActivityController<About> c = Robolectric.buildActivity(About.class).setup();
        Robolectric.buildActivity(About.class).setup();
        c.pause().stop().destroy();
        open.onStart();
        assertEquals(1, shown().size());
    }

    /** Failed loads: StartApp without an app id hides its banner; a failed interstitial load drops the earlier ad. */
    @Test
    public void failedLoads() {
        // Without a StartApp app id, the banner container must end up GONE.
        store("startapp", "");
        MainActivity m = main();
        assertEquals(View.GONE, m.findViewById(R.id.startapp_banner_view_container).getVisibility());
        store("admob", "u1");
        m = main();
        idle();
        // An empty interstitial unit makes the next load fail, and the failure must also drop the
        // ad that main() loaded earlier.
        PreferenceManager.saveString("admob_inter", "", m);
        AdManager.loadInterstitialAd(m);
        idle();
        AdManager.showInterstitialAd(m);
        assertTrue(shown().isEmpty());
    }
}

/*
 * Tests MainActivity's home screen and MyApplication startup under Robolectric. Covered: tab,
 * pager and drawer navigation, the back-press rating dialog, flexible in-app updates, the in-app
 * review, the promo dialog and the night-mode choice. Updates use Play Core's
 * FakeAppUpdateManager: check puts it into the activity by reflection and runs the private static
 * handleAppUpdateInfo on its current info. download then steps the fake through its states, and
 * snackbar waits for the update message to appear or go away. foreground replays a process stop
 * and start so lifecycle observers see the app return.
 */
package com.galtario.suaraburungprenjak;

import static com.galtario.suaraburungprenjak.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static util.PreferenceManager.*;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.*;
import androidx.viewpager.widget.ViewPager;

import com.galtario.suaraburungprenjak.Activity.About;
import com.galtario.suaraburungprenjak.Activity.MainActivity;
import com.galtario.suaraburungprenjak.AdNetwork.AppOpenManager;
import com.galtario.suaraburungprenjak.AdNetwork.MyApplication;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.sun.net.httpserver.HttpServer;

import app.promo.AppPromotion;
import app.promo.RequestHandler;

import java.lang.reflect.*;
import java.nio.file.*;
import java.util.Arrays;
import java.util.Map;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        startProviders();
        // promoDialog builds its image URL from this property after starting its server, so it is
        // reset to stop a value carrying over between tests.
        System.setProperty("database.url", "");
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    /**
     * Replaces the activity's update manager with the fake. The private method is static, hence
     * the null receiver and the activity passed as an argument.
     */
    private static void check(MainActivity a, FakeAppUpdateManager fake) throws Exception {
        Field f = MainActivity.class.getDeclaredField("appUpdateManager");
        f.setAccessible(true);
        f.set(a, fake);
        Method m = MainActivity.class.getDeclaredMethod("handleAppUpdateInfo", MainActivity.class, AppUpdateInfo.class);
        m.setAccessible(true);
        m.invoke(null, a, fake.getAppUpdateInfo().getResult());
    }

    /**
     * Walks the fake through a flexible update in the order it expects: user accepts, download
     * starts, download completes.
     */
    private static void download(FakeAppUpdateManager fake) {
        fake.userAcceptsUpdate();
        fake.downloadStarts();
        fake.downloadCompletes();
    }

    /**
     * The snackbar is attached to the pager's parent, so its texts are searched there. The poll
     * ends once presence matches shown, so it can wait for the snackbar to appear or to disappear.
     */
    private static boolean snackbar(MainActivity a, boolean shown, int ms) {
        View coordinator = (View) a.findViewById(R.id.container).getParent();
        return idleUntil(() -> texts(coordinator).contains("New app is ready!") == shown, ms);
    }

    /**
     * Stop then start, so process observers see a return to the foreground even when the process
     * was already started.
     */
    private static void foreground(LifecycleRegistry process) {
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    /** Toolbar with drawer toggle, four tabs synced with the pager both ways, back closes the drawer. */
    @Test
    public void homeScreen() {
        MainActivity a = main();
        assertNotNull(((Toolbar) a.findViewById(R.id.toolbar)).getNavigationIcon());
        TabLayout tabs = a.findViewById(R.id.tabs);
        ViewPager pager = a.findViewById(R.id.container);
        assertEquals(Arrays.asList(a.getString(R.string.tab_text_1), a.getString(R.string.tab_text_2),
                a.getString(R.string.tab_text_3), a.getString(R.string.tab_text_4)), texts(tabs));
        tabs.getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        assertEquals(3, tabs.getSelectedTabPosition());
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        a.onBackPressed();
        assertTrue(idleUntil(() -> {
            // Closing is animated; calling computeScroll advances the animation so the drawer can
            // finish closing while the loop idles.
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        }, 3000));
        // Back with the drawer open must only close it: no rating dialog, and the activity keeps
        // running.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(a.isFinishing());
    }

    /** Back with the drawer closed: rating dialog; submit opens the market (else https); close finishes. */
    @Test
    public void backShowsRatingDialog() {
        MainActivity a = main();
        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(a.getString(R.string.notif_rate), ((TextView) d.findViewById(R.id.message_dialog)).getText().toString());
        d.findViewById(R.id.iv_submit).performClick();
        // No activity resolution is checked yet, so the market URI is started.
        assertEquals("market://details?id=" + a.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
        String web = "https://play.google.com/store/apps/details?id=" + a.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        // Once checkActivities is on, starting an intent nothing resolves throws. The market URI
        // then fails, and the web URL, now resolved to the stub browser, is started instead.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(a.getApplication()).checkActivities(true);
        d.findViewById(R.id.iv_submit).performClick();
        assertEquals(web, shadowOf(a).getNextStartedActivity().getDataString());
        d.findViewById(R.id.close_dialog).performClick();
        assertFalse(d.isShowing());
        assertTrue(a.isFinishing());
    }

    /** Flexible update: flow starts; downloaded -> snackbar -> completeUpdate; installed unregisters. */
    @Test
    public void inAppUpdate() throws Exception {
        MainActivity a = main();
        FakeAppUpdateManager fake = new FakeAppUpdateManager(a);
        // Install-state updates from the fake only reach the activity through its registered
        // listener.
        fake.registerListener(a.installStateUpdatedListener);
        fake.setUpdateAvailable(2);
        check(a, fake);
        // An available update must open the flexible update confirmation.
        assertTrue(fake.isConfirmationDialogVisible());
        download(fake);
        assertTrue(snackbar(a, true, 3000));
        a.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(fake.isInstallSplashScreenVisible());
        // Once the install completes, the snackbar must go away.
        fake.installCompletes();
        assertTrue(snackbar(a, false, 3000));
        // After the first install the listener is expected to be unregistered, so a second
        // download must not bring the snackbar back.
        fake.setUpdateAvailable(3);
        check(a, fake);
        download(fake);
        assertFalse(snackbar(a, true, 500));
    }

    /** Update check: no update does nothing; an already downloaded one goes straight to the snackbar. */
    @Test
    public void updateCheckBranches() throws Exception {
        MainActivity a = main();
        FakeAppUpdateManager fake = new FakeAppUpdateManager(a);
        // With no update set, handling the info must not open any flow.
        check(a, fake);
        assertFalse(fake.isConfirmationDialogVisible());
        fake.setUpdateAvailable(2);
        check(a, fake);
        // The listener is never registered with this fake, so finishing the download alone shows
        // no snackbar.
        download(fake);
        assertFalse(snackbar(a, true, 300));
        // A fresh check sees the update already downloaded and goes straight to the snackbar.
        check(a, fake);
        assertTrue(snackbar(a, true, 3000));
    }

    /** Rate from the drawer fails without a Play Store; a granted review flow thanks the user. */
    @Test
    public void rateApp() {
        MainActivity a = main();
        // Robolectric has no Play Store, so the review request fails and the failure toast is
        // shown.
        a.navigationView.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        assertTrue(idleUntil(() -> ShadowToast.showedToast("In-App Request Failed"), 5000));
        assertFalse(ShadowToast.showedToast("Review Completed, Thank You!"));
        FakeReviewManager fake = new FakeReviewManager(a);
        // A completed request from FakeReviewManager is handed to RequestHandler, and its success
        // path shows the thanks toast.
        new RequestHandler(fake, a).onComplete(fake.requestReviewFlow());
        assertTrue(idleUntil(() -> ShadowToast.showedToast("Review Completed, Thank You!"), 3000));
    }

    /** Promo dialog: message, Picasso image, install opens the URL, close stores the promo id. */
    @Test
    public void promoDialog() throws Exception {
        // Port 0 asks for any free port.
        server = serve(0, Map.of("/promo.png", Files.readAllBytes(Path.of("stubs/data/img/promo.png"))));
        MainActivity a = main();
        // The id is expected under "promo" only after the close button, not after install.
        MainActivity.dataID = 7;
        AppPromotion.showPromoAds(a, "Try it", System.getProperty("database.url") + "/promo.png", "https://example.com/app");
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Try it", ((TextView) d.findViewById(R.id.message_promo)).getText().toString());
        ImageView img = d.findViewById(R.id.imgPromo);
        // Picasso loads off the main thread, so the test polls until a drawable of the expected
        // width has been set.
        assertTrue(idleUntil(() -> img.getDrawable() != null && img.getDrawable().getIntrinsicWidth() == 96, 5000));
        d.findViewById(R.id.installNow).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/app", view.getDataString());
        assertEquals(0, getInteger("promo", a));
        d.findViewById(R.id.close_dialog).performClick();
        assertFalse(d.isShowing());
        assertEquals(7, getInteger("promo", a));
    }

    /** App start: with AdMob, ON_START reaches the AppOpenManager, which fetches an ad; night mode follows prefs. */
    @Test
    public void appStart() throws Exception {
        MyApplication app = (MyApplication) app();
        saveString("type", "admob", app);
        saveString("admob_openapp", "unit-1", app);
        // onCreate is run again so it reads the preferences written just above.
        app.onCreate();
        Field showing = AppOpenManager.class.getDeclaredField("isShowingAd");
        showing.setAccessible(true);
        // isShowingAd is static, so it is reset in case an earlier test left it true.
        showing.set(null, false);
        Field f = MyApplication.class.getDeclaredField("appOpenManager");
        f.setAccessible(true);
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        try {
            // An About activity keeps the process counted as having a started activity before it
            // comes to the foreground.
            Robolectric.buildActivity(About.class).setup();
            foreground(process);
            // appOpenManager is a static field, hence the null argument.
            AppOpenManager manager = (AppOpenManager) f.get(null);
            assertTrue(idleUntil(manager::isAdAvailable, 3000));
        } finally {
            // Runs even if the assertion fails, so the manager stops observing the shared process
            // lifecycle.
            process.removeObserver((LifecycleObserver) f.get(null));
        }
        saveBoolean("status", false, app);
        // With theme_default set, uiMode picks night on or off. Without theme_default, the mode
        // follows the system whatever uiMode says.
        saveBoolean("theme_default", true, app);
        saveBoolean("uiMode", true, app);
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        saveBoolean("uiMode", false, app);
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        saveBoolean("theme_default", false, app);
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }
}

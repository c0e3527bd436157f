/*
 * Robolectric tests that serve JSON from a local HTTP server and check how MainActivity's promo
 * dialog, the app-list tab and SplashActivity react to the served data or to a missing file. Each
 * test fills `files` before it starts an activity, and the server reads the map on every request,
 * so an absent path answers 404. setUp stores promo id 4 with adPromo on, so a served id of 5
 * counts as newer and 4 does not.
 */
package com.galtario.suaraburungprenjak;

import static com.galtario.suaraburungprenjak.TestSupport.idleUntil;
import static com.galtario.suaraburungprenjak.TestSupport.main;
import static com.galtario.suaraburungprenjak.TestSupport.utf8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtario.suaraburungprenjak.Activity.About;
import com.galtario.suaraburungprenjak.Activity.MainActivity;
import com.galtario.suaraburungprenjak.Activity.SplashActivity;
import com.galtario.suaraburungprenjak.Fragments.FragmentAppList;
import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import util.DatabaseHandler;
import util.PreferenceManager;

@RunWith(RobolectricTestRunner.class)
public class RemoteDataTest {
    /**
     * Path-to-body map shared with the server's handler; it is read per request, so entries added
     * after the server starts are still served.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        TestSupport.startProviders();
        // dataID is static, so it is reset here to keep a value left by an earlier test from
        // changing the id comparison.
        MainActivity.dataID = 0;
        // Port 0 lets the system pick a free port; the chosen one is read back on the next line.
        server = TestSupport.serve(0, files);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Stored id 4 is the threshold: the tests serve 5 (dialog expected) or 4 (no dialog),
        // which shows the comparison is strictly greater.
        PreferenceManager.saveInteger("promo", 4, TestSupport.app());
        PreferenceManager.saveBoolean("adPromo", true, TestSupport.app());
    }

    @After
    public void tearDown() {
        // Stops at once and frees the port, so each test gets a fresh server and map.
        server.stop(0);
    }

    /**
     * The title goes into the JSON as given; the image and URL are fixed and are asserted back in
     * promoShownWhenIdAboveStored.
     */
    private void promo(int id, String title) {
        files.put("/serverpromo.json", utf8("{'dataID':" + id + ",'dataTitle':'" + title
                + "','dataIMG':'file:///p.png','dataURL':'https://example.com/x'}"));
    }

    /** A promo id above the stored one shows the dialog with the served texts. */
    @Test
    public void promoShownWhenIdAboveStored() {
        promo(5, "New app");
        MainActivity m = main();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null, 20000));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("New app", ((TextView) d.findViewById(R.id.message_promo)).getText().toString());
        // The activity's public fields hold the three served values once the read is handled.
        assertEquals(List.of("New app", "file:///p.png", "https://example.com/x"), List.of(m.dataTitle, m.dataIMG, m.dataURL));
    }

    /** No promo when the id is not above the stored one, a text is empty, or adPromo is false. */
    @Test
    public void promoNeedsHigherIdTextsAndAdPromo() {
        // Each row is {served id, title, adPromo}: id 4 equals the stored id, the title is empty,
        // or adPromo is off; each must block the dialog alone.
        Object[][] cases = {{4, "T", true}, {5, "", true}, {5, "T", false}};
        for (Object[] c : cases) {
            promo((Integer) c[0], (String) c[1]);
            PreferenceManager.saveBoolean("adPromo", (Boolean) c[2], TestSupport.app());
            MainActivity m = main();
            // Waiting until dataTitle is set proves the read finished; without it, the null check
            // below could pass only because nothing had loaded yet.
            assertTrue(idleUntil(() -> m.dataTitle != null, 20000));
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    /** A failed promo read shows the error toast. */
    @Test
    public void promoReadFailureShowsToast() {
        // No /serverpromo.json is put, so the request gets a 404.
        main();
        assertTrue(idleUntil(() -> "Firebase Database Error".equals(ShadowToast.getTextOfLatestToast()), 20000));
    }

    /** Tab 2 lists one row per app with its title and rating 5, hides loading, and a tap opens the URL. */
    @Test
    public void appListShowsRowsAndOpensUrl() {
        // Two children keyed a1 and a2; each becomes one row.
        files.put("/appdata.json", utf8("{'a1':{'title':'One','url':'https://example.com/One','img':'file:///i.png'},"
                + "'a2':{'title':'Two','url':'https://example.com/Two','img':'file:///i.png'}}"));
        MainActivity m = main();
        // Index 1 is the second tab, the app list.
        m.tabLayout.getTabAt(1).select();
        FragmentAppList f = (FragmentAppList) m.getSupportFragmentManager().getFragments().stream()
                .filter(x -> x instanceof FragmentAppList).findFirst().get();
        RecyclerView rv = f.recyclerView;
        // Sorted before comparing, since the test does not fix the order of the rows.
        assertTrue(idleUntil(() -> TestSupport.texts(rv).stream().sorted().toList().equals(List.of("One", "Two")), 20000));
        assertEquals(View.GONE, f.getView().findViewById(R.id.loadingProsesMoreApp).getVisibility());
        for (int i = 0; i < 2; i++) {
            // The served JSON has no rating, yet each row shows 5.
            assertEquals(5f, ((RatingBar) rv.getChildAt(i).findViewById(R.id.rb_app)).getRating(), 0f);
        }
        View row = rv.getChildAt(0);
        row.findViewById(R.id.relativCategory).performClick();
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The expected URL is built from the clicked row's own title, so the check holds whichever
        // app lands first.
        assertEquals("https://example.com/" + ((TextView) row.findViewById(R.id.txtTitle)).getText(), i.getDataString());
    }

    /** Splash stores v2server's jsonURI and, with jver above the stored version, loads that list and stores jver. */
    @Test
    public void splashStoresServerValuesAndVersion() {
        // jsonURI points back at this server and jver 3 is above the stored 2.
        files.put("/v2server.json", utf8("{'jsonURI':'" + base + "/list.json','jver':3}"));
        files.put("/list.json", utf8("{'adnetwork':[{'type':'admob','startapp_appid':'1'}],"
                + "'category':[{'catname':'C','catimg':'i'}],'items':[]}"));
        PreferenceManager.saveInteger("jsVersion", 2, TestSupport.app());
        // versioncode 144 keeps the reload decided by jver alone (ScreensTest shows a versioncode
        // below 144 forces a reload).
        PreferenceManager.saveInteger("versioncode", 144, TestSupport.app());
        Robolectric.buildActivity(SplashActivity.class).setup();
        // jsVersion becomes 3 only after the list load, so this wait also covers the database
        // writes checked below.
        assertTrue(idleUntil(() -> PreferenceManager.getInteger("jsVersion", TestSupport.app()) == 3, 20000));
        assertEquals(base + "/list.json", PreferenceManager.getString("URL_SERVER", TestSupport.app()));
        // The served list has one category, so one row is stored.
        assertEquals(1, new DatabaseHandler(TestSupport.app()).getAllDataCategory().size());
    }

    /** A failed v2server read still opens About. */
    @Test
    public void splashReadFailureOpensAbout() {
        // No /v2server.json is put, so the read gets a 404.
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peek leaves the intent queued so the next line can take it.
        assertTrue(idleUntil(() -> shadowOf(s).peekNextStartedActivity() != null, 20000));
        assertEquals(About.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Robolectric tests of the splash reload rules, the About screen and MainActivity's tabs (sounds,
 * categories, latest) with the player. setUp starts the app's providers, marks the network online,
 * serves an empty promo object and opens a DatabaseHandler on the app context, so tests seed and
 * check the same tables the screens use. Splash runs are driven through serveList, the stored
 * jsVersion and versioncode preferences, and then next() to see which screen opens.
 */
package com.galtario.suaraburungprenjak;

import static com.galtario.suaraburungprenjak.TestSupport.*;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtario.suaraburungprenjak.Activity.About;
import com.galtario.suaraburungprenjak.Activity.MainActivity;
import com.galtario.suaraburungprenjak.Activity.PlayerActivity;
import com.galtario.suaraburungprenjak.Activity.SplashActivity;
import com.galtario.suaraburungprenjak.Fragments.CategoryFragment;
import com.galtario.suaraburungprenjak.Fragments.LatestFragment;
import com.galtario.suaraburungprenjak.Fragments.MainListFragment;
import com.google.android.exoplayer2.Player;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import model.BirdItem;
import model.CategoryItem;
import util.DatabaseHandler;
import util.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Read by the server on every request; setUp puts an empty promo object here because each
     * MainActivity start reads /serverpromo.json.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    private HttpServer server;
    private Context ctx;
    /**
     * Same database the activities write to, so rows seeded here appear on screen and rows loaded
     * by splash can be read back; closed in tearDown.
     */
    private DatabaseHandler db;

    @Before
    public void setUp() throws Exception {
        startProviders();
        setOnline(true);
        files.put("/serverpromo.json", utf8("{}"));
        server = serve(0, files);
        ctx = app();
        db = new DatabaseHandler(ctx);
    }

    @After
    public void tearDown() {
        db.close();
        server.stop(0);
    }

    /**
     * Serves a version file whose jsonURI points at /list.json on this server, plus a list with
     * one ad network ("startapp", app id "77"), one category "Kenari" and one item "Kenari Pagi";
     * jver is compared with the stored jsVersion.
     */
    private void serveList(int jver) {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        files.put("/v2server.json", utf8("{'jsonURI':'" + base + "/list.json','jver':" + jver + "}"));
        files.put("/list.json", utf8("{'adnetwork':[{'type':'startapp','startapp_appid':'77'}],"
                + "'category':[{'catname':'Kenari','catimg':'k.png'}],"
                + "'items':[{'file':'k.wav','title':'Kenari Pagi','description':'Kenari','type':'i.png'}]}"));
    }

    /**
     * The one-element array carries the intent out of the lambda; getNextStartedActivity removes
     * it from the queue, so it has to be kept when first seen. Fails the test if no activity
     * starts within 10 s.
     */
    private static Intent next(Activity from) {
        Intent[] n = new Intent[1];
        assertTrue(idleUntil(() -> (n[0] = shadowOf(from).getNextStartedActivity()) != null, 10000));
        return n[0];
    }

    /**
     * Runs a full splash and returns the class name of the screen it opened.
     */
    private String splash() {
        return next(Robolectric.buildActivity(SplashActivity.class).setup().get()).getComponent().getClassName();
    }

    private void put(String k, int v) {
        PreferenceManager.saveInteger(k, v, ctx);
    }

    private int num(String k) {
        return PreferenceManager.getInteger(k, ctx);
    }

    private List<String> categories() {
        return db.getAllDataCategory().stream().map(c -> c.catname).collect(toList());
    }

    /**
     * Selects tab i, then returns the view of the first attached fragment of the given class;
     * get() throws if none is attached yet.
     */
    private static View tab(MainActivity m, int i, Class<? extends Fragment> page) {
        ((TabLayout) m.findViewById(R.id.tabs)).getTabAt(i).select();
        // The condition is always false, so this is a fixed 1 s of looper time (100 steps) that
        // lets the fragment attach and load.
        idleUntil(() -> false, 1000);
        return m.getSupportFragmentManager().getFragments().stream()
                .filter(page::isInstance).findFirst().get().getView();
    }

    /** A newer jver reloads tables and ad settings, then About opens; an equal one reloads nothing; a failed list keeps the stored jver. */
    @Test
    public void splashOnlineReloadsOnNewerVersionOnly() {
        // jver 2 against stored 1 is newer, so this first run must reload the tables.
        serveList(2);
        put("jsVersion", 1);
        put("versioncode", 144);
        assertEquals(About.class.getName(), splash());
        assertEquals(List.of("Kenari"), categories());
        assertEquals("Kenari Pagi", db.getLatestPlaylist().get(0).title);
        // The list names no AdMob ids, so the three admob keys are expected to hold the app's own
        // string resources.
        assertEquals(List.of("startapp", "77", ctx.getString(R.string.admob_banner),
                ctx.getString(R.string.admob_interstitial), ctx.getString(R.string.admob_open_app)),
                Stream.of("type", "startapp_appid", "admob_banner", "admob_inter", "admob_openapp")
                        .map(k -> PreferenceManager.getString(k, ctx)).collect(toList()));
        assertEquals(2, num("jsVersion"));
        // The playlist is emptied so the next run can show whether it was reloaded.
        db.deleteAllDataPlaylist();
        assertEquals(About.class.getName(), splash());
        assertEquals(List.of("Kenari"), categories());
        // Served jver 2 now equals the stored 2: no reload, so the playlist stays empty while the
        // category is still there.
        assertTrue(db.getLatestPlaylist().isEmpty());
        serveList(3);
        // jver 3 is newer but the list is missing (404), so the stored jsVersion must stay 2 while
        // About still opens.
        files.remove("/list.json");
        assertEquals(About.class.getName(), splash());
        assertEquals(2, num("jsVersion"));
    }

    /** Offline: no-connection text, About still opens. */
    @Test
    public void splashOfflineShowsNoConnectionAndOpensAbout() {
        setOnline(false);
        // Only create() runs, so the text is read right after onCreate.
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class).create().get();
        assertEquals(ctx.getString(R.string.loadingnocon), s.<TextView>findViewById(R.id.text_progres).getText().toString());
        assertEquals(About.class.getName(), next(s).getComponent().getClassName());
    }

    /** A newer stored version keeps the tables; versioncode < 144 reloads, clearing old rows before the worker's inserts. */
    @Test
    public void splashReloadRuleUsesBothVersionAndVersionCode() throws Exception {
        serveList(2);
        // Stored 3 is above served 2 and versioncode is 144, so the first run keeps the "Old" row.
        put("jsVersion", 3);
        put("versioncode", 144);
        PreferenceManager.saveBoolean("newInstall", true, ctx);
        db.AddtoCategory(new CategoryItem("Old", "o.png"));
        splash();
        assertEquals(List.of("Old"), categories());
        put("jsVersion", 2);
        // jsVersion now equals served 2, but versioncode 143 is below 144, which forces a reload.
        put("versioncode", 143);
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class).create().get();
        // Runs main-looper tasks one at a time until dataJSONURL is set, for at most about 1000
        // tasks of 5 ms each.
        for (int t = 0; t < 1000 && s.dataJSONURL == null; t++, Thread.sleep(5)) shadowOf(s.getMainLooper()).runOneTask();
        // Then waits in real time, without running the looper, until the worker has inserted
        // "Kenari".
        for (int t = 0; t < 1000 && !categories().contains("Kenari"); t++) Thread.sleep(5);
        next(s);
        // An exact match to ["Kenari"] shows that "Old" was deleted, not just added to.
        assertEquals(List.of("Kenari"), categories());
        // The reload stores 144 as the new versioncode.
        assertEquals(144, num("versioncode"));
    }

    @Test
    public void aboutStartOpensMain() {
        About a = Robolectric.buildActivity(About.class).setup().get();
        a.findViewById(R.id.btn_start).performClick();
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        // The start button also finishes About.
        assertTrue(a.isFinishing());
    }

    /** Tab 1 lists birds.json; a tap opens the player, which readies the asset. */
    @Test
    public void soundsTabPlaysBundledSound() {
        RecyclerView list = tab(main(), 0, MainListFragment.class).findViewById(R.id.recyclerview_list);
        // texts yields each row's title then its description, so six strings stand for three
        // bundled sounds.
        assertEquals(List.of("Prenjak Lumut Call", "Prenjak Lumut", "Prenjak Jawa Song", "Prenjak Jawa",
                "Prenjak Padi Chirp", "Prenjak Padi"), texts(list));
        // Index 1 is the description of the first row shown; the intent carries that row's title
        // and its asset path.
        list.getChildAt(1).performClick();
        Intent i = next((Activity) list.getContext());
        assertEquals("sounds/prenjak2.wav", i.getStringExtra("ID_AUDIO"));
        assertEquals("Prenjak Jawa Song", i.getStringExtra("ID_NAME"));
        Robolectric.buildActivity(PlayerActivity.class, i).setup();
        // exoPlayer is static; the finally block releases it and clears the field so later tests
        // do not see a released player.
        Player p = PlayerActivity.exoPlayer;
        try {
            // STATE_READY with no player error means the asset path resolved and the file was
            // prepared.
            assertTrue(idleUntil(() -> p.getPlaybackState() == Player.STATE_READY, 10000));
            assertNull(p.getPlayerError());
        } finally {
            p.release();
            PlayerActivity.exoPlayer = null;
        }
    }

    /** Tab 3: grid, search, a tap plays the category's own first row. */
    @Test
    public void categoryTabSearchesAndOpensPlaylist() {
        for (String c : new String[]{"Kenari", "Murai", "Prenjak"}) db.AddtoCategory(new CategoryItem(c, "c.png"));
        // Its description "Kenari Lokal" only starts with "Kenari" and it is inserted first; the
        // later check for k1.wav shows a category plays the first row whose description equals its
        // name exactly.
        db.AddtoPlaylist(new BirdItem("x.wav", "Lokal Isian", "Kenari Lokal", "i.png"));
        db.AddtoPlaylist(new BirdItem("k1.wav", "Kenari Pagi", "Kenari", "i.png"));
        db.AddtoPlaylist(new BirdItem("k2.wav", "Kenari Sore", "Kenari", "i.png"));
        MainActivity m = main();
        RecyclerView grid = tab(m, 2, CategoryFragment.class).findViewById(R.id.recyclerviewOnline);
        assertTrue(grid.getLayoutManager() instanceof GridLayoutManager);
        // Compared as a set since the grid order is not checked.
        assertEquals(Set.of("Kenari", "Murai", "Prenjak"), new HashSet<>(texts(grid)));
        MenuItem search = ((Toolbar) m.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("KEN", false);
        assertTrue(idleUntil(() -> texts(grid).equals(List.of("Kenari")), 3000));
        grid.getChildAt(0).performClick();
        Intent i = next(m);
        assertEquals("Kenari", i.getStringExtra("ID_DESCRIPTION"));
        assertEquals("k1.wav", i.getStringExtra("ID_AUDIO"));
    }

    /** Tab 3 offline shows the error and takes a search; retry toasts and reloads; an empty table resets jsVersion to 1. */
    @Test
    public void categoryTabOfflineRetryAndEmpty() {
        setOnline(false);
        // mAdapter is static, so it is cleared to keep an adapter from an earlier test from being
        // reused.
        CategoryFragment.mAdapter = null;
        MainActivity m = main();
        View v = tab(m, 2, CategoryFragment.class);
        assertEquals(View.VISIBLE, v.findViewById(R.id.dialog_error_con).getVisibility());
        ((SearchView) ((Toolbar) m.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView()).setQuery("k", false);
        setOnline(true);
        // Back online, retry shows the toast and hides the error view.
        v.findViewById(R.id.ll_button_click).performClick();
        assertEquals(ctx.getString(R.string.notif_retry), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, v.findViewById(R.id.dialog_error_con).getVisibility());
        // No categories are seeded here, so the empty view shows and jsVersion is set to 1.
        assertEquals(View.VISIBLE, v.findViewById(R.id.dialog_no_category).getVisibility());
        assertEquals(1, num("jsVersion"));
    }

    /** Tab 4 lists the 20 newest playlist rows, newest first. */
    @Test
    public void latestTabListsNewestRows() {
        // 22 rows, T1 to T22, all with description "D".
        for (int n = 1; n <= 22; n++) db.AddtoPlaylist(new BirdItem("f" + n, "T" + n, "D", "i.png"));
        RecyclerView list = tab(main(), 3, LatestFragment.class).findViewById(R.id.recyclerview_list);
        assertEquals(20, list.getAdapter().getItemCount());
        // Each row gives a title then a description, so the first four strings cover the two
        // newest rows, T22 then T21.
        assertEquals(List.of("T22", "D", "T21", "D"), texts(list).subList(0, 4));
    }
}

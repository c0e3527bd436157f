/*
 * Tests PlayerActivity and the drawer screens under Robolectric. The player and the current track
 * live in static fields (exoPlayer, isPlay, music_id, music_name), so tearDown releases the player
 * and resets them. setUp serves two copies of a WAV and empty JSON from a local server and fills
 * the bundled item list. The player helpers start PlayerActivity from intent extras and wait for
 * STATE_READY. The description extra decides which queue the player steps through: bundled items,
 * a playlist category, favorites or downloads. DatabaseHandler is read to check the history,
 * favorite, playlist and download rows.
 */
package com.galtario.suaraburungprenjak;

import static androidx.appcompat.app.AppCompatDelegate.*;
import static com.galtario.suaraburungprenjak.Activity.PlayerActivity.*;
import static com.galtario.suaraburungprenjak.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.*;
import android.content.pm.*;
import android.os.*;
import androidx.appcompat.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.galtario.suaraburungprenjak.Activity.*;
import com.galtario.suaraburungprenjak.Fragments.*;
import com.google.android.exoplayer2.Player;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Collectors;
import model.BirdItem;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import util.*;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private static final String WRITE = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Instance fields, so JUnit creates them afresh for each test.
     */
    private final Context app = app();
    private final DatabaseHandler db = new DatabaseHandler(app);
    private final Path wav = Path.of("stubs/data/sounds/tone_a.wav");
    private HttpServer server;
    private String base, img;

    @Before
    public void setUp() throws Exception {
        startProviders();
        // /a.wav and /b.wav serve the same bytes; /x.wav is not served.
        server = serve(0, Map.of("/a.wav", Files.readAllBytes(wav), "/b.wav", Files.readAllBytes(wav),
                "/serverpromo.json", utf8("{}"), "/appdata.json", utf8("{}")));
        base = System.getProperty("database.url");
        img = base + "/i.png";
        // Fills MainListFragment.mItemList, which bundled() reads by position.
        MainListFragment.loadJSON(app);
    }

    @After
    public void tearDown() {
        // The player and its flags are static, so they are cleared here to keep one test's
        // playback out of the next.
        if (exoPlayer != null) exoPlayer.release();
        exoPlayer = null;
        isPlay = false;
        // Night mode is process-wide, and drawerActions changes it.
        setDefaultNightMode(MODE_NIGHT_FOLLOW_SYSTEM);
        server.stop(0);
    }

    private PlayerActivity player(int pos, String file, String name, String desc, String image) {
        Intent i = new Intent(app, PlayerActivity.class).putExtra("POSITION", pos).putExtra("ID_AUDIO", file)
                .putExtra("ID_NAME", name).putExtra("ID_DESCRIPTION", desc).putExtra("ID_IMAGE", image);
        PlayerActivity a = Robolectric.buildActivity(PlayerActivity.class, i).setup().get();
        // Waits until the track is prepared, so clicks act on a ready player.
        assertTrue(idleUntil(() -> exoPlayer.getPlaybackState() == Player.STATE_READY, 5000));
        return a;
    }

    private PlayerActivity bundled(int pos) {
        BirdItem b = MainListFragment.mItemList.get(pos);
        // "ASSET" as the image marks a bundled track.
        return player(pos, b.file, b.title, b.description, "ASSET");
    }

    private PlayerActivity kenari() {
        return player(0, base + "/a.wav", "Kenari Pagi", "Kenari", img);
    }

    private boolean pref(String key) {
        return PreferenceManager.getBoolean(key, app);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private ShowFragmentActivity screen(int id) {
        Intent i = new Intent(app, ShowFragmentActivity.class).putExtra("id", app.getString(id));
        return Robolectric.buildActivity(ShowFragmentActivity.class, i).setup().get();
    }

    /** Play/pause toggles player and title; steps stop at both ends; each track start is appended to history. */
    @Test
    public void playPauseStepsAndHistory() {
        PlayerActivity a = bundled(0);
        // Play shows the track name in the title, and pause replaces it with the btn_pause string.
        a.btnPlay.performClick();
        assertTrue(exoPlayer.getPlayWhenReady());
        assertEquals("Prenjak Lumut Call", a.getTitle.getText().toString());
        a.btnPlay.performClick();
        assertFalse(exoPlayer.getPlayWhenReady());
        assertEquals(app.getString(R.string.btn_pause), a.getTitle.getText().toString());
        // Previous at index 0 and next at the last bundled track both stop with "No Sound" instead
        // of wrapping around.
        a.btnPrevious.performClick();
        assertEquals("No Sound", toast());
        a.btn_next.performClick();
        a.btn_next.performClick();
        assertEquals("sounds/prenjak3.wav", music_id);
        a.btn_next.performClick();
        assertEquals("No Sound", toast());
        a.btnPrevious.performClick();
        a.btnPrevious.performClick();
        // History rows in insertion order; the repeated files show that starting a track again
        // adds a new row and does not reuse the old one.
        assertEquals(List.of("sounds/prenjak1.wav", "sounds/prenjak2.wav", "sounds/prenjak3.wav", "sounds/prenjak3.wav",
                "sounds/prenjak2.wav", "sounds/prenjak1.wav", "sounds/prenjak1.wav"),
                db.getAllDataHistory().stream().map(b -> b.file).collect(Collectors.toList()));
    }

    /** The queue follows the description: a category's playlist rows (opened from Latest, steps by its place there), the favorites, a download's local file. */
    @Test
    public void queueByDescription() throws Exception {
        db.AddtoPlaylist(new BirdItem(base + "/a.wav", "Kenari Pagi", "Kenari", img));
        db.AddtoPlaylist(new BirdItem(base + "/x.wav", "Murai Sore", "Murai", img));
        db.AddtoPlaylist(new BirdItem(base + "/b.wav", "Kenari Isian", "Kenari", img));
        MainActivity m = main();
        ((com.google.android.material.tabs.TabLayout) m.findViewById(R.id.tabs)).getTabAt(3).select();
        idleUntil(() -> false, 500);
        m.getSupportFragmentManager().getFragments().stream().filter(LatestFragment.class::isInstance).findFirst()
                .map(f -> ((LatestFragment) f).recyclerView.getChildAt(0)).get().performClick();
        // The player is built from the intent that the Latest row started.
        PlayerActivity a = Robolectric.buildActivity(PlayerActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        // Only "Kenari" playlist rows are in the queue, so steps never land on "Murai Sore".
        a.btnPrevious.performClick();
        assertEquals("Kenari Pagi", music_name);
        a.btn_next.performClick();
        assertEquals("Kenari Isian", music_name);
        db.AddtoFavorite(new BirdItem("sounds/prenjak3.wav", "Padi", "Favorite Prenjak Padi", "ASSET"));
        db.AddtoFavorite(new BirdItem("sounds/prenjak1.wav", "Lumut", "Favorite Prenjak Lumut", "ASSET"));
        a = player(0, "sounds/prenjak3.wav", "Padi", "Favorite Prenjak Padi", "ASSET");
        // A favorite row exists for this file, so the player opens already marked as a favorite.
        assertTrue(a.isFavorite);
        // With a favorites description, next follows the favorite rows, from prenjak3 to prenjak1.
        a.btn_next.performClick();
        assertEquals("sounds/prenjak1.wav", music_id);
        File f = new File(app.getFilesDir(), "k.mp3");
        Files.copy(wav, f.toPath());
        // A file in the app's files dir with a download description must still reach STATE_READY.
        player(0, f.getPath(), "Kenari", "Download Kenari", img);
    }

    /** btnRepeat cycles off -> repeat -> shuffle -> off, storing the mode; a new player releases the paused one and starts in the stored mode. */
    @Test
    public void repeatShuffleCycle() {
        PlayerActivity a = bundled(0);
        a.btnRepeat.performClick();
        // Each mode change is written to preferences as well as to the activity's fields.
        assertTrue(a.isRepeat && pref("isRepeat"));
        a.btnRepeat.performClick();
        assertTrue(a.isShuffle && !a.isRepeat && pref("isShuffle") && !pref("isRepeat"));
        Player paused = exoPlayer;
        a = bundled(1);
        // Building a new player releases the earlier paused one, leaving it in STATE_IDLE.
        assertEquals(Player.STATE_IDLE, paused.getPlaybackState());
        // The new player restores the stored shuffle mode.
        assertTrue(a.isShuffle);
        a.btnRepeat.performClick();
        assertFalse(a.isShuffle || a.isRepeat || pref("isShuffle"));
    }

    /** btnFavorite stores a labelled favorite row and removes it again; the favorites screen follows. */
    @Test
    public void favoriteAddRemove() {
        // The favorites screen is opened first, so its list must update while it is showing.
        RecyclerView list = screen(R.string.nav_favorite).findViewById(R.id.recyclerview_list);
        PlayerActivity a = bundled(0);
        a.btnFavorite.performClick();
        assertEquals("Favorite Prenjak Lumut", db.getSingleFavorite("sounds/prenjak1.wav").get(0).description);
        assertEquals(1, list.getAdapter().getItemCount());
        a.btnFavorite.performClick();
        assertTrue(db.getAllDataFavorite().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** Time labels, and the position saved by releaseExoPlayer is where the next start resumes. */
    @Test
    public void timeLabelsAndResume() {
        PlayerActivity a = bundled(1);
        // 65000 ms is 1 min 5 s, giving "1:05"; 3725000 ms is 1 h 2 min 5 s, giving "1:2:05", with
        // minutes unpadded once hours are shown.
        assertEquals("1:05", a.createTimeLabel(65000));
        assertEquals("1:2:05", a.createTimeLabel(3725000));
        exoPlayer.seekTo(300);
        a.btnPlay.performClick();
        // Releasing saves the position under "current" plus the file path, which the next
        // bundled(1) reads to resume at 300 ms.
        releaseExoPlayer();
        assertEquals(300, PreferenceManager.getLong("currentsounds/prenjak2.wav", app));
        bundled(1);
        assertEquals(300, exoPlayer.getCurrentPosition());
    }

    /** Download: confirm, permission, enqueue into Downloads/<app_name>/, completion row, Downloads screen, search. */
    @Test
    public void downloadFlow() {
        PlayerActivity a = kenari();
        a.btn_Download.performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.download), shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the dialog's click handling before checking for the permission request.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{WRITE}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        shadowOf((android.app.Application) app).grantPermissions(WRITE);
        // The permission result is delivered by hand, with request code 1.
        a.onRequestPermissionsResult(1, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request r = shadowOf(dm).getRequest(0);
        assertEquals(base + "/a.wav", shadowOf(r).getUri().toString());
        // Downloads go to a folder named after app_name under the public Downloads directory, and
        // each file is named after the track title.
        String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Prenjak Bird Sounds";
        assertEquals(new File(dir, "Kenari Pagi.wav"), new File(shadowOf(r).getDestination().getPath()));
        // The completion broadcast is what writes the download row into the database.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        BirdItem row = db.getAllDataDownload().get(0);
        assertEquals(dir + "/Kenari Pagi.wav", row.file);
        assertEquals("Download Kenari", row.description);
        ShowFragmentActivity s = screen(R.string.nav_download);
        RecyclerView list = s.findViewById(R.id.recyclerview);
        assertTrue(texts(list).contains("Kenari Pagi"));
        Toolbar bar = s.findViewById(R.id.toolbar);
        ((SearchView) bar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("murai", false);
        // The search filters the Downloads list; "murai" matches no row, so the list ends up
        // empty.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 0, 2000));
    }

    /** No download: bundled or saved track ("Complete "), offline, denied permission. */
    @Test
    public void downloadNotAsked() {
        // A bundled track is never downloaded; the "Complete " toast is shown instead.
        bundled(0).btn_Download.performClick();
        assertEquals("Complete ", toast());
        PlayerActivity a = kenari();
        // A denied permission shows no_permission and enqueues nothing.
        a.onRequestPermissionsResult(1, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.no_permission), toast());
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        // A true preference under the track title marks it as already saved, so Download again
        // shows "Complete ".
        PreferenceManager.saveBoolean("Kenari Pagi", true, app);
        a.btn_Download.performClick();
        assertEquals("Complete ", toast());
        // Offline, Download only toasts the error, and no confirmation dialog is ever shown.
        setOnline(false);
        a.btn_Download.performClick();
        assertEquals("Internet Connection Error", toast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** At a track's end: off stops it, repeat keeps replaying it, shuffle moves on through the queue. */
    @Test
    public void trackEnd() {
        PlayerActivity a = bundled(0);
        a.btnPlay.performClick();
        // With repeat off, the track plays to its end, isPlay clears and the player stops.
        assertTrue(idleUntil(() -> !isPlay, 3000));
        assertFalse(exoPlayer.getPlayWhenReady());
        // One click from off switches to repeat.
        a.btnRepeat.performClick();
        a.btnPlay.performClick();
        idleUntil(() -> false, 2000);
        assertTrue(isPlay && exoPlayer.getPlayWhenReady() && exoPlayer.getPlaybackState() != Player.STATE_ENDED);
        // Repeat replays the same track without adding a history row.
        assertEquals(1, db.getAllDataHistory().size());
        // A second click switches to shuffle, which moves to another track and so adds a history
        // row.
        a.btnRepeat.performClick();
        assertTrue(idleUntil(() -> db.getAllDataHistory().size() > 1, 5000));
    }

    /**
     * Replaces the statically imported TestSupport.main inside this class, with a 300 ms idle so
     * the home screen can settle.
     */
    private MainActivity main() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> false, 300);
        return m;
    }

    private Intent select(MainActivity m, int item) {
        // Selects the drawer item directly and returns the intent it started.
        m.onNavigationItemSelected(m.navigationView.getMenu().findItem(item));
        return shadowOf(m).getNextStartedActivity();
    }

    /** Favorites, History, Downloads and Settings open ShowFragmentActivity with their title and fragment. */
    @Test
    public void drawerScreens() {
        MainActivity m = main();
        int[] items = {R.id.nav_favorite, R.id.nav_history, R.id.nav_download, R.id.nav_settings};
        String[] titles = {"Favorite", "History", "Download", "Settings"};
        Class<?>[] fragments = {FavoriteFragment.class, HistoryFragment.class, DownloadFragment.class, SettingFragment.class};
        for (int k = 0; k < 4; k++) {
            ShowFragmentActivity s = Robolectric.buildActivity(ShowFragmentActivity.class, select(m, items[k])).setup().get();
            assertEquals(fragments[k], s.getSupportFragmentManager().findFragmentById(R.id.fg_container).getClass());
            assertEquals(titles[k], ((Toolbar) s.findViewById(R.id.toolbar)).getTitle().toString());
        }
    }

    /** Share, send, privacy policy and rate start what they name; theme flips night mode and stores it. */
    @Test
    public void drawerActions() {
        MainActivity m = main();
        Intent share = select(m, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        ResolveInfo gm = new ResolveInfo();
        gm.activityInfo = new ActivityInfo();
        gm.activityInfo.packageName = "com.example.gm";
        gm.activityInfo.name = "com.example.gm.Compose";
        // A resolver for text/plain ACTION_SEND is registered, so nav_send is expected to target
        // that component.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), gm);
        Intent send = select(m, R.id.nav_send);
        assertEquals("com.example.gm.Compose", send.getComponent().getClassName());
        Intent view = select(m, R.id.nav_police);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(app.getString(R.string.privacy_policy_url), view.getDataString());
        // The first toggle switches to night mode and stores both uiMode and theme_default; the
        // second switches back and clears uiMode.
        select(m, R.id.nav_theme);
        assertEquals(MODE_NIGHT_YES, getDefaultNightMode());
        assertTrue(pref("uiMode") && pref("theme_default"));
        select(m, R.id.nav_theme);
        assertEquals(MODE_NIGHT_NO, getDefaultNightMode());
        assertFalse(pref("uiMode"));
    }

    /** The settings switch stores "swNotification". */
    @Test
    public void settingsSwitch() {
        SwitchCompat sw = screen(R.string.nav_settings).findViewById(R.id.swNotification);
        // Each click flips the switch and stores its new state.
        sw.performClick();
        assertTrue(pref("swNotification"));
        sw.performClick();
        assertFalse(pref("swNotification"));
    }
}

/*
 * Runs the splash screen: it reads a server entry holding a data URL and a data version, decides
 * whether the local database needs refreshing, and then opens the About screen after a short
 * delay. When online, onCreate attaches a listener to "v2server". The listener compares the server
 * version with the stored "jsVersion" and either continues straight away or calls loadParseDATA.
 * That method clears old rows, downloads and parses the JSON on a background thread, inserts
 * categories and bird items, and then saves the version flags on the UI thread before moving on.
 * Every path that does not finish the activity ends in loadingSplash.
 */
package com.galtario.suaraburungprenjak.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galtario.suaraburungprenjak.R;

import database.Database;
import database.DatabaseRef;
import database.DbError;
import database.Snapshot;
import database.ValueListener;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.DatabaseHandler;
import util.NetworkUtils;
import util.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;

import snapshot.ChildNode;
import snapshot.NodeIndex;

import model.BirdItem;
import model.CategoryItem;

public class SplashActivity extends AppCompatActivity {

    public ProgressBar progressBar;
    public TextView text_progres;
    public DatabaseHandler mDatabaseHandler;
    /**
     * Data version read from the server's "jver" child; after an import it is written to
     * "jsVersion" so the next launch can skip the download.
     */
    public int version;
    /**
     * URL of the JSON data file, taken from the server's "jsonURI" child and also stored under
     * "URL_SERVER".
     */
    public String dataJSONURL;
    /**
     * The reference and the listener are kept as fields so onDestroy can detach the same listener
     * from the same reference.
     */
    public ValueListener mValueEventListener;
    public DatabaseRef mDatabaseVersion;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView so the splash layout is drawn without
        // the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        progressBar = findViewById(R.id.loadingProgres);
        text_progres = findViewById(R.id.text_progres);
        text_progres.setText(getResources().getString(R.string.loading_list));

        // only continue when running under the expected package name
        String myPackage = getApplication().getPackageName().replace("suaraburungprenjak","");
        // The replace removes the app name, so "com.galtario.suaraburungprenjak" becomes "com.galtario.".
        // Any other package finishes the activity without opening another screen.
        if(myPackage.equals("com.galtario.")){
            // Offline, the version check is skipped: the splash shows the no-connection text and
            // goes on with whatever data is already stored.
            if(NetworkUtils.isNetworkAvailable(this)){
                mDatabaseHandler = new DatabaseHandler(this);
                mDatabaseVersion = Database.getInstance().getReference().child("v2server");
                mValueEventListener = new ValueListener() {
                    @Override
                    public void onDataChange(Snapshot snapshot) {
                        for (ChildNode snapshots : snapshot.node) {
                            // per-child reference and node are created but not used
                            snapshot.ref.child(snapshots.key.name);
                            NodeIndex.of(snapshots.node);
                            // requireNonNull throws NullPointerException when jsonURI or jver is
                            // missing, and parseInt throws NumberFormatException when jver is not
                            // a whole number.
                            dataJSONURL = Objects.requireNonNull(snapshot.child("jsonURI").getValue()).toString();
                            version = Integer.parseInt(Objects.requireNonNull(snapshot.child("jver").getValue()).toString());
                            PreferenceManager.saveString("URL_SERVER", dataJSONURL, SplashActivity.this);
                        }
                        Log.v("dataJSONURL",dataJSONURL);

                        // The download is skipped only when both stored values are current.
                        // Example: stored jsVersion 5, server jver 5, stored versioncode 144 skips
                        // it; if jver rises to 6, or versioncode is below 144, loadParseDATA runs.
                        if (PreferenceManager.getInteger("jsVersion",SplashActivity.this) >= version && PreferenceManager.getInteger("versioncode",SplashActivity.this) >= 144) {
                            progressBar.setProgress(100);
                            loadingSplash();
                            Log.v("noupdatedata", "No Update Data");
                        } else {
                            loadParseDATA(dataJSONURL);
                        }
                    }

                    @Override
                    public void onCancelled(DbError error) {
                        // When the read is cancelled, no version is compared and the splash moves
                        // on using the locally stored data.
                        Log.w("v2server", error.toException());
                        loadingSplash();
                    }
                };
                // The callback arrives later, so the status text is switched to "please wait"
                // right after the listener is registered.
                mDatabaseVersion.addValueListener(mValueEventListener);
                text_progres.setText(getResources().getString(R.string.pleasewait));
            }else {
                text_progres.setText(getResources().getString(R.string.loadingnocon));
                loadingSplash();
            }
        }else {
            finish();
        }
    }

    /**
     * prepareDatabase runs on the calling thread before the download starts. Fetching and parsing
     * happen on a single-thread executor, and the results come back to the UI thread through
     * runOnUiThread.
     */
    public void loadParseDATA(final String dataURL){
        prepareDatabase(SplashActivity.this);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                JSONObject json = new JSONObject(NetworkUtils.getJSONString(dataURL));
                // Only the first entry of "adnetwork" is read, for the ad type and the StartApp
                // id. The AdMob unit ids are copied from local string resources, not from the
                // JSON.
                JSONObject menuItem = json.getJSONArray("adnetwork").getJSONObject(0);
                PreferenceManager.saveString("type",menuItem.getString("type"),SplashActivity.this);
                PreferenceManager.saveString("admob_banner",getResources().getString(R.string.admob_banner),SplashActivity.this);
                PreferenceManager.saveString("admob_inter",getResources().getString(R.string.admob_interstitial),SplashActivity.this);
                PreferenceManager.saveString("admob_openapp",getResources().getString(R.string.admob_open_app),SplashActivity.this);
                PreferenceManager.saveString("startapp_appid",menuItem.getString("startapp_appid"),SplashActivity.this);

                JSONArray Categoryarray = json.getJSONArray("category");
                for (int i = 0; i < Categoryarray.length(); i++) {
                    JSONObject menuItem2 = Categoryarray.getJSONObject(i);
                    mDatabaseHandler.AddtoCategory(new CategoryItem(
                            menuItem2.getString("catname"),
                            menuItem2.getString("catimg")));
                }

                JSONArray itemsArray = json.getJSONArray("items");
                for (int i = 0; i < itemsArray.length(); i++) {
                    JSONObject menuItem2 = itemsArray.getJSONObject(i);
                    mDatabaseHandler.AddtoPlaylist(new BirdItem(
                            menuItem2.getString("file"),
                            menuItem2.getString("title"),
                            menuItem2.getString("description"),
                            menuItem2.getString("type")));
                    // The maximum is reset to the item count on every pass, and the progress is
                    // set to the current index i.
                    progressBar.setProgress(i);
                    progressBar.setMax(itemsArray.length());
                }

            } catch (Exception e) {
                e.printStackTrace();
                version = PreferenceManager.getInteger("jsVersion", SplashActivity.this);
            }

            // Navigation and the preference writes run on the main thread only after the
            // background work has finished or failed.
            runOnUiThread(() -> {
                loadingSplash();
                // After a failed import jsVersion stays as stored; else the next launch skips the
                // download unless the server version rises.
                PreferenceManager.saveInteger("jsVersion", version, SplashActivity.this);
                // newInstall true makes the next prepareDatabase empty both tables. versioncode
                // 144 meets the threshold in the skip check in onCreate.
                PreferenceManager.saveBoolean("newInstall", true, SplashActivity.this);
                PreferenceManager.saveInteger("versioncode",144, SplashActivity.this);
            });

        });
        // shutdown still lets the queued import run to completion; it only stops the executor from
        // taking new tasks, so its thread ends afterwards.
        executor.shutdown();
    }

    /**
     * When newInstall is stored as true (each finished loadParseDATA run sets it), the playlist
     * and category tables are emptied so the new import does not add to the old rows.
     */
    private static void prepareDatabase(SplashActivity mainActivity) {
        mainActivity.text_progres.setText(R.string.notif_loaddata);
        if(PreferenceManager.getBoolean("newInstall", mainActivity)){
            mainActivity.mDatabaseHandler.deleteAllDataPlaylist();
            mainActivity.mDatabaseHandler.deleteAllDataCategory();
        }
    }

    /**
     * The splash finishes after starting About, so pressing Back from About does not return here.
     */
    private static void openAboutScreen(SplashActivity mainActivity) {
        mainActivity.startActivity(new Intent(mainActivity, About.class));
        mainActivity.finish();
    }

    private void loadingSplash(){
        // A no-argument Handler posts to the calling thread's Looper; About opens 2500 ms later.
        new Handler().postDelayed(() -> openAboutScreen(SplashActivity.this), 2500);
    }

    @Override
    public void onDestroy() {
        // The listener is only removed while a connection is available. The catch also covers the
        // case where onCreate took the offline branch and mDatabaseVersion is still null.
        if(NetworkUtils.isNetworkAvailable(this)){
            try {
                mDatabaseVersion.removeListener(mValueEventListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            Log.v("no_internet","No Internet Connection");
        }
        super.onDestroy();
    }
}

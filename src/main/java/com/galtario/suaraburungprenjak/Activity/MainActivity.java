/*
 * Runs the app's main screen: a toolbar and navigation drawer around a four-page ViewPager that is
 * kept in step with a TabLayout. On creation it starts ads, asks the Play update manager about a
 * flexible update, and, when the network is up, listens on the "serverpromo" database node to
 * decide whether to show a promo. Drawer items open ShowFragmentActivity with a string "id" extra,
 * switch night mode, or hand off to AppPromotion. Update state passes from checkUpdate through
 * handleAppUpdateInfo and the install listener to popUp, whose snackbar finishes the install.
 * onDestroy removes the database and update listeners set up in onCreate.
 */
package com.galtario.suaraburungprenjak.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import app.promo.AdManager;
import app.promo.AppPromotion;

import com.galtario.suaraburungprenjak.Fragments.CategoryFragment;
import com.galtario.suaraburungprenjak.Fragments.FragmentAppList;
import com.galtario.suaraburungprenjak.Fragments.LatestFragment;
import com.galtario.suaraburungprenjak.Fragments.MainListFragment;
import com.galtario.suaraburungprenjak.R;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.install.InstallState;

import database.Database;
import database.DatabaseRef;
import database.DbError;
import database.Snapshot;
import database.ValueListener;

import com.google.android.play.core.install.InstallStateUpdatedListener;

import java.util.ArrayList;
import java.util.Objects;

import snapshot.ChildNode;
import snapshot.NodeIndex;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import util.DatabaseHandler;
import util.NetworkUtils;
import util.PreferenceManager;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    public SectionsPagerAdapter mSectionsPagerAdapter;
    public TabLayout tabLayout;
    public NavigationView navigationView;
    private ViewPager mViewPager;
    private AppUpdateManager appUpdateManager;
    /**
     * Request code passed to startUpdateFlowForResult in handleAppUpdateInfo and matched again in
     * onActivityResult.
     */
    public int MY_REQUEST_CODE = 999;
    public DatabaseHandler mDatabaseHandler;
    public DatabaseRef mDatabase;
    /**
     * Kept in a field so onDestroy can remove the same listener instance it added.
     */
    public ValueListener mValueEventListener;
    /**
     * dataURL, dataTitle and dataIMG are filled by the database listener and passed to
     * AppPromotion.showPromoAds only when all three are non-empty.
     */
    public String dataURL;
    public String dataTitle;
    public String dataIMG;
    /**
     * Static, so it is shared by every MainActivity instance and keeps the last promo id read
     * until the process ends. It starts at 0.
     */
    public static int dataID;

    /*--- Depedency for InAppUpdate ---*/
    public InstallStateUpdatedListener installStateUpdatedListener = new InstallStateUpdatedListener() {
        // Raw status codes are compared here. 11 leads to the same popUp that handleAppUpdateInfo
        // shows for a DOWNLOADED status. 4 stops further callbacks. Any other status is only
        // logged.
        @Override
        public void onStateUpdate(InstallState installState) {
            if (installState.installStatus() == 11) {
                popUp();
            } else if (installState.installStatus() == 4) {
                if (appUpdateManager != null) {
                    appUpdateManager.unregisterListener(installStateUpdatedListener);
                }
            } else {
                Log.i("ContentValues", "InstallStateUpdatedListener: state: " + installState.installStatus());
            }
        }
    };

    /**
     * Maps pager positions to fragments. getCount must stay equal to the four tabs added in
     * onCreate, or tab positions and pages no longer line up.
     */
    public static final class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch(position) {
                case 0:
                    return new MainListFragment();
                case 1:
                    return new FragmentAppList();
                case 2:
                    return new CategoryFragment();
                // Position 3, the last of the four, falls through to here.
                default:
                    return new LatestFragment();
            }
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the update flow uses this request code. A cancelled or failed flow is logged and
        // not retried until the next checkUpdate.
        if (requestCode == MY_REQUEST_CODE) {
            if (resultCode != RESULT_OK) {
                Log.d("onActivity", "Update flow failed! Result code: " + resultCode);
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer takes the first back press. Otherwise the interstitial and rating dialog
        // are shown. This method never calls super.onBackPressed, so it does not finish the
        // activity itself.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
        } else {
            AdManager.showInterOnBackPress(this);
            AppPromotion.showDialog(this, getResources().getString(R.string.notif_rate));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AdManager.initialAds(this);
        AdManager.loadBannerAd(this);
        checkUpdate();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncs the toggle icon with the current drawer state
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.getMenu().getItem(0).setChecked(true);

        // The label is only adjusted after theme_default has been saved by the drawer's theme
        // item. Before that the menu keeps its layout title. With uiMode true the item reads
        // nav_light.
        if (PreferenceManager.getBoolean("theme_default",this)) {
            if (PreferenceManager.getBoolean("uiMode",this)) {
                navigationView.getMenu().findItem(R.id.nav_theme).setTitle(getResources().getString(R.string.nav_light));
            } else {
                navigationView.getMenu().findItem(R.id.nav_theme).setTitle(getResources().getString(R.string.nav_dark));
            }
        }
        mViewPager = findViewById(R.id.container);
        tabLayout = findViewById(R.id.tabs);

        // The support fragment manager backs the adapter, so pages are kept as fragments of this
        // activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);

        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_text_1)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_text_2)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_text_3)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_text_4)));
        // Pager-to-tab sync is the page change listener added here. Tab-to-pager sync
        // is the listener below.
        TabLayout.TabLayoutOnPageChangeListener pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        mViewPager.addOnPageChangeListener(pageChangeListener);
        // Only selection moves the pager. Unselect and reselect are left empty on purpose, so
        // tapping the current tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Without a network at start-up, no listener is attached and mDatabase stays null.
        // onDestroy handles that case.
        if (NetworkUtils.isNetworkAvailable(this)) {
            mDatabaseHandler = new DatabaseHandler(this);
            mDatabase = Database.getInstance().getReference().child("serverpromo");
            // Read from the database
            mValueEventListener = new ValueListener() {
                @Override
                public void onDataChange(Snapshot dataSnapshot) {
                    for (ChildNode data:dataSnapshot.node) {
                        // builds the child's reference and node
                        dataSnapshot.ref.child(data.key.name);
                        NodeIndex.of(data.node);
                        // Each field is read from the parent snapshot. requireNonNull throws
                        // NullPointerException if a field is missing, and parseInt throws
                        // NumberFormatException if dataID is not an integer.
                        dataID = Integer.parseInt(Objects.requireNonNull(dataSnapshot.child("dataID").getValue()).toString());
                        dataTitle = Objects.requireNonNull(dataSnapshot.child("dataTitle").getValue()).toString();
                        dataIMG = Objects.requireNonNull(dataSnapshot.child("dataIMG").getValue()).toString();
                        dataURL = Objects.requireNonNull(dataSnapshot.child("dataURL").getValue()).toString();
                    }

                    // Shows a promo only for an id newer than the stored "promo" value. For
                    // example, stored 3 and dataID 5 goes on, while dataID 3 does nothing. It also
                    // needs all three strings to be non-empty and the "adPromo" preference to be
                    // true.
                    if (PreferenceManager.getInteger("promo",getApplicationContext()) < dataID) {
                        if (!TextUtils.isEmpty(dataTitle)
                                && !TextUtils.isEmpty(dataIMG)
                                && !TextUtils.isEmpty(dataURL)) {
                            if (PreferenceManager.getBoolean("adPromo", getApplicationContext())) {
                                AppPromotion.showPromoAds(MainActivity.this, dataTitle, dataIMG, dataURL);
                            }
                        } else {
                            Log.v("nodata", "No Data Connection");
                        }
                    }
                }
                @Override
                public void onCancelled(DbError databaseError) {
                    // Errors reported by the database only show a toast. No promo state changes.
                    Toast.makeText(getApplicationContext(), "Firebase Database Error", Toast.LENGTH_SHORT).show();
                }
            };

            mDatabase.addValueListener(mValueEventListener);

        } else {
            Log.v("no_internet", "No Internet Connection");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AdManager.loadInterstitialAd(this);
    }

    @Override
    public void onDestroy() {
        // The network check is repeated here. When the network was down in onCreate, mDatabase is
        // null and the resulting exception is caught and printed.
        if (NetworkUtils.isNetworkAvailable(this)) {

            try {
                mDatabase.removeListener(mValueEventListener);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else {
            Log.v("no_internet", "No Internet Connection");
        }

        PlayerActivity.releaseExoPlayer();
        // The null check covers a destroy that happens before checkUpdate has created the manager.
        if (appUpdateManager != null) appUpdateManager.unregisterListener(installStateUpdatedListener);
        super.onDestroy();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The "id" extra is a localized string resource. ShowFragmentActivity compares it against
        // the same resources to pick its fragment, so both sides must use identical resource ids.
        Intent intent = new Intent(getApplicationContext(), ShowFragmentActivity.class);
        // Home is already shown here, so this branch only falls through to close the drawer.
        if (id == R.id.nav_home) {

        } else if (id == R.id.nav_favorite) {
            intent.putExtra("id", getResources().getString(R.string.nav_favorite));
            startActivity(intent);

        } else if (id == R.id.nav_history) {
            intent.putExtra("id", getResources().getString(R.string.nav_history));
            startActivity(intent);

        } else if (id == R.id.nav_download) {
            intent.putExtra("id", getResources().getString(R.string.nav_download));
            startActivity(intent);

        } else if (id == R.id.nav_settings) {
            intent.putExtra("id", getResources().getString(R.string.nav_settings));
            startActivity(intent);

        } else if (id == R.id.nav_theme) {
            // Flips the stored uiMode, applies the matching default night mode and updates the
            // item label. Saving theme_default lets onCreate restore the label on later launches.
            if (PreferenceManager.getBoolean("uiMode",this)) {
                navigationView.getMenu().findItem(R.id.nav_theme).setTitle(getResources().getString(R.string.nav_light));
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                PreferenceManager.saveBoolean("uiMode",false,this);
            } else {
                navigationView.getMenu().findItem(R.id.nav_theme).setTitle(getResources().getString(R.string.nav_dark));
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                PreferenceManager.saveBoolean("uiMode",true,this);
            }
            PreferenceManager.saveBoolean("theme_default",true,this);
        } else if (id == R.id.nav_rate) {
            AppPromotion.reviewApp(this);
        } else if (id == R.id.nav_share) {
            AppPromotion.shareApp(this);
        } else if (id == R.id.nav_send) {
            AppPromotion.sendApp(this);
        } else if (id == R.id.nav_police) {
            Intent urlintent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.privacy_policy_url)));
            startActivity(urlintent);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawers();
        // Returning true marks the tapped item as handled, and the drawer is closed for every
        // branch, including nav_home.
        return true;
    }

    /*--- Depedency for InAppUpdate ---*/
    private void checkUpdate() {
        // The listener is registered before update info is requested, so install-state changes
        // from the flow started by handleAppUpdateInfo reach it.
        appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.registerListener(installStateUpdatedListener);

        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        // The success callback runs on the main thread because it may start an activity flow or
        // show a snackbar.
        appUpdateInfoTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, appUpdateInfo -> handleAppUpdateInfo(MainActivity.this,appUpdateInfo));
    }

    /**
     * Static, and given the activity explicitly, so it reaches appUpdateManager and
     * MY_REQUEST_CODE through that reference.
     */
    private static void handleAppUpdateInfo(MainActivity activity, AppUpdateInfo appUpdateInfo) {
        // A flexible update downloads in the background while the app stays usable. Its result
        // arrives in onActivityResult. An update already downloaded in an earlier run skips
        // straight to the install snackbar.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            try {
                activity.appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, activity, activity.MY_REQUEST_CODE);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
                Log.e("error", "error" + e.toString());
            }
        } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            activity.popUp();
        } else {
            Log.e("TAG", "checkForAppUpdateAvailability: something else");
        }
    }

    /**
     * Finds a host for an indefinite snackbar whose Install action calls completeUpdate.
     */
    private void popUp() {
        View view = findViewById(R.id.container);
        ViewGroup group = null;
        // walks up to the nearest CoordinatorLayout or content frame to host the snackbar
        do {
            if (view instanceof CoordinatorLayout) {
                group = (ViewGroup) view;
                break;
            }
            // A FrameLayout other than the content frame is kept as a fallback host while the walk
            // continues upward. The content frame or a CoordinatorLayout ends the walk.
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    group = (ViewGroup) view;
                    break;
                }
                group = (ViewGroup) view;
            }
            if (view != null) {
                ViewParent parent = view.getParent();
                if (parent instanceof View) {
                    view = (View) parent;
                } else {
                    view = null;
                }
            }
        } while (view != null);
        // Reached only if no CoordinatorLayout or FrameLayout lies above the pager container, for
        // example when findViewById returned null.
        if (group == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }
        // LENGTH_INDEFINITE keeps the message on screen until the user acts on it or it is
        // dismissed.
        Snackbar snackbar = Snackbar.make(group, "New app is ready!", Snackbar.LENGTH_INDEFINITE);

        View.OnClickListener installListener = v -> {
            if (appUpdateManager != null) {
                // completeUpdate asks Play to install the downloaded update. The null check guards
                // a tap that comes after the manager was never set.
                appUpdateManager.completeUpdate();
            }
        };

        snackbar.setAction("Install", installListener);
        int bgColor = getResources().getColor(R.color.colorWhite);
        snackbar.setActionTextColor(bgColor);
        snackbar.show();
    }
}

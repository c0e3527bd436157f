/*
 * Shows one of four secondary screens chosen by the "id" extra sent from MainActivity's drawer. It
 * matches the extra against the same string resources used as drawer labels, sets the toolbar
 * title to that label and puts the matching fragment into fg_container. An id that matches none
 * leaves the container empty.
 */
package com.galtario.suaraburungprenjak.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.promo.AdManager;

import com.galtario.suaraburungprenjak.Fragments.DownloadFragment;
import com.galtario.suaraburungprenjak.Fragments.FavoriteFragment;
import com.galtario.suaraburungprenjak.Fragments.HistoryFragment;
import com.galtario.suaraburungprenjak.Fragments.SettingFragment;
import com.galtario.suaraburungprenjak.R;

public class ShowFragmentActivity extends AppCompatActivity {
    /**
     * Holds the label string from the intent. It is not a numeric id.
     */
    public String id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_fragment);
        AdManager.loadBannerAd(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // A missing extra makes id null, and the equals call below then throws
        // NullPointerException.
        id = getIntent().getStringExtra("id");
        if(id.equals(getResources().getString(R.string.nav_favorite))) {
            toolbar.setTitle(getResources().getString(R.string.nav_favorite));
            androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
            // replace discards whatever fragment is already in fg_container, so only one screen
            // shows at a time.
            ft.replace(R.id.fg_container, new FavoriteFragment());
            ft.commit();
        } else if(id.equals(getResources().getString(R.string.nav_history))) {
            toolbar.setTitle(getResources().getString(R.string.nav_history));
            androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fg_container, new HistoryFragment());
            ft.commit();
        } else if(id.equals(getResources().getString(R.string.nav_download))) {
            toolbar.setTitle(getResources().getString(R.string.nav_download));
            androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fg_container, new DownloadFragment());
            ft.commit();
        } else if(id.equals(getResources().getString(R.string.nav_settings))) {
            toolbar.setTitle(getResources().getString(R.string.nav_settings));
            androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fg_container, new SettingFragment());
            ft.commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow reuses the back handling, so it closes this screen and returns to
        // MainActivity.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}

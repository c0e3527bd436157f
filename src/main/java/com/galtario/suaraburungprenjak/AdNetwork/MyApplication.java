/*
 * Application entry point that sets up ads and the theme at process start. The app-open ad manager
 * is created only when the ads status flag is on and the stored ad "type" is "admob". The night
 * mode comes from "uiMode" when "theme_default" is set; otherwise it follows the system.
 */
package com.galtario.suaraburungprenjak.AdNetwork;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import app.promo.AdManager;

import util.PreferenceManager;

public class MyApplication extends Application{
    /**
     * Static reference that keeps the manager, and with it its lifecycle registrations, reachable
     * for the life of the process.
     */
    private static AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        if(PreferenceManager.getBooleanAds(AdManager.STATUS_AD,this)){
            if (PreferenceManager.getString("type",this).equals("admob")) {
                appOpenManager = new AppOpenManager(MyApplication.this);
            }
        }else {
            AdManager.showToast();
        }

        if (PreferenceManager.getBoolean("theme_default", this)) {
            if (PreferenceManager.getBoolean("uiMode", this)) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
        }else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}

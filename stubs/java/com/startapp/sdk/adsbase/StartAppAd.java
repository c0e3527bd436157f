// Stand-in for StartApp's StartAppAd (not served here): a full-screen ad shown as a blank Dialog.
package com.startapp.sdk.adsbase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class StartAppAd {
    private final Context context;

    public StartAppAd(Context context) {
        this.context = context;
    }

    /**
     * Empty here; StartApp's call turns off its splash ad.
     */
    public static void disableSplash() {}

    public static void onBackPressed(Context context) {
        new StartAppAd(context).showAd();
    }

    /** Shows a blank Dialog when StartAppSDK has an app id and the context is a running Activity. */
    public boolean showAd() {
        if (!StartAppSDK.hasAppId() || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return false;
        }
        Activity activity = (Activity) context;
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        View blank = new View(activity);
        blank.setBackgroundColor(Color.LTGRAY);
        dialog.setContentView(blank);
        dialog.show();
        return true;
    }
}

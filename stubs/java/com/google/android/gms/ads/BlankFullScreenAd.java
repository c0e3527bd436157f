// Stand-in helper for AdMob's full-screen ads (not served here): loads asynchronously and shows as a blank Dialog.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

/** Shared base of InterstitialAd and AppOpenAd; not part of the real SDK's API. */
public abstract class BlankFullScreenAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    protected BlankFullScreenAd() {}

    /** Posts callback.onAdLoaded(ad) to the main looper, or onAdFailedToLoad when unitId is empty. */
    protected static <T> void deliver(String unitId, AdLoadCallback<T> callback, T ad) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            // Only an empty unit id fails here; any other id loads at once and no request is made,
            // unlike AdMob, which fetches over the network and can fail for no fill or network
            // errors.
            if (TextUtils.isEmpty(unitId)) {
                callback.onAdFailedToLoad(new LoadAdError(1, "Ad unit id is empty"));
            } else {
                callback.onAdLoaded(ad);
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(2, "No running activity to show the ad"));
            }
            return;
        }
        if (shown) {
            if (callback != null) callback.onAdFailedToShowFullScreenContent(new AdError(3, "Ad has already been shown"));
            return;
        }
        shown = true;
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        View blank = new View(activity);
        blank.setBackgroundColor(Color.LTGRAY);
        dialog.setContentView(blank);
        dialog.setOnDismissListener(d -> {
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
        dialog.show();
        if (callback != null) callback.onAdShowedFullScreenContent();
    }
}

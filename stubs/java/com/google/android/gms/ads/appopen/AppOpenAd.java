// Stand-in for AdMob's AppOpenAd (not served here): a blank full-screen Dialog, loaded asynchronously.
package com.google.android.gms.ads.appopen;

import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.BlankFullScreenAd;

public class AppOpenAd extends BlankFullScreenAd {
    private AppOpenAd() {}

    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback callback) {
        deliver(adUnitId, callback, new AppOpenAd());
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}

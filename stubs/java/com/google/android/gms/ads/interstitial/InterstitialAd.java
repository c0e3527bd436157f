// Stand-in for AdMob's InterstitialAd (not served here): a blank full-screen Dialog, loaded asynchronously.
package com.google.android.gms.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.BlankFullScreenAd;

public class InterstitialAd extends BlankFullScreenAd {
    private InterstitialAd() {}

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        deliver(adUnitId, callback, new InterstitialAd());
    }
}

// Stand-in for AdMob's AdListener (not served here): banner ad events, all no-ops by default.
package com.google.android.gms.ads;

/**
 * Lacks AdMob's onAdImpression callback.
 */
public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(LoadAdError error) {}

    public void onAdClicked() {}

    public void onAdClosed() {}

    public void onAdOpened() {}
}

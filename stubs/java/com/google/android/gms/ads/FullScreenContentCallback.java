// Stand-in for AdMob's FullScreenContentCallback (not served here): full-screen ad events, no-ops by default.
package com.google.android.gms.ads;

/**
 * Lacks AdMob's onAdImpression and onAdClicked.
 */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {}

    public void onAdDismissedFullScreenContent() {}

    public void onAdFailedToShowFullScreenContent(AdError adError) {}
}

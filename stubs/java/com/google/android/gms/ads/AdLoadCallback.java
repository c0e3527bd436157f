// Stand-in for AdMob's AdLoadCallback (not served here): the outcome of a full-screen ad load, no-ops by default.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<T> {
    public void onAdLoaded(T ad) {}

    public void onAdFailedToLoad(LoadAdError error) {}
}

/*
 * Holds a single app-open ad for the whole process and shows it when the app comes to the
 * foreground. The constructor registers for activity callbacks, which keep track of the current
 * activity, and for process lifecycle events. On each process ON_START a cached ad is shown if it
 * was loaded less than four hours ago; otherwise a new load is started. Dismissing an ad drops it
 * and fetches the next one. The ad unit id is read from the "admob_openapp" preference.
 */
package com.galtario.suaraburungprenjak.AdNetwork;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

import util.PreferenceManager;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private static final String LOG_TAG = "AppOpenManager";
    /**
     * Cached ad: null until a load succeeds, and set back to null after the ad is dismissed.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final MyApplication myApplication;
    /**
     * The last activity that was started or resumed. It supplies the context for the preference
     * lookup and the activity the ad is shown over.
     */
    private Activity currentActivity;
    /**
     * Epoch milliseconds of the last successful load. At 0 it never makes an ad available, because
     * appOpenAd is still null then.
     */
    private long loadTime = 0;
    public AppOpenManager(MyApplication myApplication) {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }
    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }
    /**
     * Returns early while a fresh ad is cached. Otherwise a successful load stores the ad and its
     * load time, and a failed load leaves appOpenAd unchanged.
     */
    public void fetchAd() {
        if (isAdAvailable()) {
            return;
        }
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull AppOpenAd ad) {
                AppOpenManager.this.appOpenAd = ad;
                AppOpenManager.this.loadTime = (new Date()).getTime();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }
        };
        AppOpenAd.load(myApplication, PreferenceManager.getString("admob_openapp",currentActivity), getAdRequest(), loadCallback);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
        Log.d(LOG_TAG, "onStart");
    }

    /**
     * The flag is static, so it is shared by all instances. It is set when the ad appears and
     * cleared on dismissal, which stops a second show while one ad is on screen.
     */
    private static boolean isShowingAd = false;
    public void showAdIfAvailable() {
        if (!isShowingAd && isAdAvailable()) {
            Log.d(LOG_TAG, "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // After dismissal the used ad is dropped and the flag cleared before
                    // prefetching, so the new load is not cut short by isAdAvailable.
                    appOpenAd = null;
                    isShowingAd = false;
                    fetchAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {}

                @Override
                public void onAdShowedFullScreenContent() {
                    isShowingAd = true;
                }
            };

            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);
        } else {
            Log.d(LOG_TAG, "Can not show ad.");
            fetchAd();
        }
    }

    /**
     * Example: four hours is 14,400,000 ms. An ad loaded three hours ago gives 10,800,000, which
     * is less, so the method returns true.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }
    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle bundle) {}
    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        currentActivity = activity;
    }
    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }
    @Override
    public void onActivityStopped(@NonNull Activity activity) {}
    @Override
    public void onActivityPaused(@NonNull Activity activity) {}
    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {}
    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Only the current activity clears the reference; an earlier one destroyed later leaves it.
        if (currentActivity != activity) return;
        currentActivity = null;
    }
}

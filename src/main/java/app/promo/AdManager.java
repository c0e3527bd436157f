/*
 * Static helpers that load and show banner, medium-rectangle and interstitial ads from one of two
 * ad SDKs, Google Mobile Ads or StartApp, picked at each call by the "type" preference string. The
 * load and show entry points first check the stored ads flag under STATUS_AD, and when it is off
 * they only log through showToast. Views and ads are kept in static fields shared across calls.
 * loadBannerAd and loadBannerSpan assign adContainerView before posting postBannerAd or
 * postBannerSpan, which read it. loadInterstitialAd fills mInterstitialAd or startAppAd, which
 * showInterstitialAd later uses.
 */
package app.promo;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.galtario.suaraburungprenjak.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.ads.banner.Mrec;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import util.PreferenceManager;

public final class AdManager {
    /**
     * Container for the StartApp bottom banner or medium rectangle; it is set by loadBannerAd or
     * loadBannerSpan and read again inside the listener callbacks to show or hide it.
     */
    public static RelativeLayout startAppAdView;
    /**
     * Container for the StartApp top banner, assigned only by loadBannerAdTop.
     */
    public static RelativeLayout bannerTopAdView;
    /**
     * AdMob container shared by both AdMob banner paths; postBannerAd and postBannerSpan read it,
     * so one of the load methods must have assigned it before they run.
     */
    public static FrameLayout adContainerView;
    /**
     * Set only by the StartApp branch of loadInterstitialAd; showInterstitialAd calls showAd on it
     * directly, so it depends on that earlier call.
     */
    public static StartAppAd startAppAd;
    /**
     * Holds a loaded AdMob interstitial; it is null until a load succeeds and is reset to null
     * once the ad is shown or a load fails, so each loaded ad is shown at most once.
     */
    public static InterstitialAd mInterstitialAd;
    /**
     * The most recent AdMob banner view; each post call replaces it with a new one.
     */
    public static AdView mAdView;
    /**
     * Preference key of the ads on/off flag checked by the load and show entry points.
     */
    public static String STATUS_AD = "status";
    private static final String TAG = "AdmobAds";


    /**
     * When ads are enabled, initializes the Mobile Ads SDK and the StartApp SDK, whose app id
     * comes from the "startapp_appid" preference, and turns off StartApp's splash ad right after
     * init.
     */
    public static void initialAds(Context context) {
        if (PreferenceManager.getBooleanAds(STATUS_AD, context)) {
            // The completion callback onInitResult ignores the status, so nothing here waits for
            // initialization to finish.
            MobileAds.initialize(context, AdManager::onInitResult);
            StartAppSDK.init(context, PreferenceManager.getString("startapp_appid", context), false);
            StartAppAd.disableSplash();
        } else {
            showToast();
        }
    }

    private static AdSize getAdSize(@NonNull Activity activity) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp and truncates, e.g. 1080 px at density 2.625 gives 411.43, cast to
        // 411 dp.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Loads the bottom banner for the provider named by the "type" preference; any other value
     * matches no case and loads nothing. For AdMob the work is posted to the container so
     * postBannerAd runs later from the UI thread's queue, after adContainerView has been assigned
     * here.
     */
    public static void loadBannerAd(Activity activity) {
        if (PreferenceManager.getBooleanAds(STATUS_AD, activity)) {
            switch (PreferenceManager.getString("type", activity)) {
                case "admob":
                    adContainerView = activity.findViewById(R.id.admob_banner_view_container);
                    adContainerView.post(() -> postBannerAd(activity));
                    break;
                case "startapp":
                    startAppAdView = activity.findViewById(R.id.startapp_banner_view_container);
                    // The listener shows the container when an ad is received and hides it on
                    // failure; impression and click events are ignored.
                    Banner banner = new Banner(activity, new BannerListener() {
                        @Override
                        public void onReceiveAd(View view) {
                            startAppAdView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailedToReceiveAd(View view) {
                            startAppAdView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onImpression(View view) {

                        }

                        @Override
                        public void onClick(View view) {

                        }
                    });
                    // Adding the banner to the container is what places it on screen.
                    startAppAdView.addView(banner);
                    break;
            }
        } else {
            showToast();
        }
    }

    /**
     * Loads a StartApp banner into the top container whatever the "type" preference says, with the
     * same show-on-receive, hide-on-failure listener as the bottom banner.
     */
    public static void loadBannerAdTop(Activity activity) {
        if (PreferenceManager.getBooleanAds(STATUS_AD, activity)) {
            bannerTopAdView = activity.findViewById(R.id.top_banner_view_container);
            Banner banner = new Banner(activity, new BannerListener() {
                @Override
                public void onReceiveAd(View view) {
                    bannerTopAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailedToReceiveAd(View view) {
                    bannerTopAdView.setVisibility(View.GONE);
                }

                @Override
                public void onImpression(View view) {

                }

                @Override
                public void onClick(View view) {

                }
            });
            bannerTopAdView.addView(banner);
        } else {
            showToast();
        }
    }

    /**
     * Same flow as loadBannerAd but with a medium rectangle: AdMob goes through postBannerSpan,
     * while StartApp builds an Mrec.
     */
    public static void loadBannerSpan(Activity activity) {
        if (PreferenceManager.getBooleanAds(STATUS_AD, activity)) {
            switch (PreferenceManager.getString("type", activity)) {
                case "admob":
                    adContainerView = activity.findViewById(R.id.admob_banner_view_container);
                    adContainerView.post(() -> postBannerSpan(activity));
                    break;
                case "startapp":
                    startAppAdView = activity.findViewById(R.id.startapp_banner_view_container);
                    Mrec mrec = new Mrec(activity, new BannerListener() {
                        @Override
                        public void onReceiveAd(View view) {
                            startAppAdView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailedToReceiveAd(View view) {
                            startAppAdView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onImpression(View view) {

                        }

                        @Override
                        public void onClick(View view) {

                        }
                    });
                    // Wrap-content params centered horizontally keep the fixed-size rectangle in
                    // the middle of the RelativeLayout instead of at its top-left corner.
                    RelativeLayout.LayoutParams mrecParameters = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mrecParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    startAppAdView.addView(mrec, mrecParameters);
                    break;
            }
        } else {
            showToast();
        }
    }

    /**
     * Starts loading an interstitial without showing it. For AdMob the unit id comes from the
     * "admob_inter" preference and the result arrives asynchronously in the callback; for StartApp
     * only the StartAppAd object is created here.
     */
    public static void loadInterstitialAd(Activity activity) {
        if (PreferenceManager.getBooleanAds(STATUS_AD, activity)) {
            switch (PreferenceManager.getString("type", activity)) {
                case "admob":
                    AdRequest adRequest = new AdRequest.Builder().build();
                    InterstitialAd.load(activity, PreferenceManager.getString("admob_inter", activity),
                            adRequest, new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                    // The ad is stored and given its full-screen callback in the
                                    // same step, so the reference is cleared as soon as it is
                                    // displayed.
                                    mInterstitialAd = interstitialAd;
                                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            // Set the ad reference to null so you don't show the ad a second time.
                                            mInterstitialAd = null;
                                            Log.d(TAG, "The ad was shown.");
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            // Called when ad fails to show.
                                            Log.d(TAG, "The ad failed to show.");
                                        }
                                    });
                                    Log.i(TAG, "onAdLoaded");
                                }

                                @Override
                                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                    Log.i(TAG, loadAdError.getMessage());
                                    // Clearing the reference on failure makes showInterstitialAd
                                    // log instead of showing an ad.
                                    mInterstitialAd = null;
                                    Log.d(TAG, "Failed load AdMob Interstitial Ad");
                                }
                            });
                    break;
                case "startapp":
                    // showInterstitialAd uses this object in its StartApp branch.
                    startAppAd = new StartAppAd(activity);
                    break;
            }
        } else {
            showToast();
        }
    }

    /**
     * Shows the interstitial prepared by loadInterstitialAd. The AdMob branch shows only while a
     * loaded ad is still held and otherwise just logs; because a show clears the reference,
     * another loadInterstitialAd call is needed before the next one.
     */
    public static void showInterstitialAd(Activity activity) {
        if (PreferenceManager.getBooleanAds(STATUS_AD, activity)) {
            switch (PreferenceManager.getString("type", activity)) {
                case "admob":
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(activity);
                    } else {
                        Log.d("TAG", "Interstitial ads not ready yet.");
                    }
                    break;
                case "startapp":
                    // Relies on startAppAd having been set by an earlier loadInterstitialAd call.
                    startAppAd.showAd();
                    break;
            }
        } else {
            showToast();
        }
    }

    /**
     * Hands back-press handling to StartApp whenever ads are enabled, without checking the "type"
     * preference.
     */
    public static void showInterOnBackPress(Activity activity) {
        if (PreferenceManager.getBooleanAds(STATUS_AD, activity)) {
            StartAppAd.onBackPressed(activity);
        } else {
            showToast();
        }
    }

    /**
     * Initialization callback for MobileAds.initialize; the status is not inspected.
     */
    private static void onInitResult(InitializationStatus initializationStatus) {
    }

    /**
     * Builds an AdMob medium-rectangle (300x250) banner in adContainerView using the
     * "admob_banner" unit id. The listener shows the container when an ad loads and hides it when
     * loading fails.
     */
    public static void postBannerSpan(Activity activity) {
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView = new AdView(activity);
        mAdView.setAdUnitId(PreferenceManager.getString("admob_banner", activity));
        // Removing earlier views means repeated calls replace the banner instead of stacking new
        // ones.
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);
        mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adContainerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                adContainerView.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdOpened() {

            }
        });
    }

    /**
     * Same steps as postBannerSpan, but sized by getAdSize to the screen width, so the banner is
     * an adaptive strip rather than a fixed rectangle.
     */
    public static void postBannerAd(Activity activity) {
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView = new AdView(activity);
        mAdView.setAdUnitId(PreferenceManager.getString("admob_banner", activity));
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);
        AdSize adSize = getAdSize(activity);
        mAdView.setAdSize(adSize);
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adContainerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                adContainerView.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdOpened() {

            }
        });
    }

    /**
     * Despite the name, this only writes a verbose log entry under the "disableads" tag; nothing
     * is displayed.
     */
    public static void showToast() {
        Log.v("disableads", "Disable Ads");
    }
}

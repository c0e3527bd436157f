// Stand-in for StartApp's StartAppSDK (not served here): keeps the app id given to init.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.text.TextUtils;

public final class StartAppSDK {
    private static volatile String appId;

    private StartAppSDK() {}

    public static void init(Context context, String appId, boolean returnAds) {
        // returnAds is ignored; in StartApp, true enables return ads.
        StartAppSDK.appId = appId;
    }

    /** Whether init was given a non-empty app id; ads load only then. Not part of the real SDK's API. */
    public static boolean hasAppId() {
        return !TextUtils.isEmpty(appId);
    }
}

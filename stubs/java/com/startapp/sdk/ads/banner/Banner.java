// Stand-in for StartApp's Banner (not served here): a blank light-grey view that loads asynchronously once created.
package com.startapp.sdk.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.startapp.sdk.adsbase.StartAppSDK;

public class Banner extends FrameLayout {
    public Banner(Activity activity, BannerListener listener) {
        this(activity, listener, 320, 50);
    }

    Banner(Activity activity, BannerListener listener, int widthDp, int heightDp) {
        super(activity);
        // The app id is read when the posted load runs, so an init made just after creation counts.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!StartAppSDK.hasAppId()) {
                if (listener != null) listener.onFailedToReceiveAd(this);
                return;
            }
            float density = getResources().getDisplayMetrics().density;
            setMinimumWidth(Math.round(widthDp * density));
            setMinimumHeight(Math.round(heightDp * density));
            setBackgroundColor(Color.LTGRAY);
            requestLayout();
            if (listener != null) {
                listener.onReceiveAd(this);
                listener.onImpression(this);
            }
        });
    }
}

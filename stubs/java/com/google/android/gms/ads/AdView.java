// Stand-in for AdMob's AdView (not served here): a banner that loads as a blank light-grey view.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The outcome is posted to the main looper; the listener set by then gets it. */
    public void loadAd(AdRequest request) {
        final String unitId = adUnitId;
        final AdSize size = adSize;
        new Handler(Looper.getMainLooper()).post(() -> {
            // A missing unit id or size reaches the listener as a load failure here, whereas
            // AdMob's loadAd throws IllegalStateException when either is unset.
            if (TextUtils.isEmpty(unitId)) {
                fail("Ad unit id is empty");
            } else if (size == null) {
                fail("Ad size is not set");
            } else {
                float density = getResources().getDisplayMetrics().density;
                setMinimumWidth(Math.round(size.getWidth() * density));
                setMinimumHeight(Math.round(size.getHeight() * density));
                setBackgroundColor(Color.LTGRAY);
                requestLayout();
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }

    private void fail(String message) {
        if (adListener != null) adListener.onAdFailedToLoad(new LoadAdError(1, message));
    }
}

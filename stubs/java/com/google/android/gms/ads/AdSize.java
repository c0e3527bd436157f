// Stand-in for AdMob's AdSize (not served here): a banner size in dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A banner as wide as asked, with a height between 50 and 90 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        // The context goes unused here, unlike AdMob's, which reads the screen.
        int w = Math.max(widthDp, 0);
        return new AdSize(w, Math.max(50, Math.min(90, w / 8)));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

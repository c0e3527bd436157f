// Stand-in for StartApp's Mrec (not served here): a blank 300x250 dp Banner.
package com.startapp.sdk.ads.banner;

import android.app.Activity;

public class Mrec extends Banner {
    public Mrec(Activity activity, BannerListener listener) {
        super(activity, listener, 300, 250);
    }
}

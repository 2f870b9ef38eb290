// Stand-in for the ad SDK's AdSize: a banner as wide as asked, in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    final int width;

    private AdSize(int width) {
        this.width = width;
    }

    /**
     * Only the width is kept here, unlike the SDK, whose adaptive size also has a computed height.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width);
    }
}

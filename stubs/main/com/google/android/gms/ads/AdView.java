// Stand-in for the ad SDK's AdView: there is no ad service here. loadAd answers half a second later,
// as a network would, on the main thread with a plain placeholder ad, 50 dp high.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The ad unit id is ignored in this stub, unlike the SDK, which needs it to request ads.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            float density = getResources().getDisplayMetrics().density;
            TextView ad = new TextView(getContext());
            ad.setText("Ad");
            ad.setBackgroundColor(Color.rgb(255, 224, 130));
            removeAllViews();
            addView(ad, new LayoutParams((int) (adSize.width * density), (int) (50 * density)));
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        }, 500);
    }
}

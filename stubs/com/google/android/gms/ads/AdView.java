// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdView
// (not served by Maven Central): an empty banner frame, inflatable from a layout.
// There is no ad server, so no ad ever loads: loadAd never calls onAdLoaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        // No ad server: nothing loads, no callback.
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }
}

// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.MobileAds
// (not served by Maven Central). There is no ad server: initializing does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}

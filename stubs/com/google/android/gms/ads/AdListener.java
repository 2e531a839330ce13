// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdListener
// (not served by Maven Central): callbacks an AdView gives; the app overrides them.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }
}

// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdRequest
// (not served by Maven Central). There is no ad server: a request carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

// Stand-in for the Google Mobile Ads AdListener: callbacks with empty bodies.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}

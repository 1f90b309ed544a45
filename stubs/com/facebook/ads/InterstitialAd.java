// Stand-in for the Facebook Audience Network InterstitialAd: reports load, display and dismissal on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    /** Set by a test to make loadAd report onError(this, new AdError("No fill")). */
    public static boolean failToLoad;

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean fail = failToLoad;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (fail) {
                listener.onError(this, new AdError("No fill"));
            } else {
                listener.onAdLoaded(this);
            }
        });
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            listener.onInterstitialDisplayed(this);
            listener.onInterstitialDismissed(this);
        });
    }
}

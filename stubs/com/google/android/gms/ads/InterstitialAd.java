// Stand-in for the Google Mobile Ads InterstitialAd: reports load and close on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    /** Set by a test to make loadAd report onAdFailedToLoad(3). */
    public static boolean failToLoad;

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final boolean fail = failToLoad;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (fail) {
                listener.onAdFailedToLoad(3);
            } else {
                listener.onAdLoaded();
            }
        });
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdClosed();
            }
        });
    }
}

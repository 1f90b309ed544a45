// Stand-in for the Google Mobile Ads RewardedVideoAd: reports load and a full viewing on the main looper.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    /** Set by a test to make loadAd report onRewardedVideoAdFailedToLoad(3). */
    public static boolean failToLoad;

    /** Set by a test to make show() close the video before it rewards, as a viewer who leaves early does. */
    public static boolean closeBeforeReward;

    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        final boolean fail = failToLoad;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (fail) {
                listener.onRewardedVideoAdFailedToLoad(3);
            } else {
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            if (!closeBeforeReward) {
                listener.onRewarded(new RewardItem());
                listener.onRewardedVideoCompleted();
            }
            listener.onRewardedVideoAdClosed();
        });
    }
}

// Stand-in for the Google Mobile Ads RewardItem: an empty reward.
package com.google.android.gms.ads.reward;

public class RewardItem {
}

// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, the pre-20 API), written from how this app calls it. No network: ads "load" at once.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}

// Stand-in for Huawei Ads Kit's show listener (the ad network is not available here).
package com.huawei.hms.ads.reward;

public class RewardAdStatusListener {
    public void onRewardAdFailedToShow(int errorCode) {
    }

    public void onRewardAdOpened() {
    }

    public void onRewardAdClosed() {
    }

    public void onRewarded(Reward reward) {
    }
}

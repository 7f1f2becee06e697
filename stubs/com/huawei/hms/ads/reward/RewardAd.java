// Stand-in for Huawei Ads Kit's rewarded video (the ad network is not available here): a blank
// ad that always loads and, shown, reports opened, rewarded and closed. It shows once per load.
package com.huawei.hms.ads.reward;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.ads.AdParam;

public class RewardAd {
    private static final int NOT_LOADED = 2;
    private boolean loaded = false;

    public RewardAd(Context context, String adId) {
    }

    public void loadAd(AdParam adParam, RewardAdLoadListener listener) {
        // The listener is called before loadAd returns; Ads Kit loads over the network and reports
        // later, possibly through onRewardAdFailedToLoad.
        loaded = true;
        listener.onRewardedLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardAdStatusListener listener) {
        if (!loaded) {
            listener.onRewardAdFailedToShow(NOT_LOADED);
            return;
        }
        loaded = false;
        // All three callbacks run before show returns; in Ads Kit they arrive later, while the ad
        // activity plays.
        listener.onRewardAdOpened();
        listener.onRewarded(new Reward());
        listener.onRewardAdClosed();
    }
}

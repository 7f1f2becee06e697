// Stand-in for Huawei Ads Kit's global settings (the ad network is not available here): the
// personal-data switch is only kept, since nothing is collected.
package com.huawei.openalliance.ad.inter;

import android.content.Context;

public final class HiAd {
    private static final HiAd INSTANCE = new HiAd();
    private boolean userInfoEnabled = false;

    private HiAd() {
    }

    public static HiAd getInstance(Context context) {
        return INSTANCE;
    }

    public void enableUserInfo(boolean enable) {
        userInfoEnabled = enable;
    }
}

// Stand-in for Huawei Ads Kit's ad request (the ad network is not available here).
package com.huawei.hms.ads;

public class AdParam {
    private AdParam() {
    }

    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}

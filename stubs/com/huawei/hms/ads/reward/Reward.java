// Stand-in for Huawei Ads Kit's reward (the ad network is not available here): it carries nothing.
package com.huawei.hms.ads.reward;

public class Reward {
}

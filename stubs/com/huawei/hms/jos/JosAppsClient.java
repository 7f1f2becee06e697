// Stand-in for Huawei Game Service's app client (HMS Core is not available here). There is no
// anti-addiction service behind it, so no player is ever sent away: onExit is never called.
package com.huawei.hms.jos;

public class JosAppsClient {
    JosAppsClient() {
    }

    /**
     * This does nothing here; in HMS, init starts Game Service and its anti-addiction checks.
     */
    public void init(AppParams params) {
    }
}

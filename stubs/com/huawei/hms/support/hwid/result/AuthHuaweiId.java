// Stand-in for a signed-in Huawei ID account (HMS Core is not available here).
package com.huawei.hms.support.hwid.result;

public class AuthHuaweiId {
    private final String displayName;
    private final String openId;

    AuthHuaweiId(String displayName, String openId) {
        this.displayName = displayName;
        this.openId = openId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getOpenId() {
        return openId;
    }
}

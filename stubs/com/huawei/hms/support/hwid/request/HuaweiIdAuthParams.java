// Stand-in for Huawei ID sign-in parameters (HMS Core is not available here): only the games
// preset the app names.
package com.huawei.hms.support.hwid.request;

public final class HuaweiIdAuthParams {
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM_GAME = new HuaweiIdAuthParams();

    private HuaweiIdAuthParams() {
    }
}

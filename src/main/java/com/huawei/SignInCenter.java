/*
 * An eagerly built singleton that holds the last AuthHuaweiId passed to updateAuthHuaweiId; each
 * call overwrites the previous one, null included.
 */
package com.huawei;

import com.huawei.hms.support.hwid.result.AuthHuaweiId;

/**
 * Keeps the Huawei ID account the player signed in with.
 */
public class SignInCenter {
    private static final SignInCenter INSTANCE = new SignInCenter();

    private AuthHuaweiId authHuaweiId;

    private SignInCenter() {
    }

    public static SignInCenter get() {
        return INSTANCE;
    }

    public void updateAuthHuaweiId(AuthHuaweiId authHuaweiId) {
        this.authHuaweiId = authHuaweiId;
    }
}

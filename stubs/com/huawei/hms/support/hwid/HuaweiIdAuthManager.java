// Stand-in for Huawei ID sign-in (HMS Core is not available here). Nobody is signed in at first;
// the account of the last successful sign-in screen answer is remembered by HuaweiIdAuthResult.
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.result.HuaweiIdAuthResult;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

public final class HuaweiIdAuthManager {
    /** The (absent) sign-in screen's action. */
    private static final String ACTION_SIGN_IN = "com.huawei.hms.support.hwid.SIGN_IN";
    private static final int SIGN_IN_REQUIRED = 2002;

    private HuaweiIdAuthManager() {
    }

    public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService() {
            @Override
            public Task<AuthHuaweiId> silentSignIn() {
                // Only the account remembered in this process counts, so a sign-in from an earlier
                // app run is lost here, whereas Huawei ID asks HMS Core and still finds it.
                AuthHuaweiId account = HuaweiIdAuthResult.getSignedInAccount();
                if (account == null) {
                    return Task.fromException(new ApiException(new Status(SIGN_IN_REQUIRED, "sign in required")));
                }
                return Task.fromResult(account);
            }

            @Override
            public Intent getSignInIntent() {
                return new Intent(ACTION_SIGN_IN);
            }
        };
    }
}

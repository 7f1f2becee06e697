// Stand-in for Huawei ID sign-in (HMS Core is not available here); made by HuaweiIdAuthManager.
package com.huawei.hms.support.hwid.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public interface HuaweiIdAuthService {
    /** The remembered account, or a failure (2002, sign-in required) when nobody is signed in. */
    Task<AuthHuaweiId> silentSignIn();

    /** Opens the sign-in screen; its answer is the extra HUAWEIID_SIGNIN_RESULT (see HuaweiIdAuthResult). */
    Intent getSignInIntent();
}

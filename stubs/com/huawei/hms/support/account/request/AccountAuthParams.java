// Stand-in for Huawei Account Kit's sign-in parameters (HMS Core is not available here):
// only the games preset the app names.
package com.huawei.hms.support.account.request;

public final class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM_GAME = new AccountAuthParams();

    private AccountAuthParams() {
    }
}

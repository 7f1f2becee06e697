// Stand-in for Huawei HMS In-App Purchases (billing service, not available here): it answers
// unpaid. Nothing is owned unless a test adds it with addOwnedPurchaseForTest.
package com.huawei.hms.iap;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class Iap {
    /** Owned purchases: data JSON and its signature, at the same index. */
    static final List<String> sOwnedData = new ArrayList<String>();
    static final List<String> sOwnedSignatures = new ArrayList<String>();

    private Iap() {
    }

    public static IapClient getIapClient(Activity activity) {
        return new IapClient();
    }

    /** Test only: the account now owns this purchase (InAppPurchaseData JSON and its signature). */
    public static void addOwnedPurchaseForTest(String data, String signature) {
        sOwnedData.add(data);
        sOwnedSignatures.add(signature);
    }
}

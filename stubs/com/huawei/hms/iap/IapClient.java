// Stand-in for Huawei HMS In-App Purchases (billing service, not available here). Codes:
// 60050 not signed in, 60051 product already owned, 60000 the pay screen gave no answer.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.result.HuaweiIdAuthResult;

import org.json.JSONException;

import java.util.ArrayList;

public class IapClient {
    /** The (absent) pay screen's action; its Intent carries the extras productId and priceType. */
    private static final String ACTION_PAY = "com.huawei.hms.iap.PAY";

    public interface PriceType {
        int IN_APP_CONSUMABLE = 0;
    }

    IapClient() {
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        if (HuaweiIdAuthResult.getSignedInAccount() == null) {
            return Task.fromException(new ApiException(new Status(60050, "not signed in")));
        }
        return Task.fromResult(new IsEnvReadyResult());
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        for (String data : Iap.sOwnedData) {
            try {
                // Any product id is accepted here, whereas HMS fails the request for a product
                // that is not configured for the app.
                if (new InAppPurchaseData(data).getProductId().equals(req.getProductId())) {
                    return Task.fromException(new ApiException(new Status(60051, "product already owned")));
                }
            } catch (JSONException e) {
                // not a purchase: it owns nothing
            }
        }
        Intent pay = new Intent(ACTION_PAY)
                .putExtra("productId", req.getProductId())
                .putExtra("priceType", req.getPriceType());
        return Task.fromResult(new PurchaseIntentResult(new Status(0, "success", pay)));
    }

    /** One page holds everything owned, so there is never a continuation token. */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        // The request's price type is never read, so every owned purchase comes back whatever type
        // was asked for; HMS returns only purchases of the requested type.
        return Task.fromResult(new OwnedPurchasesResult(
                new ArrayList<String>(Iap.sOwnedData), new ArrayList<String>(Iap.sOwnedSignatures), null));
    }

    /**
     * Reads the pay screen's answer from the extras returnCode, inAppPurchaseData and
     * inAppDataSignature. No returnCode means the player left the screen: 60000 (cancelled).
     */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent intent) {
        if (intent == null) {
            return new PurchaseResultInfo(60000, null, null);
        }
        return new PurchaseResultInfo(intent.getIntExtra("returnCode", 60000),
                intent.getStringExtra("inAppPurchaseData"), intent.getStringExtra("inAppDataSignature"));
    }
}

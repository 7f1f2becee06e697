/*
 * Thin wrappers over IapClient: each builds the request if one is needed, starts the asynchronous
 * Task, logs the start and the outcome, and sends success to callback.onSuccess and failure to
 * callback.onFail. Nothing is returned, so callers continue only inside the callback. Buying takes
 * two steps: createPurchaseIntent yields a Status, and startResolutionForResult opens it so the
 * answer arrives at the activity's onActivityResult, which Glzp forwards to HuaweiUtils.
 */
package com.huawei.common;

import android.app.Activity;
import android.util.Log;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.support.api.client.Status;

/**
 * Builds the IAP requests, runs them and hands each success or failure to the callback.
 */
public class IapRequestHelper {
    private static final String TAG = "IapRequestHelper";

    /** Checks that billing can be used (the player is signed in and the region is served). */
    public static void isEnvReady(IapClient iapClient, final IapApiCallback<IsEnvReadyResult> callback) {
        Log.i(TAG, "call isEnvReady");
        // Both listeners sit on the same Task, so each call ends in one of the two callback
        // methods.
        iapClient.isEnvReady().addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                Log.i(TAG, "isEnvReady, success");
                callback.onSuccess(result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only the message is logged; the exception itself, with any ApiException status
                // code, goes to the callback, for example into ExceptionHandle.handle.
                Log.e(TAG, "isEnvReady, fail: " + e.getMessage());
                callback.onFail(e);
            }
        });
    }

    /** Asks for the pay screen of one product; the result's Status opens it. */
    public static void createPurchaseIntent(IapClient iapClient, String productId, int priceType,
            final IapApiCallback<PurchaseIntentResult> callback) {
        Log.i(TAG, "call createPurchaseIntent, productId=" + productId);
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        // productId and priceType go into the request as given; no check is made here.
        req.setPriceType(priceType);
        iapClient.createPurchaseIntent(req).addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                Log.i(TAG, "createPurchaseIntent, success");
                callback.onSuccess(result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "createPurchaseIntent, fail: " + e.getMessage());
                callback.onFail(e);
            }
        });
    }

    /** Lists one page of owned purchases; a null token asks for the first page. */
    public static void obtainOwnedPurchases(IapClient iapClient, int priceType, String continuationToken,
            final IapApiCallback<OwnedPurchasesResult> callback) {
        Log.i(TAG, "call obtainOwnedPurchases");
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(priceType);
        // To read every page, call again with the token from the previous OwnedPurchasesResult
        // until it carries none.
        req.setContinuationToken(continuationToken);
        iapClient.obtainOwnedPurchases(req).addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                Log.i(TAG, "obtainOwnedPurchases, success");
                callback.onSuccess(result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "obtainOwnedPurchases, fail: " + e.getMessage());
                callback.onFail(e);
            }
        });
    }

    /** Opens the screen the status points to (the pay screen); its answer reaches onActivityResult(reqCode). */
    public static void startResolutionForResult(Activity activity, Status status, int reqCode) {
        // Nothing is returned: the caller must watch for reqCode in onActivityResult, and it
        // should differ from other request codes the activity uses so the answer can be told
        // apart.
        status.startResolutionForResult(activity, reqCode);
    }
}

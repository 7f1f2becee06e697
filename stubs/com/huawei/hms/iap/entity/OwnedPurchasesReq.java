// Stand-in for Huawei HMS In-App Purchases (billing service, not available here): which owned
// purchases to list. The stand-in answers everything in one page, so it reads neither field.
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    private int priceType;
    private String continuationToken;

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public void setContinuationToken(String continuationToken) {
        this.continuationToken = continuationToken;
    }
}

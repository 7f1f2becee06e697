/*
 * IapRequestHelper calls onSuccess with the typed result or onFail with the exception.
 */
package com.huawei.common;

/**
 * The answer of one IAP call made through IapRequestHelper.
 */
public interface IapApiCallback<T> {
    void onSuccess(T result);

    void onFail(Exception e);
}

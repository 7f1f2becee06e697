// Stand-in for Huawei HMF tasks (the HMS task library, not available here).
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}

// Stand-in for Huawei HMF tasks (the HMS task library, not available here).
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}

// Stand-in for Tencent XG push (a push service that can't be had here): the callback that
// XGPushManager answers registration and account calls through.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}

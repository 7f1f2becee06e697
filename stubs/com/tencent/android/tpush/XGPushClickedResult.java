// Stand-in for Tencent XG push (a push service that can't be had here): what a tapped local
// notification carried, as answered by XGPushManager.onActivityStarted.
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final String customContent;

    XGPushClickedResult(String customContent) {
        this.customContent = customContent;
    }

    /** The message's custom content as a JSON object string. */
    public String getCustomContent() {
        return customContent;
    }
}

// Stand-in for Huawei Game Service's entry point (HMS Core is not available here).
package com.huawei.hms.jos;

import android.app.Activity;
import android.content.Context;

public final class JosApps {
    private JosApps() {
    }

    public static JosAppsClient getJosAppsClient(Activity activity) {
        return new JosAppsClient();
    }

    public static AppUpdateClient getAppUpdateClient(Context context) {
        return new AppUpdateClient();
    }
}

// Stand-in for Huawei Game Service's floating button (HMS Core is not available here): it only
// logs whether the button would be showing.
package com.huawei.hms.jos.games.buoy;

import android.util.Log;

public class BuoyClient {
    public void showFloatWindow() {
        Log.i("BuoyClient", "float window shown");
    }

    public void hideFloatWindow() {
        Log.i("BuoyClient", "float window hidden");
    }
}

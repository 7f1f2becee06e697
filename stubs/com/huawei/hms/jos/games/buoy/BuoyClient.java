// Stand-in for Huawei Game Service's floating button (HMS Core is not available here): it only
// keeps whether the button would be showing.
package com.huawei.hms.jos.games.buoy;

import android.util.Log;

public class BuoyClient {
    private static boolean sVisible = false;

    public BuoyClient() {
    }

    public void showFloatWindow() {
        sVisible = true;
        Log.i("BuoyClient", "float window shown");
    }

    public void hideFloatWindow() {
        sVisible = false;
        Log.i("BuoyClient", "float window hidden");
    }
}

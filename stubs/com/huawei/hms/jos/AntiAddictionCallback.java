// Stand-in for Huawei Game Service's anti-addiction notice (HMS Core is not available here).
package com.huawei.hms.jos;

public interface AntiAddictionCallback {
    /** The player must leave the game now (minors outside allowed hours). */
    void onExit();
}

/*
 * Fetches the TelephonyManager from the given activity once, in the constructor, and keeps it in a
 * private field for the instance.
 */
package com.dorrinex;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The device's SIM card, read through the telephony service.
 */
public class SIMCardInfo {
    private TelephonyManager telephonyManager;

    public SIMCardInfo(Activity context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}

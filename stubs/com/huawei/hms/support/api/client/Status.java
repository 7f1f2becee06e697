// Stand-in for Huawei HMS Core's call status (HMS Core is not available here): a code (0 is
// success), a message, and maybe an Intent for the screen that resolves it (e.g. the pay screen).
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.Intent;

public class Status {
    private final int statusCode;
    private final String statusMessage;
    private final Intent resolution;

    public Status(int statusCode, String statusMessage) {
        this(statusCode, statusMessage, null);
    }

    public Status(int statusCode, String statusMessage, Intent resolution) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** Opens the resolution's screen; its answer comes back to activity.onActivityResult. */
    public void startResolutionForResult(Activity activity, int requestCode) {
        // With no resolution, nothing happens here; the HMS Status starts a PendingIntent and can
        // throw IntentSender.SendIntentException.
        if (resolution != null) {
            activity.startActivityForResult(resolution, requestCode);
        }
    }
}

/*
 * Same three-hook shape as PermissionCallBack, under listener-style names.
 */
package com.dorrinex.utils.permission;

import java.util.List;

/**
 * Receives the outcome of a runtime permission request.
 */
public interface PermissionListener {
    void onGranted(List<String> grantedPermission);

    void onGranted();

    void onDenied(List<String> deniedPermission);
}

/*
 * Two grant hooks, with and without the granted list, and one denial hook taking the denied list.
 */
package com.dorrinex.utils.permission;

import java.util.List;

/**
 * What a caller of PermissionUtils.requestPermission runs once the result is known.
 */
public interface PermissionCallBack {
    void doSomeGranted(List<String> grantedPermission);

    void doSomeGranted();

    void doSomeDenied(List<String> deniedPermission);
}

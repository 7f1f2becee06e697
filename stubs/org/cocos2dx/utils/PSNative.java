// Stand-in for the Cocos2d-x native helper: the running activity's package name.
package org.cocos2dx.utils;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Throws NullPointerException until a Cocos2dxActivity has run onCreate.
 */
public class PSNative {
    public static String getPackageName() {
        return Cocos2dxActivity.getContext().getPackageName();
    }
}

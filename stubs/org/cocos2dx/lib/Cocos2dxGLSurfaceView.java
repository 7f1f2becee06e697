// Stand-in for the Cocos2d-x engine's GL surface (no renderer here): a plain view whose
// multi-touch switch is Android's own motion-event splitting.
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Extends FrameLayout, whereas the Cocos2d-x class extends GLSurfaceView.
 */
public class Cocos2dxGLSurfaceView extends FrameLayout {
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void setMultipleTouchEnabled(boolean enabled) {
        setMotionEventSplittingEnabled(enabled);
    }
}

/*
 * A single, lazily created holder through which the game's helpers reach the running
 * Cocos2dxActivity; getInstance builds it on first use.
 */
package com.dorrinex;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Holds the running game activity for the helpers. Glzp hands itself in at onCreate, before any
 * helper reads it.
 */
public class App {
    private static App s_instance = null;
    private Cocos2dxActivity m_context = null;

    public static App getInstance() {
        if (s_instance == null) {
            s_instance = new App();
        }
        return s_instance;
    }

    public void setContext(Cocos2dxActivity context) {
        m_context = context;
    }

    /**
     * Returns null until setContext has been called.
     */
    public Cocos2dxActivity getContext() {
        return m_context;
    }
}

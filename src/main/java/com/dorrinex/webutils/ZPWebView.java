/*
 * Subclasses the Tencent X5 WebView with just the (Context, AttributeSet) constructor, the one
 * that layout inflation calls.
 */
package com.dorrinex.webutils;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * The X5 WebView that WebUtils shows over the game.
 */
public class ZPWebView extends WebView {
    public ZPWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

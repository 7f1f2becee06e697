/*
 * A plain, mutable reply record: each constructor sets the code and at most one value field,
 * leaving the other at null or 0.
 */
package com.dorrinex;

/**
 * The answer of a platform call that the native side reads: code 0 means failure or bad
 * parameters, and a value is either a string or a number.
 */
public class PlatformCallResult {
    public int code;
    /**
     * Stays null for number-only and code-only results.
     */
    public String strValue = null;
    public double numValue = 0;

    public PlatformCallResult(int code) {
        this.code = code;
    }

    public PlatformCallResult(int code, String value) {
        this.code = code;
        this.strValue = value;
    }

    public PlatformCallResult(int code, double value) {
        this.code = code;
        this.numValue = value;
    }
}

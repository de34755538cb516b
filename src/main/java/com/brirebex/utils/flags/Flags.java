/*
 * Static feature switches; isEnabled and isTestMode both always return false.
 */
package com.brirebex.utils.flags;

public class Flags {
    public static final String TAG = "a";

    public static boolean isEnabled() {
        return false;
    }

    public static boolean isTestMode() {
        return false;
    }
}

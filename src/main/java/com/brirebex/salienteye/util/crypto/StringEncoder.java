/*
 * Uses the NO_WRAP flag, so the Base64 output contains no line terminators.
 */
package com.brirebex.salienteye.util.crypto;

import android.util.Base64;

/** Encodes bytes as one line of Base64 text. */
public final class StringEncoder {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}

/*
 * Wraps Android's Base64 with the DEFAULT flags, so encoded output contains line breaks.
 */
package com.brirebex.salienteye.util.crypto;

import android.util.Base64;

/** Plain Base64 (line breaks allowed in the input). */
public final class Base64Codec {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}

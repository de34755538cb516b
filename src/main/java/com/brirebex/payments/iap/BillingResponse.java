/*
 * Reads the response code from a billing reply, given as a Bundle or as an Intent's extras, and
 * gives a numbered label for a code. Both getResponseCode overloads pass the raw value through
 * toCode, so the two reply forms are read the same way.
 */
package com.brirebex.payments.iap;

import android.content.Intent;
import android.os.Bundle;

/**
 * Reads the RESPONSE_CODE of a billing service reply (absent means 0, OK) and names the codes.
 */
public final class BillingResponse {
    /**
     * Indexed by response code, so only codes 0 to 8 have names; getResponseString(7) gives
     * "7:Item Already Owned" and 9 gives "9:Unknown response".
     */
    private static final String[] NAMES = {"OK", "User Canceled", "Unknown", "Billing Unavailable", "Item unavailable",
            "Developer Error", "Error", "Item Already Owned", "Item not owned"};

    public static int getResponseCode(Bundle bundle) {
        return toCode(bundle.get("RESPONSE_CODE"));
    }

    public static int getResponseCode(Intent intent) {
        return toCode(intent.getExtras() == null ? null : intent.getExtras().get("RESPONSE_CODE"));
    }

    private static int toCode(Object o) {
        // Any Number type is accepted; a missing value or a value of another type yields 0.
        return o instanceof Number ? ((Number) o).intValue() : 0;
    }

    public static String getResponseString(int code) {
        return code >= 0 && code < NAMES.length ? code + ":" + NAMES[code] : code + ":Unknown response";
    }
}

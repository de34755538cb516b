/*
 * Volley JSON array request whose retry policy uses a 60-second timeout per attempt, with Volley's
 * default retry count and backoff multiplier.
 */
package com.brirebex.salienteyecommon.command;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;

public final class RetryingJsonRequest extends JsonArrayRequest {
    /**
     * Mutable and read in the constructor, so a change affects only requests built afterwards.
     */
    public static int TIMEOUT_MS = 1000 * 60; // 60 sec

    public RetryingJsonRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);

        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
}

/*
 * Builds a JSONObject from alternating key and value strings.
 */
package com.brirebex.utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonParams {

    /**
     * Pairs arguments as key, value, key, value; an odd trailing argument is ignored, null becomes
     * the string "null", and text longer than 1024 characters is cut to its first 1024, so ("a",
     * "1", "b") yields {"a":"1"}; a repeated key keeps its last value.
     */
    public static JSONObject toJsonParams(final String... parameters) {
        final JSONObject json = new JSONObject();
        try {
            for (int i = 0; i + 1 < parameters.length; i += 2) {
                String key = parameters[i] == null ? "null"
                        : parameters[i].length() <= 1024 ? parameters[i] : parameters[i].substring(0, 1024);
                Object value = parameters[i + 1] == null ? "null" :
                        parameters[i + 1].length() <= 1024 ? parameters[i + 1] : parameters[i + 1].substring(0, 1024);
                json.put(key, value);
            }
        } catch (JSONException e) {
            // stop at the first pair that cannot be stored
        }
        return json;
    }
}

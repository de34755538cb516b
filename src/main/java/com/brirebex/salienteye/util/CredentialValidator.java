/*
 * Treats credentials as valid while timestamp plus duration is later than the current time in
 * milliseconds, unwrapping an aws_credentials object first. Null input or missing fields give
 * false.
 */
package com.brirebex.salienteye.util;

import org.json.JSONException;
import org.json.JSONObject;

public final class CredentialValidator {
  public static boolean isValid(JSONObject credentials) {
    if (credentials == null) {
      return false;
    }
    try {
      if (credentials.has("aws_credentials")) {
        credentials = credentials.getJSONObject("aws_credentials");
      }
      if (credentials.getLong("timestamp") + credentials.getLong("duration") >
        System.currentTimeMillis()) {
        return true;
      }
    } catch (JSONException ignored) {
    }

    return false;
  }
}

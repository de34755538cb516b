package com.brirebex.salienteye.util;

import org.json.JSONException;
import org.json.b;

public final class CredentialValidator {
  public static boolean isValid(b credentials) {
    if (credentials == null) {
      return false;
    }
    try {
      if (credentials.i("aws_credentials")) {
        credentials = credentials.f("aws_credentials");
      }
      // Valid only while timestamp plus duration, in milliseconds, lies ahead of now. Null input
      // or any JSONException yields false.
      if (credentials.g("timestamp") + credentials.g("duration") >
        System.currentTimeMillis()) {
        return true;
      }
    } catch (JSONException ignored) {
    }

    return false;
  }
}

/*
 * Wraps org.json calls so that failures give null. getString returns a field's string, or null for
 * bad JSON or a missing field. getStringLogged also prints the stack trace. toJsonObject builds a
 * one-field object.
 */
package com.brirebex.salienteye.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Safe against crashes in methods
 */
public final class JsonUtil {
  public static String getString(String json, String name) {
    try {
        return new JSONObject(json).optString(name, null);
    } catch (Exception e) {
      return null;
    }
  }

  public static String getStringLogged(String json, String name) {
    try {
      return new JSONObject(json).optString(name, null);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public static JSONObject toJsonObject(String name, String value) {
    final JSONObject jsonO = new JSONObject();
    try {
        jsonO.put(name, value);
    } catch (JSONException e) {
      e.printStackTrace();
      return null;
    }
    return jsonO;
  }
}

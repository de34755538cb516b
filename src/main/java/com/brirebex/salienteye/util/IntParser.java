package com.brirebex.salienteye.util;

public final class IntParser {
  /**
   * Parses the integer in front of the first underscore of a string.
   *
   * @param value String with leading integer value like "3_some_text"
   * @return parsed integer or -1 if failed.
   */
  public static int parseLeadingInt(String value) {
    if (value == null) {
      return -1;
    }
    try {
      final int indexOf = value.indexOf('_');
      // An underscore at index 0 is not stripped, so "_5" yields -1, while "12_x" gives 12.
      if (indexOf > 0) {
        value = value.substring(0, indexOf);
      }
      return Integer.parseInt(value);
    } catch (final Exception ignored) {
    }
    return -1;
  }
}

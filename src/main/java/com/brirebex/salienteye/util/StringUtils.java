package com.brirebex.salienteye.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Iterator;

public final class StringUtils {
  /**
   * This function capitalizes the first character of the passed in string and returns the result.
   * Null Safe, Empty Safe.
   *
   * @param str The string to capitalize.
   * @return The capitalized string.
   */
  public static String capitalize(final String str) {
    // Null or empty input gives an empty string, never null.
    if (str == null || str.length() == 0) {
      return "";
    }

    final char first = str.charAt(0);

    if (Character.isUpperCase(first)) {
      return str;
    } else {
      return Character.toUpperCase(first) + str.substring(1);
    }
  }

  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }

  public static String join(Collection<String> s, String delimiter) {
    StringBuilder builder = new StringBuilder();
    Iterator iter = s.iterator();
    while (iter.hasNext()) {
      builder.append(iter.next() + delimiter);
    }
    // Strips the trailing delimiter, so an empty collection gives "". Null elements appear as
    // "null".
    if (s.size() > 0)
      builder.delete(builder.length() - delimiter.length(), builder.length());
    return builder.toString();
  }

  public static int md5ToInt(String s) throws NoSuchAlgorithmException {
    MessageDigest m = MessageDigest.getInstance("MD5");
    byte[] data = m.digest(s.getBytes());
    int val = 0;
    // Signed bytes are weighted by 2^i as doubles, and += truncates each sum back to int. For
    // example, byte -1 at i=15 adds -32768.
    for (int i = data.length - 1; i >= 0; i--) {
      val += (data[i] * Math.pow(2, i % 32));
    }
    return val;
  }
}

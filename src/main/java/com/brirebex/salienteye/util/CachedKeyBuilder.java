package com.brirebex.salienteye.util;

/**
 * Builds a key from one of two prefixes and a suffix; the second prefix is used
 * while {@link #cacheActive} is set, for at most four hours.
 */
public abstract class CachedKeyBuilder {
  /**
   * Shared by all builders and toggled by HttpUtil after a failed request; cacheTime marks that
   * toggle.
   */
  protected static boolean cacheActive;
  protected static long cacheTime;
  private String fallbackPrefix;
  private String cachedPrefix;

  protected CachedKeyBuilder(String fallbackPrefix, String cachedPrefix) {
    this.fallbackPrefix = fallbackPrefix;
    this.cachedPrefix = cachedPrefix;
  }

  public final String buildKey() {
    if (cacheActive) {
      // Four hours is 14,400,000 ms. Once it has passed, every builder returns to the fallback
      // prefix.
      if (System.currentTimeMillis() - cacheTime > 1000 * 60 * 60 * 4) { //ms*sec*min*hrs
        cacheActive = false;
      }
    }
    return (cacheActive ? cachedPrefix + getSuffix() :
      fallbackPrefix + getSuffix());
  }

  public abstract String getSuffix();
}

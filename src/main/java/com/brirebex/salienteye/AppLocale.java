/*
 * Holds a fixed language code that SalientEyeApplication applies as its locale when non-null.
 */
package com.brirebex.salienteye;

public final class AppLocale {
	public final static String language = null;
}

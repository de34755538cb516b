/*
 * Normalises a message for comparison by trimming, collapsing whitespace and lowercasing it with
 * the locale given at construction.
 */
package com.brirebex.utils.text;

import java.util.Locale;

/**
 * Reduces a typed remote message to the plain command words the remote service compares with:
 * trimmed, single-spaced and lower case ("  Test   Alert " gives "test alert").
 */
public class MessageShortener {
	private final Locale locale;

	public MessageShortener(Locale locale) {
		// A null locale falls back to Locale.US.
		this.locale = locale == null ? Locale.US : locale;
	}

	public String shorten(String message) {
		// \s+ also folds tabs and newlines into one space; the locale matters for lowercasing,
		// since in a Turkish locale "I" becomes a dotless i.
		return message.trim().replaceAll("\\s+", " ").toLowerCase(locale);
	}
}

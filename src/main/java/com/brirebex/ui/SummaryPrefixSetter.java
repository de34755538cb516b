/*
 * Lets a preference take text to place before its summary.
 */
package com.brirebex.ui;

public interface SummaryPrefixSetter {
	void setSummaryPrefix(CharSequence summaryPrefix);
}

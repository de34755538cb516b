/*
 * Preference click listener adding interceptClick, which can claim a click.
 */
package com.brirebex.ui;

import android.preference.Preference;

public interface ClickInterceptor extends Preference.OnPreferenceClickListener {
	boolean interceptClick(Preference preference);
}

/*
 * Reads and writes values in the app's default SharedPreferences, by string key or by resource id.
 * Id-based methods use hasValue to resolve the id to its string resource as the key. When the
 * resource has no text, they fall back to the decimal id itself, so a missing resource still gets
 * a stable key. Writes use commit, so each finishes before it returns. Boolean writes are also
 * sent to Crashlytics as a key/value pair.
 */
package com.brirebex.utils;

import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class PrefsHelper
{
	public static final String TAG = "g";

	/**
	 * Same key resolution as the other id methods, with 0 as the default.
	 */
	public static int getInt2(int id)
	{
		// An id whose string resource reads "sound_on" uses the key "sound_on"; an id with no
		// text, say 12345, uses the key "12345".
		String key = "";
		if (hasValue(id))
		{
			key = UtilsApplication.getAppContext().getString(id);
		}
		else
		{
			key = String.valueOf(id);
		}
		return PrefsHelper.getInt3(key, 0);
	}
	public static int getInt3(String key, int defValue)
	{
		return PreferenceManager.getDefaultSharedPreferences(UtilsApplication.getAppContext()).getInt(key, defValue);
	}
	public static boolean getBoolean2(int id, boolean defValue)
	{
		String key = "";
		if (hasValue(id))
		{
			key = UtilsApplication.getAppContext().getString(id);
		}
		else
		{
			key = String.valueOf(id);
		}
		return PrefsHelper.getBoolean3(key, defValue);
	}
	public static boolean contains2(String key)
	{
		return PreferenceManager.getDefaultSharedPreferences(UtilsApplication.getAppContext()).contains(key);
	}
	public static boolean getBoolean3(String key, boolean defValue)
	{
		return PreferenceManager.getDefaultSharedPreferences(UtilsApplication.getAppContext()).getBoolean(key, defValue);
	}
	public static long getLong2(int id, long defValue)
	{
		String key = "";
		if (hasValue(id))
		{
			key = UtilsApplication.getAppContext().getString(id);
		}
		else
		{
			key = String.valueOf(id);
		}
		return PrefsHelper.getLong3(key, defValue);
	}
	/**
	 * Private; only getLong2 reaches it, after resolving an id.
	 */
	private static long getLong3(String key, long defValue)
	{
		return PreferenceManager.getDefaultSharedPreferences(UtilsApplication.getAppContext()).getLong(key, defValue);
	}
	public static String getString2(int id, String defValue)
	{
		String key = "";
		if (hasValue(id))
		{
			key = UtilsApplication.getAppContext().getString(id);
		}
		else
		{
			key = String.valueOf(id);
		}
		return PrefsHelper.getString3(key, defValue);
	}
	public static String getString3(String key, String defValue)
	{
		return PreferenceManager.getDefaultSharedPreferences(UtilsApplication.getAppContext()).getString(key, defValue);
	}
	public static void setInt(int id, int val)
	{
		if (hasValue(id))
		{
			// Delegates to the String overload; the string resource is loaded again after hasValue
			// has already read it.
			setInt(UtilsApplication.getAppContext().getString(id), val);
		}
		else
		{
			setInt(String.valueOf(id), val);
		}
	}
	public static void setInt(String key, int val)
	{
		Editor editor = PreferenceManager.getDefaultSharedPreferences(UtilsApplication.getAppContext()).edit();
		editor.putInt(key, val);
		// commit blocks until the write is stored, and its boolean result is not checked.
		editor.commit();
	}
	public static void setLong(int id, long val)
	{
		String key = "";
		if (hasValue(id))
		{
			key = UtilsApplication.getAppContext().getString(id);
		}
		else
		{
			key = String.valueOf(id);
		}
		setLong(key, val);
	}
	/**
	 * Private, unlike the String overloads for int, String and boolean, so long values can only be
	 * written by id.
	 */
	private static void setLong(String key, long val)
	{
		Editor editor = PreferenceManager.getDefaultSharedPreferences(UtilsApplication.getAppContext()).edit();
		editor.putLong(key, val);
		editor.commit();
	}
	public static void setString(int id, String val)
	{
		String key = "";
		if (hasValue(id))
		{
			key = UtilsApplication.getAppContext().getString(id);
		}
		else
		{
			key = String.valueOf(id);
		}
		setString(key, val);
	}
	public static void setString(String key, String val)
	{
		Editor editor = PreferenceManager.getDefaultSharedPreferences(UtilsApplication.getAppContext()).edit();
		editor.putString(key, val);
		editor.commit();
	}
	public static void setBoolean(int id, boolean val)
	{
		String key = "";
		if (hasValue(id))
		{
			key = UtilsApplication.getAppContext().getString(id);
		}
		else
		{
			key = String.valueOf(id);
		}
		setBoolean(key, val);
	}
	public static void setBoolean(String key, boolean val)
	{
		// Crashlytics gets the value first, even if the preference commit later fails.
		Analytics.setCrashlyticsBoolean(key, val);
		Editor editor = PreferenceManager.getDefaultSharedPreferences(UtilsApplication.getAppContext()).edit();
		editor.putBoolean(key, val);
		editor.commit();
	}
	public static boolean containsKey(int id)
	{
		String key = "";
		if (hasValue(id))
		{
			key = UtilsApplication.getAppContext().getString(id);
		}
		else
		{
			key = String.valueOf(id);
		}
		return contains2(key);
	}
	/**
	 * Removing an absent key just commits an empty change.
	 */
	public static void remove(String key)
	{
		Editor editor = PreferenceManager.getDefaultSharedPreferences(UtilsApplication.getAppContext()).edit();
		editor.remove(key);
		editor.commit();
	}
	public static void removeKey(int id)
	{
		String key = "";
		if (hasValue(id))
		{
			key = UtilsApplication.getAppContext().getString(id);
		}
		else
		{
			key = String.valueOf(id);
		}
		remove(key);
	}
	/**
	 * Returns true when the id has non-empty text. getText with a null default returns null for an
	 * unknown id instead of throwing, so a missing resource falls back to the numeric key.
	 */
	private static boolean hasValue(int id)
	{
		if (UtilsApplication.getAppContext().getResources().getText(id, null) == null)
		{
			Analytics.logErrorMessage(TAG, "setBooleanPreference: no string for key "+id);
			return false;
		}
		if (UtilsApplication.getAppContext().getString(id) == "")
		{
			Analytics.logErrorMessage(TAG, "setBooleanPreference: emptry string for key "+id);
			return false;
		}
		return true;
	}
}

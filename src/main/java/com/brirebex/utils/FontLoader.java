/*
 * Loads a font from assets and stores it, by reflection, in the static Typeface field the caller
 * names, so code that reads that field gets the new font. Missing or inaccessible fields are
 * reported to Analytics; other failures, such as a bad asset path, are only printed.
 */
package com.brirebex.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public final class FontLoader
{

	private static final String TAG="m";

	public static void injectTypeface(Context context, String fieldName, String fontPath)
	{
		try
		{
			Typeface typeface=Typeface.createFromAsset(context.getAssets(), fontPath);
			try
			{
				Field f=Typeface.class.getDeclaredField(fieldName);
				f.setAccessible(true);
				f.set(null, typeface);
			}
			catch(NoSuchFieldException e)
			{
				Analytics.logException("ex_"+TAG,e);
			}
			catch(IllegalAccessException e)
			{
				Analytics.logException("ex_"+TAG,e);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}

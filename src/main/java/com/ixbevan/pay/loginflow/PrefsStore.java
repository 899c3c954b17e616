/*
 * Static helpers that read and write one string key in a private SharedPreferences file, which
 * each call names.
 */
package com.ixbevan.pay.loginflow;

import android.content.Context;

/**
 * Strings kept in the SharedPreferences file of the given name.
 */
public class PrefsStore {

	public static void putString(Context context, String key, String value, String prefsName) {
		// commit writes synchronously, so the value is on disk when the call returns.
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue, String prefsName) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defValue);
	}
}

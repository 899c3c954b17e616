/*
 * Stand-in for the Gotye chat SDK: notes that it was started (to the Android log).
 */
package com.gotye.api;

import android.content.Context;
import android.util.Log;

public class GotyeAPI {

	private static final GotyeAPI instance = new GotyeAPI();

	public static GotyeAPI getInstance() {
		return instance;
	}

	public int init(Context context, String appKey, int mode) {
		Log.d("Gotye", "init " + appKey + " mode " + mode);
		return 0;
	}
}

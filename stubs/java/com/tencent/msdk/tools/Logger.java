/*
 * Stand-in for the Tencent MSDK (sign-in): its debug log, to the Android log under "WeGame".
 */
package com.tencent.msdk.tools;

import android.util.Log;

public class Logger {

	public static void d(String msg) {
		Log.d("WeGame", msg);
	}
}

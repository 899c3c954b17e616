/*
 * Stand-in for the IX push agent: registers the device with its pay channel (to the Android log).
 */
package com.ixbevan.push;

import android.app.Activity;
import android.util.Log;

public class APushAgent {

	public static void init(Activity activity) {
		Log.d("APushAgent", "init " + activity.getPackageName());
	}

	public static void setPayChann(Activity activity, String payChannel) {
		Log.d("APushAgent", "pay channel " + payChannel);
	}
}

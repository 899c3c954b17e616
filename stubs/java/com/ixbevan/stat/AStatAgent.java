/*
 * Stand-in for the IX stats agent: each event goes to the Android log under "AStatAgent", with
 * the role of GameInfo.current.
 */
package com.ixbevan.stat;

import android.content.Context;
import android.util.Log;

import com.ixbevan.stat.info.GameInfo;

import java.util.Map;
import java.util.TreeMap;

public class AStatAgent {

	public static void event(Context context, String eventId, Map<String, String> params) {
		GameInfo role = GameInfo.current;
		Log.i("AStatAgent", eventId + " " + new TreeMap<String, String>(params) + " role " + role.roleName + "/"
				+ role.roleLevel + "/" + role.zoneName);
	}
}

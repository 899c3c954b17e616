/*
 * Device checks for the pay flow. They report whether a network is connected, and a pay-time check
 * toasts the player when it is not. getAppId reads the IX app id from the manifest meta-data, and
 * that id is used to build the server addresses.
 */
package com.ixbevan.pay.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class DeviceInfo {

	/**
	 * Ready when a network is connected.
	 */
	public static boolean isDeviceReady(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network this is null, which counts as not ready.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Paying needs the network; without it the player is told why nothing happens.
	 */
	public static boolean checkPayEnvironment(Context context) {
		if (isDeviceReady(context)) {
			return true;
		}
		Toast.makeText(context, "网络不可用，请检查网络后重试!", Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * The IX app id, from the manifest's meta-data "IX_APPID".
	 */
	public static String getAppId(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// A missing key gives the text "null", because String.valueOf receives a null object.
			return String.valueOf(ai.metaData.get("IX_APPID"));
		} catch (Throwable e) {
			e.printStackTrace();
			return "";
		}
	}
}

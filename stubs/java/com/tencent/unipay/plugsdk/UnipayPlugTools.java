/*
 * Stand-in for Tencent Unipay (billing): switches the plug-in to its test addresses.
 */
package com.tencent.unipay.plugsdk;

import android.content.Context;
import android.util.Log;

public class UnipayPlugTools {

	public UnipayPlugTools(Context context) {
	}

	public void setUrlForTest() {
		Log.d("Unipay", "test urls");
	}
}

/*
 * Stand-in for Tencent Unipay (billing). No one pays here: LaunchPay answers unpaid (-1), unless
 * a test's own call to setPaidForTest said the player pays; then the coins are kept for the
 * player until the IX server stand-in takes them, and the answer is 0. The answer comes when the
 * player leaves the pay screen, 3 s later on the main thread. A request without the player's
 * login asks for one.
 */
package com.tencent.unipay.plugsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.unipay.request.UnipayGameRequest;

import java.util.HashMap;
import java.util.Map;

public class UnipayPlugAPI {

	private static boolean paid = false;
	/** Coins paid by each open id and not yet taken by the IX server. */
	private static final Map<String, Integer> saved = new HashMap<String, Integer>();

	private String env;
	private boolean logEnable;

	public UnipayPlugAPI(Activity activity) {
	}

	public static void setPaidForTest(boolean paidByPlayer) {
		paid = paidByPlayer;
	}

	public static synchronized boolean takeSaved(String openId, int coins) {
		Integer have = saved.get(openId);
		if (have == null || have < coins) {
			return false;
		}
		saved.put(openId, have - coins);
		return true;
	}

	public void setEnv(String env) {
		this.env = env;
	}

	public void setLogEnable(boolean logEnable) {
		this.logEnable = logEnable;
	}

	public void LaunchPay(UnipayGameRequest request, final IUnipayServiceCallBackPro callback) {
		if (logEnable) {
			Log.d("Unipay", "LaunchPay " + env + " " + request.openId + " " + request.saveValue);
		}
		if (TextUtils.isEmpty(request.openId) || TextUtils.isEmpty(request.openKey)) {
			callback.UnipayNeedLogin();
			return;
		}
		final UnipayResponse response = new UnipayResponse();
		if (paid) {
			synchronized (UnipayPlugAPI.class) {
				Integer have = saved.get(request.openId);
				saved.put(request.openId, (have == null ? 0 : have) + Integer.parseInt(request.saveValue));
			}
			response.resultMsg = "支付成功";
		} else {
			response.resultCode = -1;
			response.resultMsg = "未支付";
		}
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				callback.UnipayCallBack(response);
			}
		}, 3000);
	}
}

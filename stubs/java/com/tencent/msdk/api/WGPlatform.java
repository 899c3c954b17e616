/*
 * Stand-in for the Tencent MSDK (sign-in). It keeps one login record on the device: no record
 * reports flag -2; WGLogin signs the platform's player in with new tokens (QQ: types 1 and 2,
 * WeChat: 3) and reports flag 0; WGLogout drops the record. A wakeup intent from QQ or WeChat
 * (extras "platform": "qq" or "wx", and "openid") is compared with the record: the same account
 * 0, another 3003 (WGSwitchUser chooses), no record 3001. Results reach the observer on the main
 * thread, as the platform's answers do.
 */
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.tools.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WGPlatform {

	private static String qqAppId, wxAppId;
	private static WGPlatformObserver observer;
	private static LoginRet record;
	/** The account a 3003 wakeup brought, until WGSwitchUser. */
	private static LoginRet launched;
	/** The player's open id on each platform; access tokens issued and not yet dropped. */
	private static final Map<Integer, String> accounts = new HashMap<Integer, String>();
	private static final Map<String, String> issued = new ConcurrentHashMap<String, String>();

	public static void Initialized(Activity activity, String qqId, String wxId) {
		qqAppId = qqId;
		wxAppId = wxId;
	}

	public static void WGSetObserver(WGPlatformObserver o) {
		observer = o;
	}

	public static void WGLoginWithLocalInfo() {
		if (record != null) {
			notifyLogin(record);
		} else {
			LoginRet ret = new LoginRet();
			ret.desc = "no login record";
			notifyLogin(ret);
		}
	}

	public static void WGLogin(EPlatform platform) {
		if (!accounts.containsKey(platform.platId)) {
			accounts.put(platform.platId, newId());
		}
		record = signIn(platform.platId, accounts.get(platform.platId));
		notifyLogin(record);
	}

	public static void WGLogout() {
		if (record != null) {
			issued.values().removeAll(Collections.singleton(record.open_id));
		}
		record = null;
		launched = null;
	}

	public static void WGGetLoginRecord(LoginRet ret) {
		if (record != null) {
			ret.flag = record.flag;
			ret.platform = record.platform;
			ret.open_id = record.open_id;
			ret.pf = record.pf;
			ret.pf_key = record.pf_key;
			ret.token.addAll(record.token);
		}
	}

	/**
	 * Keeps the local account (false) or takes the launched one (true) and signs it in; false when
	 * that account is not there.
	 */
	public static boolean WGSwitchUser(boolean useLaunched) {
		LoginRet chosen = useLaunched ? launched : record;
		launched = null;
		if (chosen == null) {
			return false;
		}
		if (chosen != record) {
			WGLogout();
			record = signIn(chosen.platform, chosen.open_id);
		}
		notifyLogin(record);
		return true;
	}

	public static String WGGetPf(String gameCustomInfo) {
		return record == null ? "" : record.pf + gameCustomInfo;
	}

	public static String WGGetPfKey() {
		return record == null ? "" : record.pf_key;
	}

	/**
	 * Hands a wakeup from QQ or WeChat to the observer; false when the intent is none.
	 */
	public static boolean handleCallback(Intent intent) {
		if (intent == null || intent.getStringExtra("openid") == null) {
			return false;
		}
		final WakeupRet ret = new WakeupRet();
		ret.platform = "qq".equals(intent.getStringExtra("platform")) ? WeGame.QQPLATID : WeGame.WXPLATID;
		String openId = intent.getStringExtra("openid");
		if (record == null) {
			ret.flag = 3001;
			ret.desc = "need login";
		} else if (record.platform == ret.platform && record.open_id.equals(openId)) {
			ret.flag = 0;
		} else {
			ret.flag = 3003;
			ret.desc = "different account";
			launched = new LoginRet();
			launched.platform = ret.platform;
			launched.open_id = openId;
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (observer != null) {
					observer.OnWakeupNotify(ret);
				}
			}
		});
		return true;
	}

	/**
	 * Used by the IX server stand-in, as a real server asks Tencent: whether the token is one this
	 * sign-in issued to the open id.
	 */
	public static boolean checkToken(String openId, String token) {
		return token != null && openId != null && openId.equals(issued.get(token));
	}

	public static void onPause() {
		Logger.d("onPause");
	}

	public static void onResume() {
		Logger.d("onResume");
	}

	public static void onRestart() {
		Logger.d("onRestart");
	}

	public static void onStop() {
		Logger.d("onStop");
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d("onActivityResult " + requestCode + " " + resultCode);
	}

	public static void onDestroy(Activity activity) {
		Logger.d("onDestroy");
		observer = null;
	}

	private static LoginRet signIn(int platform, String openId) {
		LoginRet ret = new LoginRet();
		ret.flag = 0;
		ret.platform = platform;
		ret.open_id = openId;
		boolean qq = platform == WeGame.QQPLATID;
		ret.pf = (qq ? "qq_m_" + qqAppId : "wechat_m_" + wxAppId) + "-android-";
		ret.pf_key = newId();
		ret.token.add(new TokenRet(qq ? 1 : 3, newId()));
		if (qq) {
			ret.token.add(new TokenRet(2, newId()));
		}
		for (TokenRet t : ret.token) {
			issued.put(t.value, openId);
		}
		return ret;
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	private static void notifyLogin(final LoginRet ret) {
		post(new Runnable() {
			@Override
			public void run() {
				if (observer != null) {
					observer.OnLoginNotify(ret);
				}
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}

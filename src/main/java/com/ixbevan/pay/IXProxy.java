/*
 * A lazily created singleton that the game calls for every SDK action. It keeps no state of its
 * own and passes each call to the Tencent MSDK, to LoginManager for sign-in, or to
 * TencentPayManager for billing. launchActivityCreate initialises the MSDK and sets its observer,
 * so it comes before the other calls that reach WGPlatform. The activity methods mirror Android's
 * lifecycle callbacks one-to-one into the MSDK.
 */
package com.ixbevan.pay;

import android.app.Activity;
import android.content.Intent;

import com.ixbevan.pay.app.IXAppConfigs;
import com.ixbevan.pay.app.IXAppExitListener;
import com.ixbevan.pay.login.IXUserActionListener;
import com.ixbevan.pay.login.IXUserGameData;
import com.ixbevan.pay.loginflow.LoginManager;
import com.ixbevan.pay.loginflow.TencentPayManager;
import com.ixbevan.pay.pay.IXPayListener;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;

/**
 * The game's single entry to the IX SDK: forwards each call to the Tencent channel's LoginManager,
 * TencentPayManager and the MSDK.
 */
public class IXProxy {

	/**
	 * volatile lets the double-checked locking in getInstance hand other threads a fully built
	 * instance.
	 */
	private static volatile IXProxy instance = null;

	private IXProxy() {
	}

	public static IXProxy getInstance() {
		// The unlocked check skips the lock once the instance exists; the second check inside the
		// lock stops two threads that both saw null from each creating one.
		if (instance == null) {
			synchronized (IXProxy.class) {
				if (instance == null) {
					instance = new IXProxy();
				}
			}
		}
		return instance;
	}

	/**
	 * Initialises the MSDK, routes its login and wakeup results to LoginManager on this activity,
	 * starts the push agent and hands a platform wakeup in the launch intent to the MSDK.
	 */
	public void launchActivityCreate(final Activity activity) {
		WGPlatform.Initialized(activity, IXAppConfigs.getQqappid(), IXAppConfigs.getWxappid());
		// The observer captures the activity passed here, so every later login and wakeup result
		// is handled against it.
		WGPlatform.WGSetObserver(new WGPlatformObserver() {

			@Override
			public void OnLoginNotify(LoginRet ret) {
				LoginManager.getInstance().handleLoginResult(activity, ret);
			}

			@Override
			public void OnWakeupNotify(WakeupRet ret) {
				LoginManager.getInstance().handleWakeupResult(activity, ret);
			}
		});
		IXAppConfigs.initPushAgent(activity);
		// This runs after the observer is set, so a wakeup carried by the launch intent reaches
		// LoginManager through that observer.
		WGPlatform.handleCallback(activity.getIntent());
	}

	public void setUserActionListener(IXUserActionListener listener) {
		LoginManager.getInstance().setLoginListener(listener);
	}

	public String getPayChannel(Activity activity) {
		return IXAppConfigs.getIxbevanPayChannel();
	}

	public void userLogin(Activity activity) {
		LoginManager.getInstance().login(activity);
	}

	public void userLogout(Activity activity) {
		LoginManager.getInstance().logout(activity);
	}

	public void setUserGameData(Activity activity, IXUserGameData gameData) {
		LoginManager.getInstance().setGameData(activity, gameData);
	}

	public void pay(Activity activity, IXPayListener listener, String serverId, String productId,
			String goodsName, int amount) {
		TencentPayManager.getInstance().pay(activity, listener, serverId, productId, goodsName, amount);
	}

	/**
	 * This channel has no exit screen of its own, so the game always shows its own.
	 */
	public void applicationExit(Activity activity, IXAppExitListener listener) {
		listener.onExit(activity, true);
	}

	/**
	 * Channel functions: 1 new intent, 2 restart, 3 stop (to the MSDK), 4 the goods image for the
	 * pay screen ("goods_res"), 5 the login window's background asset ("assets_login_back").
	 */
	public void extFunc(Activity activity, Object listener, int funcId, Intent data) {
		// Cases 4 and 5 read extras from data, so data must not be null for them; an unknown id
		// does nothing.
		switch (funcId) {
		case 1:
			WGPlatform.handleCallback(data);
			break;
		case 2:
			WGPlatform.onRestart();
			break;
		case 3:
			WGPlatform.onStop();
			break;
		case 4:
			// A missing extra stores null as the goods image.
			TencentPayManager.getInstance().setResData(data.getByteArrayExtra("goods_res"));
			break;
		case 5:
			LoginManager.getInstance().setLoginExtra(data.getStringExtra("assets_login_back"));
			break;
		default:
			break;
		}
	}

	public void activityPause(Activity activity) {
		WGPlatform.onPause();
	}

	public void activityResume(Activity activity) {
		WGPlatform.onResume();
		// After the MSDK resumes, TencentPayManager can follow up a pay whose billing answer has
		// not arrived yet.
		TencentPayManager.getInstance().onGameResume(activity);
	}

	public void activityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		WGPlatform.onActivityResult(requestCode, resultCode, data);
	}

	public void applicationDestroy(Activity activity) {
		WGPlatform.onDestroy(activity);
	}
}

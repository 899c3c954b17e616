/*
 * Shared setup and helpers for the GuaJi tests. Before each test it starts the IX pay server,
 * clears the SDK singletons, logs out of the MSDK, sets billing to unpaid and resets the stats
 * info. Then it builds and resumes the activity. The helpers drive the game the way a player would
 * and read the results from logs, dialogs and the MSDK login record.
 */
package com.dorbelor.guaji;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.ixbevan.pay.IXProxy;
import com.ixbevan.pay.loginflow.LoginManager;
import com.ixbevan.pay.loginflow.TencentPayManager;
import com.ixbevan.server.IXPayServer;
import com.ixbevan.stat.info.GameInfo;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Launches GuaJi as its launcher activity, with the IX server stand-in and a fresh SDK state. */
@RunWith(RobolectricTestRunner.class)
public abstract class GuaJiTestBase {

	ActivityController<GuaJi> app;
	GuaJi game;

	@Before
	public void launch() throws Exception {
		IXPayServer.start();
		// Each of these classes must keep a static field named instance. Nulling that field makes
		// the next getInstance build a fresh object, so no login or pay state leaks between tests.
		for (Class<?> c : new Class<?>[] { IXProxy.class, LoginManager.class, TencentPayManager.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		WGPlatform.WGLogout();
		UnipayPlugAPI.setPaidForTest(false);
		GameInfo.current = new GameInfo();
		// The activity is built after the resets, so its launch sees the fresh state.
		app = Robolectric.buildActivity(GuaJi.class).setup();
		game = app.get();
	}

	static void settle() throws InterruptedException {
		GuaJiHost.settle();
	}

	/** Runs the main thread, without moving its clock, until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// This allows at most 200 rounds of 50 ms, about 10 seconds. If the condition never holds
		// it returns quietly, and the caller's next assertion fails.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	static void tap(String button) {
		GuaJiHost.tap(button);
	}

	static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	/**
	 * The game's native calls are logged under libguaji, in the order they are made.
	 */
	static List<String> natives() {
		return logs("libguaji");
	}

	static String user(String id) {
		// The line the game receives for a signed-in user, with the default account name.
		return "nativeOnGotUserInfo(\"" + id + "\", \"默认账号\")";
	}

	static LoginRet record() {
		LoginRet ret = new LoginRet();
		WGPlatform.WGGetLoginRecord(ret);
		return ret;
	}

	static Intent wakeup(String platform, String openId) {
		// An intent carrying a wakeup for the given platform and open id.
		return new Intent().putExtra("platform", platform).putExtra("openid", openId);
	}

	static boolean loginWindowShown() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A login window is the latest dialog, still showing, with a QQ button inside it.
		return d != null && d.isShowing() && GuaJiHost.find(d.getWindow().getDecorView(), "QQ登录") != null;
	}

	void login() throws InterruptedException {
		game.doLogin();
		settle();
		tap("QQ登录");
		settle();
	}

	void loginWithRole() throws InterruptedException {
		login();
		game.doSubmitExtandData(12, "Hero", "Zone", 77L, 3);
		settle();
	}

	void pay(int gold) throws InterruptedException {
		// Pays the given gold amount; every other argument is fixed.
		game.doPay(1, gold, 1, "Gold", "", "g1", "7", 0);
		settle();
	}
}

/*
 * End-to-end Robolectric runs of the game's SDK jobs through the GuaJi activity. They cover start,
 * QQ and WeChat login, wakeup, logout and switch, role data, pay with and without a paid bill, a
 * pay confirmed on resume, the retry of unfinished orders, exit and the lifecycle. Results are
 * read from what each flow leaves behind: toasts, dialogs, the MSDK login record, the stats and
 * MSDK logs, stored preferences, and the native calls logged under libguaji.
 * UnipayPlugAPI.setPaidForTest decides whether a bill is paid.
 */
package com.dorbelor.guaji;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import com.ixbevan.pay.login.IXUserGameData;
import com.ixbevan.pay.loginflow.LoginManager;
import com.ixbevan.pay.loginflow.PrefsStore;
import com.ixbevan.pay.loginflow.TencentPayManager;
import com.ixbevan.pay.view.LoginView;
import com.ixbevan.stat.info.GameInfo;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** One test a job, each started the way the game starts it. */
public class GuaJiTest extends GuaJiTestBase {

	/**
	 * The native call logged when a pay is reported paid to the game.
	 */
	private static final String PAID = "nativeOnGotPayInfo(0, \"\")";

	@Test
	public void startShowsTheGameViewAndHandsALaunchWakeupToTheMsdk() throws Exception {
		// The launch set the game's GL surface as the first child of the content view.
		assertTrue(((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);

		// A second activity, started with a QQ wakeup intent, goes through the same launch path.
		Robolectric.buildActivity(GuaJi.class, wakeup("qq", "Q1")).setup();
		settle();
		// no login on the device: the MSDK asks for one, the game is told and the window opens
		assertEquals(Collections.singletonList("nativeOnGotUserInfo(\"\", \"\")"), natives());
		assertTrue(loginWindowShown());
	}

	@Test
	public void loginOpensTheWindowAndAQqTapSignsIn() throws Exception {
		game.doLogin();
		settle();
		Dialog window = ShadowDialog.getLatestDialog();
		assertTrue(loginWindowShown());
		// The window is a dialog whose content is the LoginView itself; its background comes from
		// the login extra asset.
		View view = ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(view instanceof LoginView);
		assertNotNull(view.getBackground());
		assertNotNull(GuaJiHost.find(view, "微信登录"));
		tap("QQ登录");
		settle();
		// The MSDK login record now holds the QQ sign-in, and its open id is the one the game
		// received.
		LoginRet rec = record();
		assertEquals(WeGame.QQPLATID, rec.platform);
		assertEquals(Collections.singletonList(user(rec.open_id)), natives());
		// A successful sign-in closes the window.
		assertFalse(window.isShowing());

		// the stored login is verified again with no window
		game.doLogin();
		settle();
		assertEquals(Arrays.asList(user(rec.open_id), user(rec.open_id)), natives());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aWeChatTapSignsInOnWeChat() throws Exception {
		game.doLogin();
		settle();
		tap("微信登录");
		settle();
		// The WeChat button runs the same flow and records the WeChat platform.
		LoginRet rec = record();
		assertEquals(WeGame.WXPLATID, rec.platform);
		assertEquals(Collections.singletonList(user(rec.open_id)), natives());
	}

	@Test
	public void wakeupVerifiesTheSameAccountAndAsksWhenAnotherComes() throws Exception {
		login();
		String me = record().open_id;
		// A wakeup for the signed-in account only verifies again, so the same user is reported a
		// second time.
		app.newIntent(wakeup("qq", me));
		settle();
		assertEquals(Arrays.asList(user(me), user(me)), natives());

		// A wakeup for another account asks first; pulling up that account signs in W2 on WeChat,
		// which becomes the third native line.
		app.newIntent(wakeup("wx", "W2"));
		settle();
		assertEquals("异账号提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		tap("拉起账号");
		settle();
		assertEquals(user("W2"), natives().get(2));
		assertEquals(WeGame.WXPLATID, record().platform);
	}

	@Test
	public void logoutAndSwitchAccountClearTheUserAndReopenTheWindow() throws Exception {
		// Each pass starts with a fresh login and role, so logout and switch are both checked
		// against the same state.
		for (boolean switching : new boolean[] { false, true }) {
			loginWithRole();
			if (switching) {
				game.doSwitchAccount();
			} else {
				game.doLogoff();
			}
			settle();
			assertEquals("nativeOnGotUserInfo(\"\", \"\")", natives().get(natives().size() - 1));
			assertNull(LoginManager.getInstance().getCurrentUser());
			assertNull(LoginManager.getInstance().getGameData());
			assertTrue(loginWindowShown());
		}
	}

	@Test
	public void roleDataNeedsALoginThenFillsTheEmptyStatsFields() throws Exception {
		// This is set before any login, and it must survive, because only empty stats fields are
		// filled.
		GameInfo.current.partyName = "Guild";
		// Role data sent before a login is refused, and nothing is stored.
		game.doSubmitExtandData(12, "Hero", "Zone", 77L, 3);
		settle();
		assertEquals("您需要先登录！", ShadowToast.getTextOfLatestToast());
		assertNull(LoginManager.getInstance().getGameData());

		loginWithRole();
		IXUserGameData data = LoginManager.getInstance().getGameData();
		// The role id 77L arrives as the text "77".
		assertEquals("77", data.getUserRoleId());
		assertEquals("1", data.getUserZoneId());
		assertEquals("Hero", GameInfo.current.roleName);
		assertEquals("12", GameInfo.current.roleLevel);
		assertEquals("Zone", GameInfo.current.zoneName);
		assertEquals("Guild", GameInfo.current.partyName);
	}

	@Test
	public void anUnpaidPayFailsWithTheBillingReason() throws Exception {
		loginWithRole();
		pay(65);
		// The launch left billing unpaid, so the bill's own reason is shown and the game gets no
		// paid call.
		assertEquals("[-1]:未支付", ShadowToast.getTextOfLatestToast());
		// The stats line records the amount, the IX order id, the reason, the status and the role.
		assertTrue(logs("AStatAgent").get(0).startsWith("pay {amount=65, orderId=IX"));
		assertTrue(logs("AStatAgent").get(0).contains("reason=[-1]:未支付, status=fail} role Hero/12/Zone"));
		assertFalse(natives().contains(PAID));

		// the item image went on to the pay screen at half its size
		Field f = TencentPayManager.class.getDeclaredField("resData");
		f.setAccessible(true);
		byte[] res = (byte[]) f.get(TencentPayManager.getInstance());
		Bitmap image = BitmapFactory.decodeByteArray(res, 0, res.length);
		assertEquals(32, image.getWidth());
	}

	@Test
	public void aPaidPayIsConfirmedByTheServer() throws Exception {
		loginWithRole();
		// With the bill paid, the server confirms it and the paid call follows the user line at
		// index 0.
		UnipayPlugAPI.setPaidForTest(true);
		pay(65);
		assertEquals(PAID, natives().get(1));
		assertTrue(logs("AStatAgent").get(0).contains("status=ok"));
	}

	@Test
	public void resumeConfirmsAPayWhoseAnswerHasNotCome() throws Exception {
		// A billing package is installed on the shadow package manager before the pay runs.
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "com.tencent.unipay";
		plugin.versionName = "2.5.0";
		plugin.versionCode = 12;
		plugin.applicationInfo = new ApplicationInfo();
		plugin.applicationInfo.packageName = plugin.packageName;
		shadowOf(game.getPackageManager()).installPackage(plugin);
		loginWithRole();
		UnipayPlugAPI.setPaidForTest(true);
		game.doPay(1, 65, 1, "Gold", "", "g1", "7", 0);
		// Waits in real time until the pay's dialogs have shown and the latest one has closed,
		// with the confirmation still outstanding.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getShownDialogs().size() > 2);

		// Pausing and resuming triggers the follow-up on resume; idling two seconds of main-thread
		// time lets any delayed step run.
		app.pause().resume();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> natives().contains(PAID));
		settle();
		// confirmed once: the billing answer that comes later is not counted again
		assertEquals(Collections.singletonList(PAID), natives().stream().filter(PAID::equals).collect(Collectors.toList()));
	}

	@Test
	public void unfinishedOrdersAreRetriedAfterTheNextLogin() throws Exception {
		loginWithRole();
		UnipayPlugAPI.setPaidForTest(true);
		pay(65);
		Matcher m = Pattern.compile("orderId=(IX\\w+)").matcher(logs("AStatAgent").get(0));
		assertTrue(m.find());
		// A week is 7 × 24 × 3600 × 1000 = 604800000 ms. IXOLD is placed exactly that far back,
		// and the other two orders are stamped now.
		long now = System.currentTimeMillis();
		long week = 7 * 24 * 3600 * 1000L;
		// Overwrites the stored list with the real paid order, the week-old IXOLD and the recent
		// IXOPEN.
		PrefsStore.putString(game, "unfinished_orders", "{\"orders\":{\"" + m.group(1) + "\":" + now
				+ ",\"IXOLD\":" + (now - week) + ",\"IXOPEN\":" + now + "}}", "ix_tencent_orders");

		// The next login goes through the stored orders, dropping the paid one and the expired
		// one.
		game.doLogin();
		settle();
		// the confirmed one and the week-old one are dropped
		assertEquals("{\"orders\":{\"IXOPEN\":" + now + "}}",
				PrefsStore.getString(game, "unfinished_orders", "", "ix_tencent_orders"));
	}

	@Test
	public void exitAsksFirstAndOnlyConfirmFinishes() throws Exception {
		game.doExit();
		settle();
		// Cancel leaves the activity running; only confirm finishes it.
		tap("取消");
		settle();
		assertFalse(game.isFinishing());
		game.doExit();
		settle();
		tap("确认");
		settle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void lifecycleReachesTheMsdkAndDestroyEndsTheProcess() {
		// setup already resumed the activity, so the MSDK log starts with that onResume, followed
		// by the seven calls made here.
		app.pause().stop().restart().resume().pause().stop().destroy();
		List<String> calls = logs("WeGame").stream().filter(s -> s.startsWith("on")).collect(Collectors.toList());
		assertEquals(Arrays.asList("onResume", "onPause", "onStop", "onRestart", "onResume", "onPause", "onStop",
				"onDestroy"), calls);
		// Destroy also kills the process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}

/*
 * Robolectric checks of the branches that stop a flow in login, wakeup and pay. They cover failure
 * flags, a refused token, a cancelled verification, wakeup flags, an account switch that fails,
 * and each pay precondition. Each test starts from GuaJiTestBase's fresh launch and reads toasts,
 * dialogs, the current user and the logged native calls.
 */
package com.dorbelor.guaji;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.ixbevan.pay.loginflow.LoginManager;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WakeupRet;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The branches that login, wakeup and pay rest on. */
public class FlowRulesTest extends GuaJiTestBase {

	/**
	 * The native call logged when the game is told that no user is signed in.
	 */
	private static final String LOGGED_OUT = "nativeOnGotUserInfo(\"\", \"\")";

	@Test
	public void loginFlagsShowTheirCodeOrAreIgnored() throws Exception {
		LoginRet ret = new LoginRet();
		ret.flag = 1004;
		ret.desc = "x";
		LoginManager.getInstance().handleLoginResult(game, ret);
		assertEquals("[1004]:x", ShadowToast.getTextOfLatestToast());
		// An empty description falls back to the default failure text after the flag.
		ret.desc = "";
		LoginManager.getInstance().handleLoginResult(game, ret);
		assertEquals("[1004]:登录失败.", ShadowToast.getTextOfLatestToast());
		// Flag 2002 shows no toast of its own, so the count stays at the two earlier ones, and it
		// opens no dialog.
		ret.flag = 2002;
		LoginManager.getInstance().handleLoginResult(game, ret);
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aTokenTheSignInNeverIssuedIsRefused() throws Exception {
		LoginRet ret = new LoginRet();
		ret.flag = 0;
		ret.platform = WeGame.QQPLATID;
		ret.open_id = "Q1";
		// This token did not come from an MSDK sign-in, so verification fails: no user is set and
		// the game gets no call.
		ret.token.add(new TokenRet(1, "forged"));
		LoginManager.getInstance().handleLoginResult(game, ret);
		settle();
		assertEquals("验证用户信息失败，请重新登录", ShadowToast.getTextOfLatestToast());
		assertNull(LoginManager.getInstance().getCurrentUser());
		assertTrue(natives().isEmpty());
	}

	@Test
	public void cancellingTheVerificationTellsThePlayer() throws Exception {
		game.doLogin();
		settle();
		// The executor drops every task, so the verification never runs and its progress dialog
		// stays up to be cancelled.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		tap("QQ登录");
		shadowOf(getMainLooper()).idle();
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(getMainLooper()).idle();
		assertEquals("用户信息验证被取消，请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(natives().isEmpty());
	}

	@Test
	public void wakeupIgnores3002AndLogsOutOnOtherFlags() throws Exception {
		login();
		WakeupRet ret = new WakeupRet();
		// 3002 leaves the signed-in user in place; 3005 clears it and tells the game, which
		// appears as the next native line after the login's own.
		ret.flag = 3002;
		LoginManager.getInstance().handleWakeupResult(game, ret);
		assertNotNull(LoginManager.getInstance().getCurrentUser());
		ret.flag = 3005;
		LoginManager.getInstance().handleWakeupResult(game, ret);
		assertNull(LoginManager.getInstance().getCurrentUser());
		assertEquals(LOGGED_OUT, natives().get(1));
	}

	@Test
	public void aFailedAccountSwitchLogsOut() throws Exception {
		login();
		// A wakeup for another account opens the ask dialog, and the logoff happens while that
		// dialog is still open.
		app.newIntent(wakeup("wx", "W2"));
		settle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		game.doLogoff();
		settle();
		// the local account is gone, so keeping it fails
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// One logged-out line comes from the logoff and one from the failed keep, both after the
		// login's user line at index 0.
		assertEquals(Arrays.asList(LOGGED_OUT, LOGGED_OUT), natives().subList(1, 3));
	}

	@Test
	public void payStopsAtEachMissingPiece() throws Exception {
		// The checks run in order: login, role data, amount, coin count. Each call fails at the
		// first missing piece.
		pay(65);
		assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
		login();
		pay(65);
		assertEquals("请先设置玩家游戏信息!", ShadowToast.getTextOfLatestToast());
		game.doSubmitExtandData(12, "Hero", "Zone", 77L, 3);
		pay(0);
		assertEquals("金额不能为0!", ShadowToast.getTextOfLatestToast());
		// 5 gold is no whole coin
		pay(5);
		assertEquals("游戏币数量不能为0或负数!", ShadowToast.getTextOfLatestToast());
		// No attempt got far enough to create an order, so no pay stats were logged.
		assertTrue(logs("AStatAgent").isEmpty());
	}
}

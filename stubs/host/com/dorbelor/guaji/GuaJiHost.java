/*
 * The start command's host: plays Android and the Cocos2d-x engine around GuaJi under Robolectric,
 * with the IX server stand-in. Each line typed on standard input is a call from the game's native
 * side or a tap of the player; after each, what the app shows is printed (libguaji prints what
 * reaches it).
 */
package com.dorbelor.guaji;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixbevan.pay.view.LoginView;
import com.ixbevan.server.IXPayServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GuaJiHost {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(GuaJiHost.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		IXPayServer.start();
		ActivityController<GuaJi> app = Robolectric.buildActivity(GuaJi.class).setup();
		GuaJi game = app.get();
		System.out.println("GuaJi started. Type: login | qq | wechat | role <level> <name> <zone> <roleId>"
				+ " | pay <productId> <gold> <name> | logout | switch | exit | tap <button> | wakeup <qq|wx> <openid> | quit");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while (!game.isFinishing() && (line = in.readLine()) != null && !line.trim().equals("quit")) {
			String[] w = (line.trim() + " ").split("\\s+");
			switch (w[0]) {
			case "login": game.doLogin(); break;
			case "qq": tap("QQ登录"); break;
			case "wechat": tap("微信登录"); break;
			case "role": game.doSubmitExtandData(Integer.parseInt(w[1]), w[2], w[3], Long.parseLong(w[4]), 0); break;
			case "pay": game.doPay(Integer.parseInt(w[1]), Integer.parseInt(w[2]), 1, w[3], "", "goods" + w[1], "1", 0); break;
			case "logout": game.doLogoff(); break;
			case "switch": game.doSwitchAccount(); break;
			case "exit": game.doExit(); break;
			case "tap": tap(w[1]); break;
			case "wakeup": app.newIntent(new Intent().putExtra("platform", w[1]).putExtra("openid", w[2])); break;
			default: System.out.println("?"); continue;
			}
			settle();
			show();
		}
		if (game.isFinishing()) {
			app.pause().stop().destroy();
			System.out.println("GuaJi finished");
		}
	}

	/** Runs the main thread and waits for the background tasks until nothing is left to do. */
	static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		for (int quiet = 0; quiet < 4; ) {
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(100);
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !shadowOf(getMainLooper()).isIdle();
			quiet = busy ? 0 : quiet + 1;
		}
	}

	private int toasts = 0;

	private void show() {
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				StringBuilder sb = new StringBuilder();
				texts(d.getWindow().getDecorView(), sb);
				System.out.println("dialog:" + sb);
			}
		}
	}

	private static void texts(View v, StringBuilder sb) {
		if (v instanceof LoginView) {
			sb.append(" [login window, background ").append(v.getBackground() != null ? "image" : "none").append("]");
		}
		if (v instanceof Button && v.isShown()) {
			sb.append(" [").append(((Button) v).getText()).append("]");
		} else if (v instanceof TextView && !(v instanceof Button) && v.isShown() && ((TextView) v).getText().length() > 0) {
			sb.append(" ").append(((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	static void tap(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			View b = find(d.getWindow().getDecorView(), text);
			if (b != null) {
				b.performClick();
				return;
			}
		}
		System.out.println("no button " + text);
	}

	static View find(View v, String text) {
		if (v instanceof Button && v.isShown() && text.equals(((Button) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}
}

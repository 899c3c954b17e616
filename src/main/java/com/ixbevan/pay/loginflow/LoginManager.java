/*
 * Runs MSDK-based login through one process-wide instance. login starts from the stored login
 * state, and the platform's answers come back through handleLoginResult or handleWakeupResult.
 * Success picks an access token by platform and passes it to verifyUser, which runs VerifyUserTask
 * under a cancellable loading dialog. On a verified result verifyUser stores currentUser, notifies
 * the listener, closes the login UI and has TencentPayManager fix unfinished orders. A -2 login
 * flag opens a dialog with QQ and Weixin buttons, and logout clears user and game data.
 * setLoginListener must be called before login or logout, which otherwise only show a toast and
 * return.
 */
package com.ixbevan.pay.loginflow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.ixbevan.pay.app.IXAppConfigs;
import com.ixbevan.pay.task.VerifyUserTask;
import com.ixbevan.pay.view.LoginView;
import com.ixbevan.pay.util.DeviceInfo;
import com.ixbevan.pay.util.DialogUtils;
import com.ixbevan.pay.util.VerifyResult;
import com.ixbevan.pay.login.IXUser;
import com.ixbevan.pay.login.IXUserActionListener;
import com.ixbevan.pay.login.IXUserGameData;
import com.ixbevan.stat.info.GameInfo;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.tools.Logger;

public class LoginManager {

	/**
	 * Declared volatile for the double-checked locking in getInstance, so no thread sees a partly
	 * built instance.
	 */
	private static volatile LoginManager instance = null;

	private IXUser currentUser;
	private Dialog loadingDialog;

	private IXUserActionListener loginListener;
	private IXUserGameData gameData;

	private int loginType;
	private String loginExtra;

	private LoginManager() {
		currentUser = null;
		gameData = null;
		loginType = 0;
		loginExtra = null;
	}

	/**
	 * The unlocked null test keeps later calls cheap. The locked retest stops two threads that
	 * both saw null from each creating an instance.
	 */
	public static LoginManager getInstance() {
		if (instance == null) {
			synchronized (LoginManager.class) {
				if (instance == null) {
					instance = new LoginManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Read only when showLoginWindow builds a new LoginView, so a change made while the dialog is
	 * open applies only after the dialog is rebuilt.
	 */
	public void setLoginType(int type) {
		this.loginType = type;
	}

	/**
	 * 发起登录
	 */
	public void login(Activity activity) {
		if (activity == null) {
			Logger.d("上下文不能为空");
			return;
		}

		if (loginListener == null) {
			Toast.makeText(activity, "登录接口回调不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		// When the device is not ready, the method returns without starting a login or calling the
		// listener.
		if (DeviceInfo.isDeviceReady(activity.getApplicationContext())) {
			// 使用本地已有的登录态进行登录
			WGPlatform.WGLoginWithLocalInfo();
		}
	}

	public void setGameData(Activity activity, IXUserGameData gameData) {
		if (gameData == null) {
			Toast.makeText(activity, "玩家数据不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		// Game data is rejected until verifyUser has stored a user, so it must be set after a
		// successful login.
		if (currentUser == null) {
			Toast.makeText(activity, "您需要先登录！", Toast.LENGTH_SHORT).show();
			return;
		}
		this.gameData = gameData;
		fillRoleInfo(gameData);
	}

	/**
	 * 登录结果回调
	 */
	public void handleLoginResult(final Activity livingActivity, LoginRet ret) {
		Logger.d("called");
		Logger.d("ret.flag" + ret.flag);
		String toastMessage = ""; // 显示Toast
		String accessToken = "";

		// Flag -2 opens the login window, 1001 and 2002 are ignored, and 0 and 2005 go on to
		// verification. Any other flag shows "[flag]:desc"; for example, flag 1004 with an empty
		// desc gives "[1004]:" followed by the built-in fallback text.
		switch (ret.flag) {
		case -2:
			showLoginWindow(livingActivity);
			break;
		// 不做处理
		case 1001:
		case 2002:
			break;
		// 成功
		case 0:
		case 2005:
			// 按平台取对应类型的token
			for (TokenRet token : ret.token) {
				if (WeGame.QQPLATID == ret.platform) {
					if (1 == token.type) {
						accessToken = token.value;
						break;
					}
				} else {
					if (3 == token.type) {
						accessToken = token.value;
						break;
					}
				}
			}
			verifyUser(livingActivity, accessToken, ret);
			break;
		default:
			// 显示错误信息
			Logger.d(ret.desc);
			String desc = !TextUtils.isEmpty(ret.desc) ? ret.desc : "\u767b\u5f55\u5931\u8d25.";

			toastMessage = String.format("[%d]:%s", ret.flag, desc);
			Toast.makeText(livingActivity, toastMessage, Toast.LENGTH_SHORT).show();

			break;
		}
	}

	public void handleWakeupResult(Activity activity, WakeupRet ret) {
		Logger.d("called");
		Logger.d(ret.toString() + ":flag:" + ret.flag);
		Logger.d(ret.toString() + "desc:" + ret.desc);
		Logger.d(ret.toString() + "platform:" + ret.platform);// login plat

		// Both 0 and 3004 count as success. The token and open id come from the stored login
		// record, not from the wakeup result, which is read here only for its flag.
		if (ret.flag == 0 || 3004 == ret.flag) {
			// 登录 处理登录成功
			String accessToken = "";
			LoginRet loginRet = new LoginRet();
			WGPlatform.WGGetLoginRecord(loginRet);
			for (TokenRet token : loginRet.token) {
				if (WeGame.QQPLATID == loginRet.platform) {
					if (1 == token.type) {
						accessToken = token.value;
						break;
					}
				} else {
					if (3 == token.type) {
						accessToken = token.value;
						break;
					}
				}
			}
			verifyUser(activity, accessToken, loginRet);
		} else if (3002 != ret.flag) {
			// 异账号
			if (ret.flag == 3003) {
				// Flag 3002 was excluded above and does nothing. 3003 asks the user to choose an
				// account, while 3001 and every other flag log out.
				Logger.d("diff account");
				showAccountConflictDialog(activity);
			} else if (ret.flag == 3001) {
				Logger.d("need login");
				this.logout(activity);
			} else {
				Logger.d("logout");
				this.logout(activity);
			}
		}
	}

	/**
	 * 验证用户信息
	 */
	private void verifyUser(final Activity activity, final String accessToken, final LoginRet ret) {
		// The task is built before the loading dialog so the dialog's cancel listener can capture
		// it. execute runs only after both exist.
		final VerifyUserTask verifyTask = new VerifyUserTask(activity, new VerifyUserTask.VerifyCallback() {

			@Override
			public void onVerifyResult(VerifyResult result) {

				// The dialog is dismissed in every callback path, on success, on failure and on
				// cancel.
				DialogUtils.dismissDialog(loadingDialog);

				if (result != null && result.success) {
					// The open id comes from the login record, but the stored token is the one
					// returned by verification, not the MSDK access token.
					currentUser = new IXUser(IXAppConfigs.getIxbevanPayChannel(), String.valueOf(ret.open_id), "", result.token);
					loginListener.onLoginSuccess(currentUser);

					closeLoginUi();

					TencentPayManager.getInstance().fixUnfinishedOrders(activity);
				} else {
					Toast.makeText(activity, "验证用户信息失败，请重新登录", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onCancel() {
				DialogUtils.dismissDialog(loadingDialog);
				Toast.makeText(activity, "用户信息验证被取消，请重新登录", Toast.LENGTH_SHORT).show();
			}
		});

		// 设置登陆进度提示界面
		loadingDialog = DialogUtils.showLoadingDialog(activity, "验证用户信息中，\n请稍候...", new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// 取消验证
				verifyTask.cancel(true);
			}
		});

		// Example: a QQ login gives "qqappid=<qq id>&wxappid=<wx id>&platform=qq". Any platform
		// other than QQ yields platform=wx.
		String appParams = "qqappid=" + IXAppConfigs.getQqappid();
		appParams += "&wxappid=" + IXAppConfigs.getWxappid();
		appParams += "&platform=" + (WeGame.QQPLATID == ret.platform ? "qq" : "wx");

		// 执行验证任务
		verifyTask.execute(accessToken, String.valueOf(ret.open_id), appParams);
	}

	/**
	 * 补全统计用的角色信息
	 */
	private void fillRoleInfo(IXUserGameData data) {
		// Only fields still empty in GameInfo.current are filled, so values already set there win
		// over the game data. Nothing happens while GameInfo.current is null.
		if ((data != null) && (GameInfo.current != null)) {
			if (TextUtils.isEmpty(GameInfo.current.roleName)) {
				GameInfo.current.roleName = data.getUserRoleName();
			}
			if (TextUtils.isEmpty(GameInfo.current.roleLevel)) {
				GameInfo.current.roleLevel = data.getUserRoleLevel();
			}
			if (TextUtils.isEmpty(GameInfo.current.zoneName)) {
				GameInfo.current.zoneName = data.getUserZoneName();
			}
			if (TextUtils.isEmpty(GameInfo.current.partyName)) {
				GameInfo.current.partyName = data.getUserPartyName();
			}
		}
	}

	public void setLoginListener(IXUserActionListener listener) {
		this.loginListener = listener;
	}

	public void setLoginExtra(String loginExtra) {
		this.loginExtra = loginExtra;
	}

	public IXUser getCurrentUser() {
		return currentUser;
	}

	/**
	 * showLoginWindow sets both together, and closeLoginUi clears both together.
	 */
	private LoginDialog loginDialog = null;
	private LoginView loginView = null;

	public void logout(Activity activity) {
		if (activity == null) {
			Logger.d("上下文不能为空");
			return;
		}

		if (loginListener == null) {
			Toast.makeText(activity, "登出接口回调不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// User state is cleared before WGLogout and the listener callback, so listener code that
		// calls getCurrentUser sees null.
		currentUser = null;
		gameData = null;
		WGPlatform.WGLogout();

		loginListener.onLoginOut();
	}

	public IXUserGameData getGameData() {
		return gameData;
	}

	private void closeLoginUi() {
		Logger.d("close login ui");

		// Setting the field back to null lets showLoginWindow build a fresh dialog next time,
		// because it only creates one while loginDialog is null.
		if (null != loginDialog) {
			loginDialog.dismiss();
			loginDialog = null;
		}

		if (null != loginView) {
			loginView.release();
			loginView = null;
		}
	}

	private void showLoginWindow(final Activity activity) {
		Logger.d("show new login wnd");
		// A repeated -2 result while the dialog is open does nothing, so at most one login dialog
		// is shown.
		if (loginDialog == null) {
			LoginView.LoginViewListener listener = new LoginView.LoginViewListener() {

				@Override
				public void onWeixinLogin() {
					WGPlatform.WGLogin(EPlatform.ePlatform_Weixin);
				}

				@Override
				public void onQqLogin() {
					WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
				}
			};
			loginView = new LoginView(activity, loginType, loginExtra, listener);
			Logger.d("show new login dialog");
			loginDialog = new LoginDialog(activity);
			loginDialog.setContentView(loginView);
			loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Every key event, Back included, is passed to the activity and reported as consumed,
			// so the dialog does not close itself on Back.
			loginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					activity.dispatchKeyEvent(event);
					return true;
				}
			});
			loginDialog.show();
		}
	}

	/**
	 * 异账号提示
	 */
	public void showAccountConflictDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle("异账号提示");
		builder.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登录：");
		builder.setPositiveButton("本地账号", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(activity, "\u9009\u62e9\u4f7f\u7528\u672c\u5730\u8d26\u53f7", Toast.LENGTH_LONG).show();
				// false keeps the local account. If the switch call returns false, the user is
				// logged out instead.
				if (!WGPlatform.WGSwitchUser(false)) {
					logout(activity);
				}
			}
		});
		builder.setNeutralButton("拉起账号", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(activity, "\u9009\u62e9\u4f7f\u7528\u62c9\u8d77\u8d26\u53f7", Toast.LENGTH_LONG).show();
				// true switches to the account that came with the wakeup. If the switch fails, the
				// user is logged out.
				if (!WGPlatform.WGSwitchUser(true)) {
					logout(activity);
				}
			}
		});

		builder.show();
	}

	private static class LoginDialog extends Dialog {

		public LoginDialog(Context context) {
			super(context, android.R.style.Theme);
			// 设置无标题
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The cast requires the context to be an Activity; any other Context throws
			// ClassCastException here.
			setOwnerActivity((Activity) context);
		}
	}

}

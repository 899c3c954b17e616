/*
 * Builds the login window in code. It has an optional full-size background decoded from an asset,
 * with a row of two buttons centered on it that pass taps to the listener. The decoded bitmap is
 * kept in a field so that release can free it. release detaches the background before recycling
 * the bitmap.
 */
package com.ixbevan.pay.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.InputStream;

/**
 * The Tencent login window: the game's background image (an asset path, the login extra) under a
 * QQ and a WeChat button.
 */
public class LoginView extends FrameLayout {

	public interface LoginViewListener {
		void onWeixinLogin();

		void onQqLogin();
	}

	private Bitmap background;

	public LoginView(Activity activity, int loginType, String loginExtra, final LoginViewListener listener) {
		super(activity);
		// A null or empty path skips the background; a missing or unreadable asset is printed, and
		// the window shows with no background.
		if (!TextUtils.isEmpty(loginExtra)) {
			try {
				InputStream in = activity.getAssets().open(loginExtra);
				background = BitmapFactory.decodeStream(in);
				in.close();
				setBackground(new BitmapDrawable(getResources(), background));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Button qq = new Button(activity);
		qq.setText("QQ登录");
		qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onQqLogin();
			}
		});
		Button weixin = new Button(activity);
		weixin.setText("微信登录");
		weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onWeixinLogin();
			}
		});

		// A LinearLayout is horizontal by default, so the QQ button sits to the left of the WeChat
		// button.
		LinearLayout buttons = new LinearLayout(activity);
		buttons.addView(qq);
		buttons.addView(weixin);
		addView(buttons, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
	}

	/**
	 * Frees the background image once the window is closed.
	 */
	public void release() {
		// The drawable is detached before the bitmap is recycled, so the view never draws a
		// recycled bitmap.
		setBackground(null);
		if (background != null) {
			background.recycle();
			// The field is cleared so that a second release does nothing.
			background = null;
		}
	}
}

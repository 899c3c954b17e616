/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not part of this project): it shows
 * the view that onCreateView gives and declares the calls that the game's native side makes.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	public abstract void doExit();

	public abstract void doLogin();

	public abstract void doLogoff();

	public abstract void doPay(int productId, int money, long productCount, String productName,
			String productDesc, String productID, String serverID, int mc);

	public abstract void doSubmitExtandData(int levelNum, String levelName, String zoneName, long zoneID,
			int zoneID_Default);

	public abstract void doSwitchAccount();
}

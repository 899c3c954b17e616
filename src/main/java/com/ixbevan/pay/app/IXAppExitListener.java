/*
 * Callback through which the channel tells the game, for the given activity, whether the game
 * should show its own exit screen.
 */
package com.ixbevan.pay.app;

import android.app.Activity;

/**
 * Told how the game exits: isHasExitFrame is true when the game shows its own exit screen.
 */
public interface IXAppExitListener {

	void onExit(Activity activity, boolean isHasExitFrame);
}

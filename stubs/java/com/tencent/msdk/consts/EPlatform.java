/*
 * Stand-in for the Tencent MSDK (sign-in): the platforms a player signs in with.
 */
package com.tencent.msdk.consts;

import com.tencent.msdk.WeGame;

public enum EPlatform {
	ePlatform_Weixin(WeGame.WXPLATID), ePlatform_QQ(WeGame.QQPLATID);

	public final int platId;

	EPlatform(int platId) {
		this.platId = platId;
	}
}

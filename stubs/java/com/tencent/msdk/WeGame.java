/*
 * Stand-in for the Tencent MSDK (sign-in): the platform ids.
 */
package com.tencent.msdk;

public class WeGame {

	public static final int WXPLATID = 1;
	public static final int QQPLATID = 2;
}

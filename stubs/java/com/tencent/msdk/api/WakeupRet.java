/*
 * Stand-in for the Tencent MSDK (sign-in): the result of a wakeup from QQ or WeChat.
 */
package com.tencent.msdk.api;

public class WakeupRet {

	public int flag;
	public String desc = "";
	public int platform;
}

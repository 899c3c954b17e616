/*
 * Stand-in for the Tencent MSDK (sign-in): one token of a login; QQ: 1 access, 2 pay; WeChat: 3 access.
 */
package com.tencent.msdk.api;

public class TokenRet {

	public int type;
	public String value;

	public TokenRet(int type, String value) {
		this.type = type;
		this.value = value;
	}
}

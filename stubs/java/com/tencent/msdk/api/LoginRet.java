/*
 * Stand-in for the Tencent MSDK (sign-in): a login result or the stored login record.
 */
package com.tencent.msdk.api;

import java.util.ArrayList;
import java.util.List;

public class LoginRet {

	public int flag = -2;
	public String desc = "";
	public int platform;
	public String open_id = "";
	public String pf = "";
	public String pf_key = "";
	public List<TokenRet> token = new ArrayList<TokenRet>();

	public String getTokenByType(int type) {
		for (TokenRet t : token) {
			if (t.type == type) {
				return t.value;
			}
		}
		return "";
	}
}

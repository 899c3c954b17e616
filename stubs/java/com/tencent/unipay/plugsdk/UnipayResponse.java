/*
 * Stand-in for Tencent Unipay (billing): the answer to a pay request; resultCode 0 is paid.
 */
package com.tencent.unipay.plugsdk;

public class UnipayResponse {

	public int resultCode;
	public String resultMsg;
}

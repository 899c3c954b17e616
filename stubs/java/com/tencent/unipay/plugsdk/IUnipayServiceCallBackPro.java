/*
 * Stand-in for Tencent Unipay (billing): the pay screen's answers.
 */
package com.tencent.unipay.plugsdk;

public interface IUnipayServiceCallBackPro {

	void UnipayCallBack(UnipayResponse response);

	void UnipayNeedLogin();

	abstract class Stub implements IUnipayServiceCallBackPro {
	}
}

/*
 * Receives the outcome of a pay: either a failure reason, or an IX result that is pending or
 * confirmed.
 */
package com.ixbevan.pay.pay;

public interface IXPayListener {

	void onFail(String result);

	void onPending(IXPayResult result);

	void onSuccess(IXPayResult result);
}

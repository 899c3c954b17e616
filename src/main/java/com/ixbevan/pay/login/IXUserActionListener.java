/*
 * Receives the outcome of login and logout actions from the login flow.
 */
package com.ixbevan.pay.login;

public interface IXUserActionListener {

	void onLoginFail(String result);

	void onLoginOut();

	void onLoginSuccess(IXUser ixuser);
}

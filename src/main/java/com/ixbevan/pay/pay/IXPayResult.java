/*
 * Immutable holder of the IX order id and the paying user's id and name, set once in the
 * constructor.
 */
package com.ixbevan.pay.pay;

/**
 * A confirmed payment: the IX order and the player who paid.
 */
public class IXPayResult {

	private String orderId;
	private String userId;
	private String userName;

	public IXPayResult(String orderId, String userId, String userName) {
		this.orderId = orderId;
		this.userId = userId;
		this.userName = userName;
	}
}

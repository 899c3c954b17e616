/*
 * Mutable result of an order request, filled by PayOrderTask from the server reply.
 */
package com.ixbevan.pay.util;

/**
 * An order issued by the IX server.
 */
public class OrderResult {

	public String orderId;
}

/*
 * Mutable verification outcome, filled by VerifyUserTask from the server's JSON reply.
 */
package com.ixbevan.pay.util;

/**
 * The IX server's answer to a login verification: success and the IX session token.
 */
public class VerifyResult {

	public boolean success;
	public String token;
}

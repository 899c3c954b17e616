/*
 * Immutable value holding a player's pay channel, channel user id and name, and a token, set once
 * in the constructor after the IX server verifies a login. Only the id and name can be read.
 */
package com.ixbevan.pay.login;

/**
 * A player verified by the IX server on a pay channel.
 */
public class IXUser {

	private String payChannel;
	private String channelUserId;
	private String channelUserName;
	private String token;

	public IXUser(String payChannel, String channelUserId, String channelUserName, String token) {
		this.payChannel = payChannel;
		this.channelUserId = channelUserId;
		this.channelUserName = channelUserName;
		this.token = token;
	}

	public String getChannelUserId() {
		return channelUserId;
	}

	public String getChannelUserName() {
		return channelUserName;
	}
}

/*
 * A mutable bean of string fields that the game fills through setters after choosing a role and
 * zone. Every field is null until it is set. Levels, balance and ids are all kept as text, so a
 * numeric role id such as 77 is stored as "77". Balance and VIP level have setters only, so they
 * can be set but not read back through this class.
 */
package com.ixbevan.pay.login;

/**
 * The player's role, as the game reports it after entering a zone.
 */
public class IXUserGameData {

	private String userRoleId;
	private String userRoleName;
	private String userBalance;
	private String userRoleLevel;
	private String userVipLevel;
	private String userZoneId;
	private String userZoneName;
	private String userPartyName;

	public String getUserRoleId() {
		return userRoleId;
	}

	public void setUserRoleId(String userRoleId) {
		this.userRoleId = userRoleId;
	}

	public String getUserRoleName() {
		return userRoleName;
	}

	public void setUserRoleName(String userRoleName) {
		this.userRoleName = userRoleName;
	}

	public void setUserBalance(String userBalance) {
		this.userBalance = userBalance;
	}

	public String getUserRoleLevel() {
		return userRoleLevel;
	}

	public void setUserRoleLevel(String userRoleLevel) {
		this.userRoleLevel = userRoleLevel;
	}

	public void setUserVipLevel(String userVipLevel) {
		this.userVipLevel = userVipLevel;
	}

	public String getUserZoneId() {
		return userZoneId;
	}

	public void setUserZoneId(String userZoneId) {
		this.userZoneId = userZoneId;
	}

	public String getUserZoneName() {
		return userZoneName;
	}

	public void setUserZoneName(String userZoneName) {
		this.userZoneName = userZoneName;
	}

	public String getUserPartyName() {
		return userPartyName;
	}

	public void setUserPartyName(String userPartyName) {
		this.userPartyName = userPartyName;
	}
}

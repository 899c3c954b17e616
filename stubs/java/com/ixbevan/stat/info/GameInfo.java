/*
 * Stand-in for the IX stats agent: the role that events are counted for.
 */
package com.ixbevan.stat.info;

public class GameInfo {

	public static GameInfo current = new GameInfo();

	public String roleName;
	public String roleLevel;
	public String zoneName;
	public String partyName;
}

/*
 * Stand-in for the Tencent MSDK (sign-in): receives login and wakeup results.
 */
package com.tencent.msdk.api;

public interface WGPlatformObserver {

	void OnLoginNotify(LoginRet ret);

	void OnWakeupNotify(WakeupRet ret);
}

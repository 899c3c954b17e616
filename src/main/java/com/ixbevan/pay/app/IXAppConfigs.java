/*
 * Holds the channel's fixed settings as constants and hands them out through static getters, so
 * callers read values rather than fields. Only getIxbevanSplashCount computes anything, parsing
 * its string constant on each call. initPushAgent is the single method with a side effect: it
 * starts the push agent for an activity and then tags it with the same pay channel that
 * getIxbevanPayChannel returns.
 */
package com.ixbevan.pay.app;

import android.app.Activity;

import com.ixbevan.push.APushAgent;

/**
 * 接入渠道需要自定义的数据
 * 
 */
public class IXAppConfigs
{

	// 游戏入口Activity名称
	private static final String IX_GAME_LAUNCHER_ACTIVITY_NAME = "";

	/**
	 * Two comma-separated versions, returned unchanged by getIxbevanChannelSdkVersion.
	 */
	public static final String IX_CHANNEL_SDK_VER = "2.0.5a,2.3.9g";

	// 支付渠道
	public static final String IX_PAY_CHANNEL = "tencent";

    public static final int IXBEVAN_CHANNEL_SPLASH_BGCOLOR = 0;
    public static final boolean IXBEVAN_IS_CHANNEL_SPLASH_FIRST = false;
    
    /**
     * Returns 0, because the constant behind it is zero.
     */
    public static int getIxbevanChannelSplashBGColor() {
        return IXBEVAN_CHANNEL_SPLASH_BGCOLOR;
    }

    /**
     * Returns false, because the constant behind it is false.
     */
    public static boolean getIxbevanIsChannelSplashFirst() {
        return IXBEVAN_IS_CHANNEL_SPLASH_FIRST;
    }
    
	private static final String tencentUnipayEnv = "release";

	private static final String offerId = "YOUR_OFFER_ID";
	private static final String qqAppId = "YOUR_QQ_APP_ID", qqAppKey = "YOUR_QQ_APP_KEY", wxAppId = "YOUR_WX_APP_ID", wxAppKey = "YOUR_WX_APP_KEY";
	/**
	 * Stored as a string and parsed on every call. A non-numeric value makes getIxbevanSplashCount
	 * throw NumberFormatException.
	 */
	private static final String IXBEVAN_SPLASH_COUNT = "0";
    /**
     * Kept as a decimal string; getIxbevanModulus returns it unparsed, so any numeric conversion
     * is left to the caller.
     */
    private static final String IXBEVAN_MODULUS = "160603093348710869625435400903504262730479243208346349508325727028819516597194559878343039010487451278415259733164565643974175851794600471265795005202119511676984419186197272729462132094483353514963047522276099180227606918395359471790317931396189892447981753356182135461389586812191132243684578209440563887723";
    private static final String IXBEVAN_PUBEXP = "65537";
    
    public static String getIxbevanPubexp() {
        return IXBEVAN_PUBEXP;
    }

    public static String getIxbevanModulus() {
        return IXBEVAN_MODULUS;
    }

    /**
     * With the current value "0" this returns 0. The parse runs again on every call rather than
     * once.
     */
    public static int getIxbevanSplashCount() {
	    return Integer.parseInt(IXBEVAN_SPLASH_COUNT);
    }
    
    
	public static String getOfferid()
	{
		return offerId;
	}

	public static String getQqappid()
	{
		return qqAppId;
	}

	public static String getQqappkey()
	{
		return qqAppKey;
	}

	public static String getWxappid()
	{
		return wxAppId;
	}

	public static String getWxappkey()
	{
		return wxAppKey;
	}

	public static String getTencentUnipayEnv()
	{
		return tencentUnipayEnv;
	}

	public static String getIxbevanGameLauncherActivityName()
	{
		return IX_GAME_LAUNCHER_ACTIVITY_NAME;
	}

	public static String getIxbevanChannelSdkVersion()
	{
		return IX_CHANNEL_SDK_VER;
	}

    public static String getIxbevanPayChannel() {
        return IX_PAY_CHANNEL;
    }

    /**
     * The channel attached here is IX_PAY_CHANNEL, the same value LoginManager puts into each
     * IXUser it creates.
     */
    public static void initPushAgent(Activity activity) {
        APushAgent.init(activity);
        APushAgent.setPayChann(activity, IX_PAY_CHANNEL);
    }
}

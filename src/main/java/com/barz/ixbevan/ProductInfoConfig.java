/*
 * Holds fixed goods tables for the channels that price by their own ids, and builds the label
 * shown on a channel's pay screen from a goods count and a goods name.
 */
package com.barz.ixbevan;

/**
 * Products of the channels that sell by their own ids and names (lenovo, oppo, uucun), indexed
 * by the game's productId - 1.
 */
public class ProductInfoConfig {

	public static final int[] lenovoGoodsID = { 1, 2, 3, 4, 5, 6 };

	public static final String[] GoodsName = { "元宝", "元宝", "元宝", "元宝", "元宝", "元宝" };

	public static final int[] GoodsCount = { 60, 300, 680, 1280, 3280, 6480 };

	/**
	 * The name shown on the channel's pay screen, e.g. "60元宝".
	 */
	public static String getGoodName(int productId, String goodsName, int goodsCount) {
		return goodsCount + goodsName;
	}
}

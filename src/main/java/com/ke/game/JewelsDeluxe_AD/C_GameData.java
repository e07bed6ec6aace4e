/*
 * Holds static game-wide state that the jewels, board, time bar and tests read and set between
 * frames.
 */
package com.ke.game.JewelsDeluxe_AD;

public class C_GameData {
	public static int g_GameMode;		// 7, 9, 10, 15, 16
	public static int g_GameState;		// 10: playing
	public static int g_CLRCount;		// chain count
	public static boolean g_isJewelShake;
}

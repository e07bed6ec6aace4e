/*
 * Shares one random generator for the game's random jewel types.
 */
package com.ke.game.JewelsDeluxe_AD;

import java.util.Random;

public class C_PUB {
	private static final Random c_random = new Random();

	// 0 to Max-1
	public static int Random(int Max) {
		// Max must be positive, or nextInt throws IllegalArgumentException.
		return c_random.nextInt(Max);
	}
}

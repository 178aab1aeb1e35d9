package com.ixbevo.util;

import java.util.Random;

public class MathUtil {
	private static final Random random = new Random();

	/** A random int from min to max, both included. */
	public static int randomInt(int min, int max) {
		return (int) randomLong(min, max);
	}

	/** A random long from min to max, both included. */
	public static long randomLong(long min, long max) {
		return min + (long) (random.nextDouble() * (max - min + 1));
	}
}

/*
 * Serves random values from one Random shared by all methods, created and seeded with the current
 * time on the first call.
 */
package com.dalvirio.surya.android.util;

import java.util.Random;

/**
 * 乱数発生
 */
public class RandomUtil {
	
	
	private static Random sRand = null;
	

	public static int nextInt(int max) {
		if(sRand == null) {
			sRand = new Random(System.currentTimeMillis());
		}

		return sRand.nextInt(max);
	}

	public static int nextInt(int min, int max) {
		if(sRand == null) {
			sRand = new Random(System.currentTimeMillis());
		}
		// Both bounds are inclusive: min 3 and max 5 call nextInt(3), which gives 0 to 2, shifted
		// to 3 to 5.
		int ret = sRand.nextInt((max - min) + 1) + min;

		return ret;
	}

	public static float nextFloat() {
		if(sRand == null) {
			sRand = new Random(System.currentTimeMillis());
		}

		return sRand.nextFloat();
	}

	public static boolean nextBoolean() {
		if(sRand == null) {
			sRand = new Random(System.currentTimeMillis());
		}

		return sRand.nextBoolean();
	}
}

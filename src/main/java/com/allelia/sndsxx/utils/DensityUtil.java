package com.allelia.sndsxx.utils;

import android.content.Context;

public class DensityUtil {

	/**
	 * Density-independent pixels to pixels on this screen, rounded.
	 */
	public static int dip2px(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel for positive sizes: 10 dip at density 1.5 gives
		// 15.
		return (int) (dip * scale + 0.5f);
	}
}

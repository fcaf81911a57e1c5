// Stand-in for the MPAndroidChart library (a locally modified copy), which is not served for
// this build: plain charts that keep their data and draw it simply.
// Pixel and dp conversion.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class Utils {

	private Utils() {
	}

	/** px in dp at the screen's density. */
	public static float convertPixelsToDp(float px) {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		float density = metrics == null || metrics.density <= 0 ? 1f : metrics.density;
		return px / density;
	}
}

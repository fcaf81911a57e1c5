// Stand-in for the MPAndroidChart library (a locally modified copy), which is not served for
// this build: plain charts that keep their data and draw it simply.
// One bar's value at an x index.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

	public BarEntry(float val, int xIndex) {
		super(val, xIndex);
	}
}

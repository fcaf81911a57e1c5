// Stand-in for the MPAndroidChart library (a locally modified copy), which is not served for
// this build: plain charts that keep their data and draw it simply.
// A series drawn as bars.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

	private float barSpacePercent = 15f;

	public BarDataSet(List<BarEntry> yVals, String label) {
		super(yVals, label);
	}

	public float getBarSpacePercent() {
		return barSpacePercent;
	}

	/** Share of each x slot, in percent, left empty beside its bar. */
	public void setBarSpacePercent(float percent) {
		barSpacePercent = Math.max(0f, Math.min(100f, percent));
	}
}

// Stand-in for the MPAndroidChart library (a locally modified copy), which is not served for
// this build: plain charts that keep their data and draw it simply.
// What both axes share.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {

	private boolean drawGridLines = true;
	private boolean drawLabels = true;

	public boolean isDrawGridLinesEnabled() {
		return drawGridLines;
	}

	public void setDrawGridLines(boolean enabled) {
		drawGridLines = enabled;
	}

	public boolean isDrawLabelsEnabled() {
		return drawLabels;
	}

	public void setDrawLabels(boolean enabled) {
		drawLabels = enabled;
	}
}

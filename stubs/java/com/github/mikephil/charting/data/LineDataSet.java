// Stand-in for the MPAndroidChart library (a locally modified copy), which is not served for
// this build: plain charts that keep their data and draw it simply.
// A series drawn as a line through its entries.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

	/** In dp. */
	private float lineWidth = 1f;
	private boolean drawCircles = true;

	public LineDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	public float getLineWidth() {
		return lineWidth;
	}

	/** In dp. */
	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public boolean isDrawCirclesEnabled() {
		return drawCircles;
	}

	/** Whether a dot marks each entry on the line. */
	public void setDrawCircles(boolean enabled) {
		drawCircles = enabled;
	}
}

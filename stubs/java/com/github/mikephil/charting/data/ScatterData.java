// Stand-in for the MPAndroidChart library (a locally modified copy), which is not served for
// this build: plain charts that keep their data and draw it simply.
// The scatter sets of a chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class ScatterData extends ChartData<ScatterDataSet> {

	public ScatterData() {
		super(null, null);
	}

	public ScatterData(List<String> xVals, List<ScatterDataSet> dataSets) {
		super(xVals, dataSets);
	}
}

// Stand-in for the MPAndroidChart library (a locally modified copy), which is not served for
// this build: plain charts that keep their data and draw it simply.
// The bar sets of a chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {

	public BarData(List<String> xVals, List<BarDataSet> dataSets) {
		super(xVals, dataSets);
	}
}

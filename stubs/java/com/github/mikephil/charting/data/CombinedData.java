// Stand-in for the MPAndroidChart library (a locally modified copy), which is not served for
// this build: plain charts that keep their data and draw it simply.
// Line and scatter data over one set of x labels; its data sets are theirs, lines first.
package com.github.mikephil.charting.data;

import java.util.List;

public class CombinedData extends ChartData<DataSet<? extends Entry>> {

	private LineData lineData;
	private ScatterData scatterData;

	public CombinedData(List<String> xVals) {
		super(xVals, null);
	}

	public void setData(LineData data) {
		lineData = data;
		collectDataSets();
	}

	public void setData(ScatterData data) {
		scatterData = data;
		collectDataSets();
	}

	public LineData getLineData() {
		return lineData;
	}

	public ScatterData getScatterData() {
		return scatterData;
	}

	private void collectDataSets() {
		dataSets.clear();
		if (lineData != null) {
			dataSets.addAll(lineData.getDataSets());
		}
		if (scatterData != null) {
			dataSets.addAll(scatterData.getDataSets());
		}
	}
}

// Stand-in for the MPAndroidChart library (a locally modified copy), which is not served for
// this build: plain charts that keep their data and draw it simply.
// A chart's x labels and data sets.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {

	private final List<String> xVals;
	protected final List<T> dataSets;

	protected ChartData(List<String> xVals, List<T> dataSets) {
		this.xVals = xVals == null ? new ArrayList<String>() : new ArrayList<String>(xVals);
		this.dataSets = new ArrayList<T>();
		if (dataSets != null) {
			for (T set : dataSets) {
				addDataSet(set);
			}
		}
	}

	/** The labels "from" .. "to - 1". */
	public static List<String> generateXVals(int from, int to) {
		List<String> list = new ArrayList<String>();
		for (int i = from; i < to; i++) {
			list.add(Integer.toString(i));
		}
		return list;
	}

	public void addDataSet(T set) {
		if (set != null) {
			dataSets.add(set);
		}
	}

	public List<String> getXVals() {
		return Collections.unmodifiableList(xVals);
	}

	public int getXValCount() {
		return xVals.size();
	}

	public List<T> getDataSets() {
		return Collections.unmodifiableList(dataSets);
	}

	public int getDataSetCount() {
		return dataSets.size();
	}

	/** Entries in all data sets. */
	public int getYValCount() {
		int count = 0;
		for (T set : dataSets) {
			count += set.getEntryCount();
		}
		return count;
	}
}

// Stand-in for the MPAndroidChart library (a locally modified copy), which is not served for
// this build: plain charts that keep their data and draw it simply.
// A labelled series of entries and how they are drawn.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class DataSet<T extends Entry> {

	public static final int DEFAULT_COLOR = 0xFF3F7FBF;

	private final List<T> yVals;
	private final String label;
	private List<Integer> colors = Collections.singletonList(DEFAULT_COLOR);
	private boolean drawValues = true;
	/** In dp. */
	private float valueTextSize = 9f;
	private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

	protected DataSet(List<T> yVals, String label) {
		this.yVals = yVals == null ? new ArrayList<T>() : new ArrayList<T>(yVals);
		this.label = label;
	}

	public List<T> getYVals() {
		return Collections.unmodifiableList(yVals);
	}

	public int getEntryCount() {
		return yVals.size();
	}

	public String getLabel() {
		return label;
	}

	/** One colour for every entry. */
	public void setColor(int color) {
		colors = Collections.singletonList(color);
	}

	/** One colour per entry, used in turn. */
	public void setColors(List<Integer> colors) {
		if (colors != null && !colors.isEmpty()) {
			this.colors = new ArrayList<Integer>(colors);
		}
	}

	public List<Integer> getColors() {
		return Collections.unmodifiableList(colors);
	}

	public int getColor() {
		return colors.get(0);
	}

	/** The colour of entry index. */
	public int getColor(int index) {
		return colors.get(index % colors.size());
	}

	public boolean isDrawValuesEnabled() {
		return drawValues;
	}

	/** Whether each entry's value is written beside it. */
	public void setDrawValues(boolean enabled) {
		drawValues = enabled;
	}

	public float getValueTextSize() {
		return valueTextSize;
	}

	/** In dp. */
	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public YAxis.AxisDependency getAxisDependency() {
		return axisDependency;
	}

	/** The y axis whose range places this set. */
	public void setAxisDependency(YAxis.AxisDependency dependency) {
		if (dependency != null) {
			axisDependency = dependency;
		}
	}
}

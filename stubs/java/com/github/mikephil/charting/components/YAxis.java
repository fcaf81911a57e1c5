// Stand-in for the MPAndroidChart library (a locally modified copy), which is not served for
// this build: plain charts that keep their data and draw it simply.
// A y axis, left or right: its value range and labels.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

	public enum AxisDependency {
		LEFT, RIGHT
	}

	/** Room left above the highest value when the top is not fixed, as a share of the range. */
	private static final float TOP_SPACE = 0.1f;

	private final AxisDependency dependency;
	private int labelCount = 6;
	private boolean startAtZero = true;
	private boolean customMin;
	private boolean customMax;
	private float axisMinValue;
	private float axisMaxValue;

	public YAxis(AxisDependency dependency) {
		this.dependency = dependency;
	}

	public AxisDependency getAxisDependency() {
		return dependency;
	}

	public int getLabelCount() {
		return labelCount;
	}

	/** How many values are labelled, bottom and top included (2 to 25). */
	public void setLabelCount(int count) {
		labelCount = Math.max(2, Math.min(25, count));
	}

	public boolean isStartAtZeroEnabled() {
		return startAtZero;
	}

	/** When on, the range always takes in 0 (unless a minimum is fixed). */
	public void setStartAtZero(boolean enabled) {
		startAtZero = enabled;
	}

	/** Fixes the bottom of the range. */
	public void setAxisMinValue(float min) {
		customMin = true;
		axisMinValue = min;
	}

	/** Fixes the top of the range. */
	public void setAxisMaxValue(float max) {
		customMax = true;
		axisMaxValue = max;
	}

	/** The range {min, max} drawn for data running from dataMin to dataMax. */
	public float[] computeRange(float dataMin, float dataMax) {
		float min = customMin ? axisMinValue : (startAtZero ? Math.min(0f, dataMin) : dataMin);
		float max = customMax ? axisMaxValue : (startAtZero ? Math.max(0f, dataMax) : dataMax);
		if (!customMax) {
			max += (max - min) * TOP_SPACE;
		}
		if (max <= min) {
			if (customMax) {
				min = max - 1f;
			} else {
				max = min + 1f;
			}
		}
		return new float[] { min, max };
	}
}

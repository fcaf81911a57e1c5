// Stand-in for the MPAndroidChart library (a locally modified copy), which is not served for
// this build: plain charts that keep their data and draw it simply.
// The x axis: one slot per x label.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

	public enum XAxisPosition {
		TOP, BOTTOM
	}

	/**
	 * When above 0, a label (and its grid line) is drawn at every index that is a multiple of
	 * this number, in place of the labels-to-skip rule: 12 over monthly slots gives one per year.
	 */
	public int myLabelModulus;

	private int labelsToSkip;
	private XAxisPosition position = XAxisPosition.TOP;

	public XAxisPosition getPosition() {
		return position;
	}

	public void setPosition(XAxisPosition position) {
		if (position != null) {
			this.position = position;
		}
	}

	public int getLabelsToSkip() {
		return labelsToSkip;
	}

	/** Leaves count labels out after each drawn one: 1 draws every second label. */
	public void setLabelsToSkip(int count) {
		labelsToSkip = Math.max(0, count);
	}

	/** Whether the label at index is drawn. */
	public boolean isLabelShown(int index) {
		int step = myLabelModulus > 0 ? myLabelModulus : labelsToSkip + 1;
		return index % step == 0;
	}
}

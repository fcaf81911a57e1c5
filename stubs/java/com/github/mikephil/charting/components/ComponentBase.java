// Stand-in for the MPAndroidChart library (a locally modified copy), which is not served for
// this build: plain charts that keep their data and draw it simply.
// A part of a chart that can be switched off.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

	private boolean enabled = true;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}

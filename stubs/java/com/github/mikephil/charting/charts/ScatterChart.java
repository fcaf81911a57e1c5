// Stand-in for the MPAndroidChart library (a locally modified copy), which is not served for
// this build: plain charts that keep their data and draw it simply.
// A chart of scatter data: a shape or a bitmap per entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;

public class ScatterChart extends BarLineChartBase<ScatterData> {

	/** CIRCLE draws a dot in the set's colour; IMAGE draws the set's bitmap. */
	public enum ScatterShape {
		CIRCLE, IMAGE
	}

	public ScatterChart(Context context) {
		super(context);
	}

	public ScatterChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScatterChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void drawData(Canvas canvas) {
		for (ScatterDataSet set : data.getDataSets()) {
			drawScatterDataSet(canvas, set);
		}
	}
}

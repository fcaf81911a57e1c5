// Stand-in for the MPAndroidChart library (a locally modified copy), which is not served for
// this build: plain charts that keep their data and draw it simply.
// A chart of bars; the sets share each x slot side by side.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;

import java.util.List;

public class BarChart extends BarLineChartBase<BarData> {

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BarChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void drawData(Canvas canvas) {
		List<BarDataSet> sets = data.getDataSets();
		for (int i = 0; i < sets.size(); i++) {
			drawBarDataSet(canvas, sets.get(i), i, sets.size());
		}
	}
}

// Stand-in for the MPAndroidChart library (a locally modified copy), which is not served for
// this build: plain charts that keep their data and draw it simply.
// A chart of line and scatter data drawn over each other in a set order.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterDataSet;

public class CombinedChart extends BarLineChartBase<CombinedData> {

	/** Kinds of data, in the order setDrawOrder is given them; later kinds are drawn on top. */
	public enum DrawOrder {
		BAR, BUBBLE, LINE, CANDLE, SCATTER
	}

	private DrawOrder[] drawOrder = { DrawOrder.BAR, DrawOrder.BUBBLE, DrawOrder.LINE, DrawOrder.CANDLE,
			DrawOrder.SCATTER };

	public CombinedChart(Context context) {
		super(context);
	}

	public CombinedChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DrawOrder[] getDrawOrder() {
		return drawOrder.clone();
	}

	/** This stand-in holds line and scatter data only, so the other kinds draw nothing. */
	public void setDrawOrder(DrawOrder[] order) {
		if (order != null) {
			drawOrder = order.clone();
			invalidate();
		}
	}

	@Override
	protected void drawData(Canvas canvas) {
		for (DrawOrder kind : drawOrder) {
			if (kind == DrawOrder.LINE && data.getLineData() != null) {
				for (LineDataSet set : data.getLineData().getDataSets()) {
					drawLineDataSet(canvas, set);
				}
			} else if (kind == DrawOrder.SCATTER && data.getScatterData() != null) {
				for (ScatterDataSet set : data.getScatterData().getDataSets()) {
					drawScatterDataSet(canvas, set);
				}
			}
		}
	}
}

// Stand-in for the MPAndroidChart library (a locally modified copy), which is not served for
// this build: plain charts that keep their data and draw it simply.
// The base of every chart view: its data, description and legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.util.Locale;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

	private static final String NO_DATA_TEXT = "No chart data available.";

	protected T data;
	private String description = "";
	private final Legend legend = new Legend();
	private boolean touchEnabled = true;
	private int maxVisibleValueCount = 100;
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Chart(Context context) {
		super(context);
	}

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Chart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
		invalidate();
	}

	public String getDescription() {
		return description;
	}

	/** Text written in the lower right corner; "" writes none. */
	public void setDescription(String description) {
		this.description = description == null ? "" : description;
		invalidate();
	}

	public Legend getLegend() {
		return legend;
	}

	public boolean isTouchEnabled() {
		return touchEnabled;
	}

	/** Kept for the callers; this plain chart does not answer touches either way. */
	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public int getMaxVisibleValueCount() {
		return maxVisibleValueCount;
	}

	/** Values are written only while the data holds at most this many entries. */
	public void setMaxVisibleValueCount(int count) {
		maxVisibleValueCount = count;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float gap = dp(4);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(dp(12));
		if (data == null || data.getDataSetCount() == 0) {
			paint.setColor(Color.GRAY);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, getHeight() / 2f, paint);
			return;
		}
		float legendHeight = drawLegend(canvas);
		RectF area = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom() - legendHeight);
		if (area.width() > 0 && area.height() > 0) {
			drawChart(canvas, area);
		}
		if (description.length() > 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.DKGRAY);
			paint.setTextSize(dp(9));
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(description, area.right - gap, area.bottom - gap, paint);
		}
	}

	/** Draws the chart itself inside area (the view less its padding and legend). */
	protected abstract void drawChart(Canvas canvas, RectF area);

	/** Draws each labelled set's colour and label along the foot; returns the height used. */
	private float drawLegend(Canvas canvas) {
		if (!legend.isEnabled()) {
			return 0;
		}
		float gap = dp(4);
		float box = dp(8);
		float textSize = dp(10);
		float x = getPaddingLeft() + gap;
		float baseline = getHeight() - getPaddingBottom() - gap;
		boolean drawn = false;
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.LEFT);
		for (DataSet<? extends Entry> set : data.getDataSets()) {
			String label = set.getLabel();
			if (label == null || label.length() == 0) {
				continue;
			}
			drawn = true;
			paint.setColor(set.getColor());
			canvas.drawRect(x, baseline - box, x + box, baseline, paint);
			x += box + gap;
			paint.setColor(Color.DKGRAY);
			canvas.drawText(label, x, baseline, paint);
			x += paint.measureText(label) + 2 * gap;
		}
		return drawn ? textSize + 2 * gap : 0;
	}

	protected float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	/** A whole number without decimals, anything else with one. */
	protected static String formatValue(float value) {
		if (Math.abs(value - Math.round(value)) < 0.001f) {
			return Integer.toString(Math.round(value));
		}
		return String.format(Locale.US, "%.1f", value);
	}
}

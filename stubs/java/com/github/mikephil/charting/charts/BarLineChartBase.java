// Stand-in for the MPAndroidChart library (a locally modified copy), which is not served for
// this build: plain charts that keep their data and draw it simply.
// The base of the charts with x and y axes: it places values in the content area (x slots across,
// y ranges up), draws the axes and grid, and offers the draw helpers of each kind of data set.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterDataSet;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>>
		extends Chart<T> {

	private static final int GRID_BACKGROUND = 0xFFF0F0F0;
	private static final int GRID_LINE = 0xFFD0D0D0;
	private static final int AXIS_LINE = 0xFF808080;
	private static final int LABEL = 0xFF404040;

	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
	private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
	private boolean drawGridBackground = true;
	private boolean dragEnabled = true;
	private boolean scaleEnabled = true;
	private boolean highlightIndicatorEnabled = true;
	private float zoomX = 1f;
	private float zoomY = 1f;
	private float zoomPivotX;
	private float zoomPivotY;

	// Worked out at the start of each drawing, for the helpers below.
	private final RectF content = new RectF();
	private int xCount = 1;
	private float[] leftRange = { 0f, 1f };
	private float[] rightRange = { 0f, 1f };

	public BarLineChartBase(Context context) {
		super(context);
	}

	public BarLineChartBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	/** Whether the area behind the data is filled light grey. */
	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
		invalidate();
	}

	public boolean isDragEnabled() {
		return dragEnabled;
	}

	/** Kept for the callers; this plain chart does not answer touches. */
	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	public boolean isScaleEnabled() {
		return scaleEnabled;
	}

	/** Kept for the callers; this plain chart does not answer touches. */
	public void setScaleEnabled(boolean enabled) {
		scaleEnabled = enabled;
	}

	public boolean isHighlightIndicatorEnabled() {
		return highlightIndicatorEnabled;
	}

	/** Kept for the callers; this plain chart highlights nothing. */
	public void setHighlightIndicatorEnabled(boolean enabled) {
		highlightIndicatorEnabled = enabled;
	}

	/**
	 * Scales the drawing by scaleX across and scaleY up, holding the point (x, y) of the view
	 * (kept within the data area) in place; the part scaled out of the area is cut off.
	 */
	public void zoom(float scaleX, float scaleY, float x, float y) {
		if (scaleX > 0) {
			zoomX *= scaleX;
		}
		if (scaleY > 0) {
			zoomY *= scaleY;
		}
		zoomPivotX = x;
		zoomPivotY = y;
		invalidate();
	}

	public float getZoomX() {
		return zoomX;
	}

	public float getZoomY() {
		return zoomY;
	}

	/** Draws the data sets, within the content area and clipped to it. */
	protected abstract void drawData(Canvas canvas);

	@Override
	protected void drawChart(Canvas canvas, RectF area) {
		float gap = dp(4);
		float labelSize = dp(10);
		computeRanges();
		paint.setTextSize(labelSize);
		content.set(area.left + gap, area.top + gap, area.right - gap, area.bottom - gap);
		boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
		if (xLabels) {
			if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
				content.bottom -= labelSize + gap;
			} else {
				content.top += labelSize + gap;
			}
		}
		if (showsLabels(axisLeft)) {
			content.left += widestLabel(axisLeft, leftRange) + gap;
		}
		if (showsLabels(axisRight)) {
			content.right -= widestLabel(axisRight, rightRange) + gap;
		}
		if (content.width() <= 0 || content.height() <= 0) {
			return;
		}
		if (drawGridBackground) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(GRID_BACKGROUND);
			canvas.drawRect(content, paint);
		}
		drawYAxis(canvas, axisLeft, leftRange);
		drawYAxis(canvas, axisRight, rightRange);
		drawXAxis(canvas, xLabels);
		canvas.save();
		canvas.clipRect(content);
		drawData(canvas);
		canvas.restore();
	}

	/** Pixel x of an x index: the middle of its slot. */
	protected float xPixel(float xIndex) {
		float x = content.left + (xIndex + 0.5f) * content.width() / xCount;
		float pivot = Math.max(content.left, Math.min(content.right, zoomPivotX));
		return pivot + (x - pivot) * zoomX;
	}

	/** Pixel y of a value on the given axis's range. */
	protected float yPixel(float value, YAxis.AxisDependency dependency) {
		float[] range = dependency == YAxis.AxisDependency.RIGHT ? rightRange : leftRange;
		float y = content.bottom - (value - range[0]) / (range[1] - range[0]) * content.height();
		float pivot = Math.max(content.top, Math.min(content.bottom, zoomPivotY));
		return pivot + (y - pivot) * zoomY;
	}

	/** Width of one x slot in pixels. */
	protected float slotWidth() {
		return content.width() / xCount * zoomX;
	}

	protected void drawLineDataSet(Canvas canvas, LineDataSet set) {
		List<Entry> entries = set.getYVals();
		if (entries.isEmpty()) {
			return;
		}
		Path path = new Path();
		for (int i = 0; i < entries.size(); i++) {
			Entry e = entries.get(i);
			float x = xPixel(e.getXIndex());
			float y = yPixel(e.getVal(), set.getAxisDependency());
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dp(set.getLineWidth()));
		paint.setColor(set.getColor());
		canvas.drawPath(path, paint);
		if (set.isDrawCirclesEnabled()) {
			paint.setStyle(Paint.Style.FILL);
			for (int i = 0; i < entries.size(); i++) {
				Entry e = entries.get(i);
				paint.setColor(set.getColor(i));
				canvas.drawCircle(xPixel(e.getXIndex()), yPixel(e.getVal(), set.getAxisDependency()), dp(3), paint);
			}
		}
		drawValues(canvas, set, dp(4));
	}

	protected void drawScatterDataSet(Canvas canvas, ScatterDataSet set) {
		List<Entry> entries = set.getYVals();
		float half = dp(set.getScatterShapeSize()) / 2f;
		boolean image = set.getScatterShape() == ScatterChart.ScatterShape.IMAGE && set.getBitmap() != null;
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < entries.size(); i++) {
			Entry e = entries.get(i);
			float x = xPixel(e.getXIndex());
			float y = yPixel(e.getVal(), set.getAxisDependency());
			if (image) {
				paint.setColor(Color.BLACK);
				canvas.drawBitmap(set.getBitmap(), null, new RectF(x - half, y - half, x + half, y + half), paint);
			} else {
				paint.setColor(set.getColor(i));
				canvas.drawCircle(x, y, half, paint);
			}
		}
		drawValues(canvas, set, half + dp(4));
	}

	/** Draws set as bar setIndex of the setCount bars that share each x slot. */
	protected void drawBarDataSet(Canvas canvas, BarDataSet set, int setIndex, int setCount) {
		List<BarEntry> entries = set.getYVals();
		float groupWidth = slotWidth() * (1f - set.getBarSpacePercent() / 100f);
		float barWidth = groupWidth / Math.max(1, setCount);
		float[] range = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? rightRange : leftRange;
		float base = yPixel(Math.max(range[0], Math.min(range[1], 0f)), set.getAxisDependency());
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < entries.size(); i++) {
			BarEntry e = entries.get(i);
			float left = xPixel(e.getXIndex()) - groupWidth / 2f + setIndex * barWidth;
			float top = yPixel(e.getVal(), set.getAxisDependency());
			paint.setColor(set.getColor(i));
			canvas.drawRect(left, Math.min(top, base), left + barWidth, Math.max(top, base), paint);
		}
		drawValues(canvas, set, dp(4));
	}

	/** Writes each entry's value lift pixels above it, if the set and the entry count allow. */
	private void drawValues(Canvas canvas, DataSet<? extends Entry> set, float lift) {
		if (!set.isDrawValuesEnabled() || data.getYValCount() > getMaxVisibleValueCount()) {
			return;
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(dp(set.getValueTextSize()));
		paint.setTextAlign(Paint.Align.CENTER);
		List<? extends Entry> entries = set.getYVals();
		for (int i = 0; i < entries.size(); i++) {
			Entry e = entries.get(i);
			paint.setColor(set.getColor(i));
			canvas.drawText(formatValue(e.getVal()), xPixel(e.getXIndex()),
					yPixel(e.getVal(), set.getAxisDependency()) - lift, paint);
		}
	}

	private void computeRanges() {
		float[] left = { Float.MAX_VALUE, -Float.MAX_VALUE };
		float[] right = { Float.MAX_VALUE, -Float.MAX_VALUE };
		int maxIndex = -1;
		for (DataSet<? extends Entry> set : data.getDataSets()) {
			float[] range = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? right : left;
			for (Entry e : set.getYVals()) {
				range[0] = Math.min(range[0], e.getVal());
				range[1] = Math.max(range[1], e.getVal());
				maxIndex = Math.max(maxIndex, e.getXIndex());
			}
		}
		// A side with no entries is ranged as if its data were 0.
		leftRange = left[0] <= left[1] ? axisLeft.computeRange(left[0], left[1]) : axisLeft.computeRange(0f, 0f);
		rightRange = right[0] <= right[1] ? axisRight.computeRange(right[0], right[1])
				: axisRight.computeRange(0f, 0f);
		xCount = Math.max(1, Math.max(data.getXValCount(), maxIndex + 1));
	}

	private boolean showsLabels(YAxis axis) {
		return axis.isEnabled() && axis.isDrawLabelsEnabled();
	}

	private float labelValue(YAxis axis, float[] range, int k) {
		return range[0] + (range[1] - range[0]) * k / (axis.getLabelCount() - 1);
	}

	private float widestLabel(YAxis axis, float[] range) {
		float widest = 0;
		for (int k = 0; k < axis.getLabelCount(); k++) {
			widest = Math.max(widest, paint.measureText(formatValue(labelValue(axis, range, k))));
		}
		return widest;
	}

	private void drawYAxis(Canvas canvas, YAxis axis, float[] range) {
		if (!axis.isEnabled()) {
			return;
		}
		boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
		float gap = dp(4);
		float labelSize = dp(10);
		paint.setStrokeWidth(dp(1) / 2f);
		paint.setTextSize(labelSize);
		paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
		for (int k = 0; k < axis.getLabelCount(); k++) {
			float value = labelValue(axis, range, k);
			float y = yPixel(value, axis.getAxisDependency());
			if (y < content.top - 0.5f || y > content.bottom + 0.5f) {
				continue;
			}
			if (axis.isDrawGridLinesEnabled()) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(GRID_LINE);
				canvas.drawLine(content.left, y, content.right, y, paint);
			}
			if (axis.isDrawLabelsEnabled()) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(LABEL);
				canvas.drawText(formatValue(value), left ? content.left - gap : content.right + gap,
						y + labelSize / 3f, paint);
			}
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(AXIS_LINE);
		float x = left ? content.left : content.right;
		canvas.drawLine(x, content.top, x, content.bottom, paint);
	}

	private void drawXAxis(Canvas canvas, boolean labels) {
		if (!xAxis.isEnabled()) {
			return;
		}
		boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
		float gap = dp(4);
		float labelSize = dp(10);
		paint.setStrokeWidth(dp(1) / 2f);
		paint.setTextSize(labelSize);
		paint.setTextAlign(Paint.Align.CENTER);
		List<String> xVals = data.getXVals();
		int slots = Math.max(xVals.size(), xCount);
		for (int i = 0; i < slots; i++) {
			if (!xAxis.isLabelShown(i)) {
				continue;
			}
			float x = xPixel(i);
			if (x < content.left - 0.5f || x > content.right + 0.5f) {
				continue;
			}
			if (xAxis.isDrawGridLinesEnabled()) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(GRID_LINE);
				canvas.drawLine(x, content.top, x, content.bottom, paint);
			}
			if (labels && i < xVals.size() && xVals.get(i) != null) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(LABEL);
				canvas.drawText(xVals.get(i), x, bottom ? content.bottom + gap + labelSize : content.top - gap, paint);
			}
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(AXIS_LINE);
		float y = bottom ? content.bottom : content.top;
		canvas.drawLine(content.left, y, content.right, y, paint);
	}
}

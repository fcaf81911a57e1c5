// Stand-in for the MPAndroidChart library (a locally modified copy), which is not served for
// this build: plain charts that keep their data and draw it simply.
// A series drawn as one shape, or one bitmap, per entry.
package com.github.mikephil.charting.data;

import android.graphics.Bitmap;
import android.graphics.Path;

import com.github.mikephil.charting.charts.ScatterChart;

import java.util.List;

public class ScatterDataSet extends DataSet<Entry> {

	private ScatterChart.ScatterShape shape = ScatterChart.ScatterShape.CIRCLE;
	/** In dp. */
	private float shapeSize = 10f;
	private Bitmap bitmap;

	public ScatterDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	public ScatterChart.ScatterShape getScatterShape() {
		return shape;
	}

	public void setScatterShape(ScatterChart.ScatterShape shape) {
		if (shape != null) {
			this.shape = shape;
		}
	}

	public float getScatterShapeSize() {
		return shapeSize;
	}

	/** Width and height of each shape, in dp. */
	public void setScatterShapeSize(float size) {
		shapeSize = size;
	}

	/** The picture drawn at each entry when the shape is IMAGE. */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/** This stand-in draws only the shapes of ScatterShape: there is no custom shape. */
	public Path getCustomScatterShape() {
		return null;
	}
}

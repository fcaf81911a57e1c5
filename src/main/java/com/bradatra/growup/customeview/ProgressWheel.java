/*
 * Measures 120dp unless the parent decides the size, and draws everything relative to the smaller
 * padded side, so stroke, circle and text scale together. Setters store progress, text or colour
 * and call invalidate; onDraw recomputes the geometry each time.
 */
package com.bradatra.growup.customeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 环形进度: 底环、从 12 点顺时针的进度弧和居中的文字; 进度以角度 0..360 给出.
 * rimColor 是整个环的颜色: 进度弧用它, 底环用它的淡色.
 */
public class ProgressWheel extends View {

	private int progress = 0;
	private String text = "";

	private int rimColor = 0xFF5BC0DE;
	/**
	 * Fixed colour; no setter changes it.
	 */
	private int textColor = 0xFF333333;

	private Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF circleBounds = new RectF();

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		rimPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeCap(Paint.Cap.ROUND);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * @param degrees 0..360, 超出范围的值被截断
	 */
	public void setProgress(int degrees) {
		// Example: 400 becomes 360 and -5 becomes 0; a quarter ring is 90.
		progress = Math.max(0, Math.min(360, degrees));
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		invalidate();
	}

	public void setRimColor(int rimColor) {
		this.rimColor = rimColor;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int defaultSize = (int) dp(120);
		int width = resolveSize(defaultSize, widthMeasureSpec);
		int height = resolveSize(defaultSize, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// 环宽和字号随尺寸缩放
		float size = Math.min(contentWidth, contentHeight);
		// Example: 200px of content gives a 16px stroke and a 184px circle; the stroke is centred
		// on the path, so its 8px halves fit inside the 200px.
		float stroke = size * 0.08f;
		float diameter = size - stroke;
		// Zero or negative content size leaves the view empty.
		if (diameter <= 0) {
			return;
		}
		float left = getPaddingLeft() + (contentWidth - diameter) / 2f;
		float top = getPaddingTop() + (contentHeight - diameter) / 2f;
		circleBounds.set(left, top, left + diameter, top + diameter);

		// 底环: 同色, 约 25% 不透明
		rimPaint.setColor((rimColor & 0x00FFFFFF) | 0x40000000);
		rimPaint.setStrokeWidth(stroke);
		canvas.drawArc(circleBounds, 0, 360, false, rimPaint);

		// Zero progress draws no arc, leaving only the faint rim.
		if (progress > 0) {
			barPaint.setColor(rimColor);
			barPaint.setStrokeWidth(stroke);
			canvas.drawArc(circleBounds, -90, progress, false, barPaint);
		}

		if (text.length() > 0) {
			textPaint.setColor(textColor);
			// Text at 20% of the size, centred on the circle by the same ascent/descent offset
			// used for baselines elsewhere.
			textPaint.setTextSize(size * 0.2f);
			float textY = circleBounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
			canvas.drawText(text, circleBounds.centerX(), textY, textPaint);
		}
	}
}

/*
 * Draws the drawable as a centre-cropped circle: getBitmap turns it into a Bitmap, and onDraw
 * scales and offsets a BitmapShader so the bitmap's shorter side fills the circle inscribed in the
 * padded area.
 */
package com.bradatra.growup.customeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: 图片居中裁剪后画在内切圆里
 */
public class CircleImageView extends ImageView {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix shaderMatrix = new Matrix();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap(getDrawable());
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// super.onDraw is never called, so the image appears only through this circle; with no
		// bitmap or no room nothing is drawn.
		if (bitmap == null || width <= 0 || height <= 0) {
			return;
		}
		float diameter = Math.min(width, height);
		float left = getPaddingLeft() + (width - diameter) / 2f;
		float top = getPaddingTop() + (height - diameter) / 2f;

		// 居中裁剪: 短边缩放到直径
		float scale = diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
		// Example: a 200x100 bitmap in an 80px circle gets scale 0.8, becomes 160x80, and shifts
		// 40px left so its middle sits in the circle.
		float dx = left + (diameter - bitmap.getWidth() * scale) / 2f;
		float dy = top + (diameter - bitmap.getHeight() * scale) / 2f;
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(dx, dy);

		// CLAMP repeats edge pixels, which never show because the scaled bitmap covers the whole
		// circle.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		paint.setShader(shader);
		float radius = diameter / 2f;
		canvas.drawCircle(left + radius, top + radius, radius, paint);
	}

	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			return bitmap == null || bitmap.isRecycled() ? null : bitmap;
		}
		// Other drawables are rasterized at their own size, or at the view size when they report
		// none, as a plain colour drawable does.
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			w = Math.max(1, getWidth());
			h = Math.max(1, getHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}

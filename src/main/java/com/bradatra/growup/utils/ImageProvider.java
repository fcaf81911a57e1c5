/*
 * Decodes large drawable resources at a reduced size matched to a target size, which defaults to
 * the screen size. Decoded drawables are kept in an in-memory LRU cache keyed by string. Decoding
 * first reads only the image bounds, then picks a power-of-two sample size, then decodes the
 * pixels. The result can be wrapped with createBitmapDrawable and stored with addBitmapToMemCache.
 * The cache limit and each entry's size are both counted in kilobytes.
 */
package com.bradatra.growup.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.LruCache;

/**
 * 大图(引导页、背景图)的按尺寸采样解码和内存缓存
 */
public class ImageProvider {

	private Context context;
	private LruCache<String, BitmapDrawable> memoryCache;

	public ImageProvider(Context context) {
		// 由 MyApplication 创建, 持有的是 Application
		this.context = context;
		// 缓存最多占可用内存的 1/8, 以 KB 计
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memoryCache = new LruCache<String, BitmapDrawable>(cacheSize) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				Bitmap bitmap = value.getBitmap();
				if (bitmap == null || bitmap.isRecycled()) {
					return 1;
				}
				// Each entry counts as at least 1 KB, so even a tiny bitmap uses part of the
				// limit.
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	/**
	 * 没有缓存或缓存的图已被回收时返回 null
	 */
	public BitmapDrawable getBitmapFromMemCache(String key) {
		BitmapDrawable drawable = memoryCache.get(key);
		if (drawable == null) {
			return null;
		}
		Bitmap bitmap = drawable.getBitmap();
		if (bitmap == null || bitmap.isRecycled()) {
			// Removes the recycled bitmap so later lookups stop finding it.
			memoryCache.remove(key);
			return null;
		}
		return drawable;
	}

	public void addBitmapToMemCache(String key, BitmapDrawable drawable) {
		if (key != null && drawable != null) {
			memoryCache.put(key, drawable);
		}
	}

	public void removeMemoryCache(String key) {
		if (key != null) {
			memoryCache.remove(key);
		}
	}

	public BitmapDrawable createBitmapDrawable(Resources resources, Bitmap bitmap) {
		return new BitmapDrawable(resources, bitmap);
	}

	/**
	 * 按屏幕尺寸采样解码
	 */
	public Bitmap decodeSampledBitmapFromResource(int resId) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return decodeSampledBitmapFromResource(resId, dm.widthPixels, dm.heightPixels);
	}

	/**
	 * 采样到不小于 reqWidth x reqHeight 的最小尺寸 (inSampleSize 取 2 的幂)
	 */
	public Bitmap decodeSampledBitmapFromResource(int resId, int reqWidth, int reqHeight) {
		Resources res = context.getResources();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass reads bounds only: it fills outWidth and outHeight without allocating
		// pixels.
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		// Keeps doubling while halving once more still meets both targets. Example: a 2160x3840
		// image with a 1080x1920 request gives 2, because a factor of 4 would drop below the
		// request.
		while (height / (inSampleSize * 2) >= reqHeight && width / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}

/*
 * Runs a five-page swipeable guide of full-screen images that ends on a page which opens
 * LoginActivity_ when tapped. The inner adapter decodes each image scaled to the display size and
 * stores it in app.imageProvider's memory cache under its name. When a page leaves the pager, its
 * bitmap is recycled and its view removed. On destroy, the activity drops every cache entry by the
 * same names.
 */
package com.bradatra.growup.activity.login_part;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.bradatra.growup.R;
import com.bradatra.growup.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_lead)
public class LeadActivity extends BaseActivity {

	/**
	 * These are cache keys and must stay parallel to leadImageIds: instantiateItem indexes both
	 * arrays with the same position, and getCount takes the length of leadImageIds.
	 */
	private String[] imageNames = { "lead1", "lead2", "lead3", "lead4",
			"lead5" };
	@ViewById
	ViewPager guide_pager;

	@Override
	public void initView() {
		guide_pager.setAdapter(new LeadAdapter(LeadActivity.this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Removes the cache entries by the same keys used in instantiateItem before the activity goes
	 * away.
	 */
	@Override
	protected void onDestroy() {
		for (int i = 0; i < imageNames.length; i++) {
			app.imageProvider.removeMemoryCache(imageNames[i]);
		}
		super.onDestroy();
	}

	class LeadAdapter extends PagerAdapter {

		private Context context;

		public LeadAdapter(Context context) {
			this.context = context;
		}

		private int[] leadImageIds = { R.drawable.lead1, R.drawable.lead2,
				R.drawable.lead3, R.drawable.lead4, R.drawable.lead5 };
		private List<View> recycleList = new ArrayList<View>();

		@Override
		public int getCount() {
			return leadImageIds.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return view == object;
		}

		/**
		 * Builds the page for a position by reusing a cached drawable when one exists, or else
		 * decoding the resource at screen width and height and caching the result.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			BitmapDrawable drawable = app.imageProvider.getBitmapFromMemCache(imageNames[position]);
			if (drawable == null) {
				Bitmap bitmap = app.imageProvider.decodeSampledBitmapFromResource(leadImageIds[position],
						dm.widthPixels, dm.heightPixels);
				drawable = app.imageProvider.createBitmapDrawable(getResources(),
						bitmap);
				app.imageProvider.addBitmapToMemCache(imageNames[position],
						drawable);
			}
			View view = View.inflate(LeadActivity.this,
					R.layout.lead_item_layout, null);
			ImageView bg_img = (ImageView) view.findViewById(R.id.bg_img);
			bg_img.setImageDrawable(drawable);
			bg_img.setScaleType(ImageView.ScaleType.FIT_XY);

			container.addView(view);

			// With five images, position 4 is the last page. Only that page gets the rising
			// animated image and a click listener that opens login and finishes this activity.
			if (position == getCount() - 1) {
				Animation up_In = AnimationUtils.loadAnimation(
						LeadActivity.this, R.anim.move_up);
				ImageView move_img = (ImageView) view
						.findViewById(R.id.move_img);
				move_img.setVisibility(View.VISIBLE);
				move_img.startAnimation(up_In);

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent toLoginActivityIntent = new Intent(
								LeadActivity.this, LoginActivity_.class);
						goToNextActivity(toLoginActivityIntent);
						finish();
					}
				});
			}

			recycleList.add(view);
			return view;
		}

		/**
		 * Recycles the bitmap before the view is detached from the pager.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			recycleBitmap((View) object);
			container.removeView((View) object);

		}

		/**
		 * Clears the ImageView before recycling, so the view no longer holds the bitmap. A null
		 * drawable or an already recycled bitmap is skipped.
		 */
		public void recycleBitmap(View view) {
			View child = view.findViewById(R.id.bg_img);
			if (child instanceof ImageView) {
				BitmapDrawable bd = (BitmapDrawable) ((ImageView) child)
						.getDrawable();
				((ImageView) child).setImageDrawable(null);
				Bitmap b = null;
				if (bd != null) {
					b = bd.getBitmap();
				}
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}
			}
		}

	}
}

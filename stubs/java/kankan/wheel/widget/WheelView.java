// Stand-in for the kankan android-wheel widget, which is not served for this build: a small
// working wheel. It lays out the visible items as its adapter's item views in a vertical list
// with the current item in the middle; a vertical drag or fling, or a tap on another row,
// changes the current item, and the changing listeners hear of every change.
package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	/** A fling moves as far as the finger would go in this many seconds at its speed. */
	private static final float FLING_SECONDS = 0.15f;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean cyclic;
	private boolean drawShadows = true;
	private Drawable centerDrawable;
	private LinearLayout.LayoutParams itemParams;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	/** For each child, its distance in items from the current item. */
	private final List<Integer> childOffsets = new ArrayList<Integer>();
	private GestureDetector gestureDetector;
	/** Drag distance not yet turned into whole items. */
	private float scrollRest;
	private final GradientDrawable topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] { 0xDDFFFFFF, 0x00FFFFFF });
	private final GradientDrawable bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
			new int[] { 0xDDFFFFFF, 0x00FFFFFF });

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuildItems();
		}

		@Override
		public void onInvalidated() {
			rebuildItems();
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scrollRest = 0;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// A finger moving up gives a positive distance and brings the next items up.
				int row = rowHeight();
				if (row > 0) {
					scrollRest += distanceY;
					int steps = (int) (scrollRest / row);
					if (steps != 0) {
						scrollRest -= steps * row;
						moveBy(steps);
					}
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				int row = rowHeight();
				if (row > 0) {
					moveBy(Math.round(-velocityY * FLING_SECONDS / row));
				}
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int offset = offsetAt(e.getY());
				if (offset != 0) {
					moveBy(offset);
				}
				return true;
			}
		});
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	/**
	 * Shows adapter's items. The current item stays, or moves to the last item when the new
	 * adapter has fewer, without telling the listeners.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		rebuildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Makes index the current item and tells the changing listeners if it changed. An index out of
	 * range wraps round on a cyclic wheel and is held to the first or last item otherwise. The
	 * wheel has no animation, so animated only keeps the caller's form.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
		}
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		rebuildItems();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	public int getVisibleItems() {
		return visibleItems;
	}

	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		rebuildItems();
	}

	public boolean isCyclic() {
		return cyclic;
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		rebuildItems();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		if (listener != null) {
			changingListeners.add(listener);
		}
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	/** The whole wheel's background: a drawable or colour resource. */
	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	/** A drawable or colour resource drawn across the current item's row, behind its text. */
	public void setWheelForeground(int resource) {
		centerDrawable = resource == 0 ? null : getContext().getDrawable(resource);
		invalidate();
	}

	/** Whether the rows above and below the current one fade out. */
	public void setDrawShadows(boolean drawShadows) {
		this.drawShadows = drawShadows;
		invalidate();
	}

	/** Layout parameters copied to every item view; null goes back to full width, own height. */
	public void setItemParams(LinearLayout.LayoutParams params) {
		itemParams = params;
		rebuildItems();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The rows are the wheel's own: every touch is the wheel's.
		return isEnabled();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return false;
		}
		gestureDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		View center = centerChild();
		if (centerDrawable != null && center != null) {
			centerDrawable.setBounds(0, center.getTop(), getWidth(), center.getBottom());
			centerDrawable.draw(canvas);
		}
		super.dispatchDraw(canvas);
		if (drawShadows && center != null) {
			topShadow.setBounds(0, 0, getWidth(), center.getTop());
			topShadow.draw(canvas);
			bottomShadow.setBounds(0, center.getBottom(), getWidth(), getHeight());
			bottomShadow.draw(canvas);
		}
	}

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/** Moves the current item by steps rows, down the list for a positive number. */
	private void moveBy(int steps) {
		if (steps != 0) {
			setCurrentItem(currentItem + steps);
		}
	}

	/** Builds the visible rows again around the current item. */
	private void rebuildItems() {
		removeAllViews();
		childOffsets.clear();
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (currentItem >= count) {
			currentItem = count - 1;
		}
		int half = visibleItems / 2;
		for (int offset = -half; offset < visibleItems - half; offset++) {
			int index = currentItem + offset;
			boolean inRange = index >= 0 && index < count;
			if (!inRange && cyclic) {
				index = ((index % count) + count) % count;
				inRange = true;
			}
			// Past either end of a plain wheel, an invisible copy of the first item keeps the
			// current row in the middle.
			View view = viewAdapter.getItem(inRange ? index : 0, null, this);
			if (view == null) {
				continue;
			}
			if (!inRange) {
				view.setVisibility(INVISIBLE);
			}
			addView(view, newItemParams());
			childOffsets.add(offset);
		}
		invalidate();
	}

	private LinearLayout.LayoutParams newItemParams() {
		if (itemParams != null) {
			return new LinearLayout.LayoutParams(itemParams);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		return params;
	}

	private View centerChild() {
		int position = childOffsets.indexOf(0);
		return position < 0 || position >= getChildCount() ? null : getChildAt(position);
	}

	private int rowHeight() {
		View center = centerChild();
		if (center != null && center.getHeight() > 0) {
			return center.getHeight();
		}
		return getHeight() / visibleItems;
	}

	/** The distance in items from the current item of the row at y, or 0 off every row. */
	private int offsetAt(float y) {
		for (int i = 0; i < getChildCount() && i < childOffsets.size(); i++) {
			View child = getChildAt(i);
			if (y >= child.getTop() && y < child.getBottom()) {
				return childOffsets.get(i);
			}
		}
		return 0;
	}
}

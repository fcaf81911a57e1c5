// Stand-in for the kankan android-wheel widget, which is not served for this build. Base of the
// text adapters: each item is a TextView that configureTextView styles.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	public static final int DEFAULT_TEXT_COLOR = 0xFF101010;
	/** In sp. */
	public static final int DEFAULT_TEXT_SIZE = 24;
	/** Space above and below each item's text, in dp. */
	private static final int ITEM_PADDING_DP = 8;

	protected Context context;
	private int textColor = DEFAULT_TEXT_COLOR;
	private int textSize = DEFAULT_TEXT_SIZE;
	private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/** The text shown for item index. */
	protected abstract CharSequence getItemText(int index);

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getTextSize() {
		return textSize;
	}

	/** In sp. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
		CharSequence text = getItemText(index);
		view.setText(text == null ? "" : text);
		configureTextView(view);
		return view;
	}

	/** Styles an item's TextView; getItem calls it after setting the text. */
	protected void configureTextView(TextView view) {
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_PADDING_DP,
				context.getResources().getDisplayMetrics());
		view.setTextColor(textColor);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setGravity(Gravity.CENTER);
		view.setSingleLine(true);
		view.setPadding(0, padding, 0, padding);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (observer != null && !observers.contains(observer)) {
			observers.add(observer);
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	/** Tells the wheels showing this adapter to build their item views again. */
	protected void notifyDataInvalidatedEvent() {
		for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
			observer.onInvalidated();
		}
	}
}

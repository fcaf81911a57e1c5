// Stand-in for the kankan android-wheel widget, which is not served for this build. A wheel
// adapter over an array; each item shows its element's toString().
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		T item = items[index];
		if (item instanceof CharSequence) {
			return (CharSequence) item;
		}
		return item == null ? "" : item.toString();
	}
}

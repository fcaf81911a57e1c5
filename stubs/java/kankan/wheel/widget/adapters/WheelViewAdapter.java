// Stand-in for the kankan android-wheel widget, which is not served for this build. What a
// WheelView asks of its adapter.
package kankan.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	int getItemsCount();

	/** The view of item index (0 .. getItemsCount() - 1); cachedView may be reused or be null. */
	View getItem(int index, View cachedView, ViewGroup parent);

	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);
}

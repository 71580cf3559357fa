package com.ixvivex.kl.widget.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Numeric Wheel adapter.
 */
public interface WheelViewAdapter {

	/** Gets items count
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	
	/**
	 * Get a View that displays the data at the specified position in the data set. You can either
	 * create a View manually or inflate it from an XML layout file. When the View is inflated, the
	 * parent View (GridView, ListView...) will apply layout parameters defined in the layout file.
	 * You can also create an appropriate LayoutParams using {@link android.view.ViewGroup#generateLayoutParams(AttributeSet)}
	 * to create a layout defined at xml or {@link #getEmptyItem(View, ViewGroup)}
	 * to create a layout from scratch. 
	 * 
	 * @param index the item index
	 * @param cachedView a cached view that could be recycled
	 * @param parent the wheel containing this view
	 * 
	 * @return the wheel item View
	 */
	public View getItem(int index, View cachedView, ViewGroup parent);

	/**
	 * Get a View that displays an empty wheel item placed before the first or after
	 * the last wheel item.
	 *
	 * @param cachedView a cached view that could be recycled
	 * @param parent the wheel containing this view
	 * @return the empty item View
	 */
	public View getEmptyItem(View cachedView, ViewGroup parent);

	/**
	 * Register an observer that is called when changes happen to the data used by this adapter.
	 *
	 * @param observer the observer to notify of changes
	 */
	public void registerDataSetObserver(DataSetObserver observer);
	
	/**
	 * Unregister an observer from the adapter.
	 *
	 * @param observer the observer to unregister
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}

/*
 * Supplies a wheel's item count, item by index and index lookup.
 */
package com.ixvivex.kl.widget.pick_view.adapter;

/**
 * Adapter interface
 */
public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}

package com.ixvivex.kl.widget.wheel;

/**
 * Wheel scrolled listener interface.
 */
public interface OnWheelScrollListener {
	/** Callback method to be invoked when scrolling started.
	 * @param wheel WheelView object
	 */
	void onScrollingStarted(WheelView wheel);
	/** Callback method to be invoked when scrolling stopped.
	 * @param wheel WheelView object
	 */
	void onScrollingFinished(WheelView wheel);
}

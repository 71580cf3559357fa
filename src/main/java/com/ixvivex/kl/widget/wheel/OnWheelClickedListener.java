package com.ixvivex.kl.widget.wheel;

/**
 * The wheel is passed in, so one listener can serve several wheels.
 */
public interface OnWheelClickedListener {
	/** Item clicked
	 *
	 * @param wheel Wheel view object
	 * @param itemIndex Index of the item clicked
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}

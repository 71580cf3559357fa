package com.ixvivex.kl.widget.wheel;

/**
 * Implementations get both the old and new value, so one listener can compare them without
 * tracking state.
 */
public interface OnWheelChangedListener {
	/** Value changed
	 *
	 * @param wheel Wheel view object
	 * @param oldValue Old value
	 * @param newValue New value
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}

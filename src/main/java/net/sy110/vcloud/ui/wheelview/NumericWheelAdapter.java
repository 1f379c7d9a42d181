/*
 * Turns a closed integer range into wheel items computed on demand, so no item array is stored.
 */
package net.sy110.vcloud.ui.wheelview;

/**
 * Wheel adapter over the whole numbers min..max; item i is min + i.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int min, int max) {
		this.minValue = min;
		this.maxValue = max;
	}

	@Override
	public int getItemsCount() {
		// Both ends are inclusive, so 0..59 gives 60 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			// Index 0 maps to minValue; in 1..31, index 30 gives "31".
			return Integer.toString(minValue + index);
		}
		return null;
	}

	/**
	 * 最宽的数字的字符数, e.g. 4 for -100..99
	 */
	@Override
	public int getMaximumLength() {
		// Only the two ends are checked, since the longest number in a range is always at one end.
		return Math.max(Integer.toString(minValue).length(),
				Integer.toString(maxValue).length());
	}
}

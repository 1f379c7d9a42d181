/*
 * Supplies wheel items from a fixed array, with the width hint given by the caller rather than
 * measured from the items.
 */
package net.sy110.vcloud.ui.wheelview;

/**
 * Wheel adapter over an array; item i is items[i].toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;
	private int length;

	/**
	 * @param items the wheel items
	 * @param maxLength the value returned by getMaximumLength
	 */
	public ArrayWheelAdapter(T[] items, int maxLength) {
		this.items = items;
		this.length = maxLength;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		// Out-of-range indexes give null, which the wheel treats as no item.
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// Returns the caller's value as given, whatever the real lengths of the items.
		return length;
	}
}

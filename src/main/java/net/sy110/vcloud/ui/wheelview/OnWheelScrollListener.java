package net.sy110.vcloud.ui.wheelview;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() and onScrollingFinished() methods will be invoked when the wheel view starts and stops scrolling.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling is started.
     * @param wheel the wheel view that has started scrolling
     */
	void onScrollingStarted(WheelView wheel);
	
	/**
     * Callback method to be invoked when scrolling is finished.
     * @param wheel the wheel view that has finished scrolling
     */
	void onScrollingFinished(WheelView wheel);
}

/*
 * Draws a vertical scroll wheel of adapter items and turns drags and flings into changes of the
 * current index. The position is kept as currentItem plus a pixel scrollingOffset. doScroll adds
 * pixel deltas to the offset and moves currentItem one step for each full item height, so the
 * offset stays under one row. Touch moves feed doScroll directly; after release, a Scroller fling
 * or settle animation feeds it through the animator runnable, which reposts itself every frame. A
 * finished fling hands over to settle, and a finished settle ends with a zero offset and a redraw.
 * Listeners hear every index step, including steps during a drag.
 */
package net.sy110.vcloud.ui.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel: the current item sits in the middle row with its neighbours above and below,
 * and the label is drawn after the current value. Dragging moves the items; when the finger
 * lifts, a fling keeps them moving and the wheel then settles on the nearest item. Every change
 * of the current item is reported to the changing listeners.
 */
public class WheelView extends View {
	/** 可见行数 */
	private static final int VISIBLE_ITEMS = 5;
	/** 标签与数值之间的间距 */
	private static final int LABEL_GAP = 8;
	/**
	 * Length in ms of the snap animation started by settle.
	 */
	private static final int SETTLE_DURATION = 300;
	/** 滚动动画的帧间隔 (ms) */
	private static final int FRAME_DELAY = 16;
	/**
	 * ARGB colours for the middle item, the other rows, and the band behind the middle row.
	 */
	private static final int CURRENT_COLOR = 0xFF000000;
	private static final int ITEMS_COLOR = 0xFF666666;
	private static final int BAND_COLOR = 0x3033B5E5;

	/** Text size in pixels, read on every measure and draw. */
	public int TEXT_SIZE;

	private WheelAdapter adapter;
	/**
	 * Changed only in changeCurrentItem, so listeners always hear of a change.
	 */
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label;

	private Paint textPaint;
	private Paint bandPaint;

	/** Pixels the items are shifted down from their rest position while moving. */
	private int scrollingOffset = 0;
	/**
	 * True from the first move past the touch slop until finishScrolling; a release without it
	 * neither flings nor settles.
	 */
	private boolean isScrollingPerformed = false;
	/**
	 * Tells the animator that the running Scroller animation is a settle, so its end finishes the
	 * scroll instead of starting another settle.
	 */
	private boolean isSettling = false;
	private float lastTouchY;
	/**
	 * Last Scroller y seen by the animator; Scroller positions start from 0, so only the
	 * difference is passed to doScroll.
	 */
	private int lastScrollY;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int minFlingVelocity;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	private void initData(Context context) {
		// Defaults to 20 scaled pixels, following the user's font scale; MyTimePickerDialog
		// overwrites it after construction.
		TEXT_SIZE = (int) (20 * context.getResources().getDisplayMetrics().scaledDensity);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bandPaint = new Paint();
		bandPaint.setColor(BAND_COLOR);
		scroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// A new adapter resets only the pixel offset; currentItem keeps its old index.
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves the wheel to index (wrapped round when cyclic, ignored when out of range otherwise)
	 * and tells the changing listeners when the current item changes.
	 */
	public void setCurrentItem(int index) {
		// Drops any partial drag offset so the item lands exactly in the middle row.
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void changeCurrentItem(int index) {
		// Does nothing on an empty wheel. A cyclic wheel wraps, e.g. index -1 of 12 becomes 11 and
		// 13 becomes 1; the negative fix-up is needed because Java's % keeps the sign of the
		// dividend.
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (isCyclic) {
			index %= count;
			if (index < 0) {
				index += count;
			}
		} else if (index < 0 || index >= count) {
			return;
		}
		// Listeners fire only on a real change and after currentItem is updated, so getCurrentItem
		// inside onChanged already returns the new value.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, index);
			}
		}
	}

	private int getItemHeight() {
		// One row is twice the text size; the view is five rows tall.
		return TEXT_SIZE * 2;
	}

	/** Text of the item at index, wrapped when cyclic; null where there is no item. */
	private String getItemText(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return null;
		}
		if (isCyclic) {
			index %= count;
			if (index < 0) {
				index += count;
			}
		} else if (index < 0 || index >= count) {
			return null;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		textPaint.setTextSize(TEXT_SIZE);
		float maxWidth = 0;
		// The width fits the widest item, so every item is measured on each layout pass.
		for (int i = 0; i < getItemsCount(); i++) {
			String text = adapter.getItem(i);
			if (text != null) {
				maxWidth = Math.max(maxWidth, textPaint.measureText(text));
			}
		}
		if (label != null) {
			maxWidth += LABEL_GAP + textPaint.measureText(label);
		}
		// Adds a LABEL_GAP margin on each side plus padding; e.g. a widest item of 30 px and no
		// label give 46 px.
		int width = (int) maxWidth + 2 * LABEL_GAP + getPaddingLeft() + getPaddingRight();
		// Five rows of 2×TEXT_SIZE each; e.g. a 20 px text size gives 200 px plus padding.
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getItemsCount() == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		int centerY = getHeight() / 2;
		canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2, bandPaint);

		textPaint.setTextSize(TEXT_SIZE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Ascent is negative, so this offset puts the glyphs' vertical middle on the y passed to
		// drawText.
		float baseline = -(fm.ascent + fm.descent) / 2;
		float labelWidth = label == null ? 0 : LABEL_GAP + textPaint.measureText(label);
		// The value column is centred in the width left after reserving the label's space on the
		// right.
		float centerX = (getWidth() + getPaddingLeft() - getPaddingRight() - labelWidth) / 2;

		// 当前项上下各多画一行, 拖动时露出的那一行也有内容
		int half = VISIBLE_ITEMS / 2 + 1;
		// With five visible rows, half is 3, so offsets -3..3 are drawn: seven rows, one hidden at
		// each edge.
		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			if (text == null) {
				continue;
			}
			// Rows fade by 60 alpha per step from the middle, with a floor of 40: steps 1, 2 and 3
			// give 195, 135 and 75.
			int alpha = Math.max(255 - 60 * Math.abs(i), 40);
			textPaint.setColor(i == 0 ? CURRENT_COLOR : ITEMS_COLOR);
			textPaint.setAlpha(i == 0 ? 255 : alpha);
			canvas.drawText(text, centerX, centerY + i * itemHeight + scrollingOffset + baseline, textPaint);
		}

		if (label != null) {
			String current = getItemText(currentItem);
			float valueWidth = current == null ? 0 : textPaint.measureText(current);
			textPaint.setColor(CURRENT_COLOR);
			textPaint.setTextAlign(Paint.Align.LEFT);
			// The label is drawn beside the current value at the fixed middle row, so it does not
			// move during scrolling.
			canvas.drawText(label, centerX + valueWidth / 2 + LABEL_GAP, centerY + baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true so this view keeps receiving the rest of the gesture.
		if (getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 按下时停住正在进行的滚动
			scroller.forceFinished(true);
			// isScrollingPerformed stays true here, so a tap that stops a fling still settles on
			// release instead of leaving a partial offset.
			removeCallbacks(animator);
			isSettling = false;
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - lastTouchY;
			if (!isScrollingPerformed) {
				// Moves inside the touch slop are ignored, and lastTouchY is not advanced, so the
				// first scroll step includes the slop distance.
				if (Math.abs(dy) < touchSlop) {
					break;
				}
				startScrolling();
			}
			// Only whole pixels are used, and lastTouchY advances by that same amount, so the
			// fractional part carries into the next move.
			int delta = (int) dy;
			if (delta != 0) {
				lastTouchY += delta;
				doScroll(delta);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is in pixels per second; a positive value means downward.
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (isScrollingPerformed) {
				if (Math.abs(velocity) > minFlingVelocity) {
					lastScrollY = 0;
					// Starts at 0 with very wide bounds, so the fling is limited only by its
					// velocity; the animator turns positions into deltas.
					scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
					post(animator);
				} else {
					// A slow release goes straight to snapping.
					settle();
				}
			}
			break;
		}
		return true;
	}

	private void startScrolling() {
		isScrollingPerformed = true;
	}

	private void finishScrolling() {
		isScrollingPerformed = false;
		isSettling = false;
		invalidate();
	}

	/**
	 * Shifts the items by delta pixels (down when positive); each whole item height passed moves
	 * the current item by one. A non-cyclic wheel stops at its first and last items.
	 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int count = getItemsCount();
		scrollingOffset += delta;
		// Integer division truncates toward zero, so the leftover offset keeps the sign of the
		// move and stays under one row: with a 40 px row, 90 gives 2 steps and 10 px left, and -90
		// gives -2 steps and -10 px.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (!isCyclic) {
			// At an end, the steps are cut to land exactly on the first or last item, and the
			// offset cannot pull past it: with currentItem 0 and offset 25, steps become 0 and the
			// offset 0.
			if (pos <= 0) {
				steps = currentItem;
				pos = 0;
				scrollingOffset = Math.min(scrollingOffset - steps * itemHeight, 0) + steps * itemHeight;
			} else if (pos >= count - 1) {
				steps = currentItem - (count - 1);
				pos = count - 1;
				scrollingOffset = Math.max(scrollingOffset - steps * itemHeight, 0) + steps * itemHeight;
			}
		}
		scrollingOffset -= steps * itemHeight;
		changeCurrentItem(pos);
		invalidate();
	}

	/** Animates the remaining offset to the nearest item, then ends the scroll. */
	private void settle() {
		int itemHeight = getItemHeight();
		int offset = scrollingOffset;
		if (offset == 0) {
			finishScrolling();
			return;
		}
		int target;
		// Past half a row, and not at an end, the step is completed; otherwise the offset animates
		// back to 0. With a 40 px row, offset 25 animates +15 to 40, which doScroll turns into one
		// step with offset 0.
		if (offset > itemHeight / 2 && (isCyclic || currentItem > 0)) {
			target = itemHeight - offset;
		} else if (offset < -itemHeight / 2 && (isCyclic || currentItem < getItemsCount() - 1)) {
			target = -itemHeight - offset;
		} else {
			target = -offset;
		}
		isSettling = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, target, SETTLE_DURATION);
		post(animator);
	}

	private final Runnable animator = new Runnable() {
		@Override
		public void run() {
			// Each frame passes only the change since the last frame to doScroll.
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			// When the animation ends, a settle drops any leftover offset and finishes; a fling
			// goes on to settle to the nearest item.
			if (more && !scroller.isFinished()) {
				postDelayed(this, FRAME_DELAY);
			} else if (isSettling) {
				scrollingOffset = 0;
				finishScrolling();
			} else {
				settle();
			}
		}
	};
}

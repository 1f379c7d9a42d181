// Stand-in for the sliding-menu library (the copy the app was written against had two methods of its own,
// setUnEnableFiled and isSetEnbleFiled, so no published package fits). Written for this project: a behind
// view (the menu) under a content view that moves to the right to show the menu.
package com.slidingmenu.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** Width of the content strip that stays visible while the menu is open, in dp. */
	private static final int BEHIND_OFFSET_DP = 60;

	private FrameLayout mBehindFrame;
	private FrameLayout mContentFrame;
	private boolean mMenuShowing;
	private boolean mSlidingEnabled = true;

	/** Screen band {top, bottom} (px) where a horizontal drag does not open the menu. */
	private int[] mUnEnableFiled;

	private int mTouchSlop;
	private float mDownX, mDownY;
	private int mStartLeft;
	private boolean mCanDrag;
	private boolean mDragging;
	private boolean mTapToClose;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBehindFrame = new FrameLayout(context);
		mContentFrame = new FrameLayout(context);
		// The content hides the menu under it, so it gets the window background when its own
		// layout has none.
		TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		Drawable bg = a.getDrawable(0);
		a.recycle();
		if (bg != null) {
			mContentFrame.setBackgroundDrawable(bg);
		}
		addView(mBehindFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mContentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBehindFrame.setVisibility(View.INVISIBLE);
	}

	public void setContent(View view, ViewGroup.LayoutParams params) {
		mContentFrame.removeAllViews();
		mContentFrame.addView(view, params);
	}

	public void setMenu(View view) {
		mBehindFrame.removeAllViews();
		mBehindFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Slides the content to the right so the menu shows. */
	public void showMenu() {
		mMenuShowing = true;
		// The content jumps straight to the open position in this stub, unlike the library's
		// showMenu(), which slides it there with an animation.
		setContentLeft(getMenuWidth());
	}

	/** Puts the content back over the menu. */
	public void showContent() {
		mMenuShowing = false;
		// The content likewise snaps back at once here, while the library animates the close.
		setContentLeft(0);
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void setSlidingEnabled(boolean b) {
		mSlidingEnabled = b;
	}

	/** band = {top, bottom} in screen pixels: a horizontal drag starting there does not open the menu. */
	public void setUnEnableFiled(int[] band) {
		mUnEnableFiled = band;
	}

	/** True once a band was set with setUnEnableFiled. */
	public boolean isSetEnbleFiled() {
		return mUnEnableFiled != null;
	}

	private boolean inUnEnableFiled(float rawY) {
		return mUnEnableFiled != null && rawY >= mUnEnableFiled[0] && rawY <= mUnEnableFiled[1];
	}

	private int getMenuWidth() {
		int offset = (int) (BEHIND_OFFSET_DP * getResources().getDisplayMetrics().density + 0.5f);
		return Math.max(0, getWidth() - offset);
	}

	private void setContentLeft(int left) {
		// The menu is hidden while the content covers it, so touches on the content never reach it.
		mBehindFrame.setVisibility(left > 0 ? View.VISIBLE : View.INVISIBLE);
		mContentFrame.setTranslationX(left);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setContentLeft(mMenuShowing ? getMenuWidth() : 0);
	}

	private void startTouch(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mStartLeft = (int) mContentFrame.getTranslationX();
		mDragging = false;
		// With the menu open, a touch on the strip of content still showing closes it.
		mTapToClose = mMenuShowing && mDownX >= mStartLeft;
		mCanDrag = mSlidingEnabled && (mMenuShowing || !inUnEnableFiled(ev.getRawY()));
	}

	private boolean checkDrag(MotionEvent ev) {
		if (!mDragging && mCanDrag) {
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
				mDragging = true;
				mBehindFrame.setVisibility(View.VISIBLE);
			}
		}
		return mDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			return mTapToClose;
		case MotionEvent.ACTION_MOVE:
			return checkDrag(ev);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Only reached when no child took the touch.
			return mCanDrag || mTapToClose;
		case MotionEvent.ACTION_MOVE:
			if (checkDrag(ev)) {
				int left = mStartLeft + (int) (ev.getX() - mDownX);
				mContentFrame.setTranslationX(Math.max(0, Math.min(getMenuWidth(), left)));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				// The menu stays open when the content was let go past half the menu width.
				if (mContentFrame.getTranslationX() > getMenuWidth() / 2) {
					showMenu();
				} else {
					showContent();
				}
			} else if (mTapToClose) {
				showContent();
			}
			mDragging = false;
			mTapToClose = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging || mTapToClose) {
				if (mMenuShowing) {
					showMenu();
				} else {
					showContent();
				}
			}
			mDragging = false;
			mTapToClose = false;
			return true;
		default:
			return true;
		}
	}
}

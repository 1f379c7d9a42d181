/*
 * Shows a small, title-less loading dialog whose message can be swapped for another string
 * resource after construction.
 */
package net.sy110.vcloud.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import net.sy110.vcloud.R;

/**
 * 自定义加载框: a borderless dialog with a spinner and a one-line message, "Loading…" until
 * setMessage changes it. A stray touch outside does not close it unless the caller allows it.
 */
public class ShowProgress extends Dialog {
	private TextView tvMessage;

	public ShowProgress(Context context) {
		super(context);
		// Must precede setContentView, because a window feature cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_progress);
		// 窗口本身透明, 只显示布局里的半透明底
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		tvMessage = (TextView) findViewById(R.id.tv_progress_message);
		tvMessage.setText(R.string.loadingText);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Takes a string resource id, not text; it can be called while the dialog is showing.
	 */
	public void setMessage(int resId) {
		tvMessage.setText(resId);
	}
}

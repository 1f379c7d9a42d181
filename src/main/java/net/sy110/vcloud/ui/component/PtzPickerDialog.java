/*
 * Presents a dialog with one cyclic numeric wheel built with the bounds 1 and size, shown at the
 * bottom of the screen with a caller-supplied title. The constructor inflates the layout and wires
 * up the wheel, the buttons and the title. Later, onCreate sets that inflated view as the content
 * and positions the window. A wheel change listener records the chosen value in the ptz field. Any
 * button tap dismisses the dialog, and confirm first passes ptz to the OnPTZSetListener.
 */
package net.sy110.vcloud.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import net.sy110.vcloud.R;
import net.sy110.vcloud.ui.wheelview.NumericWheelAdapter;
import net.sy110.vcloud.ui.wheelview.OnWheelChangedListener;
import net.sy110.vcloud.ui.wheelview.WheelView;

public class PtzPickerDialog extends Dialog implements
		android.view.View.OnClickListener {
	int ptz;

	private final OnPTZSetListener mCallBack;
	private WheelView wv_ptz;

	public PtzPickerDialog(Context context, int theme, String mTitle,
			int ptzLength,

			OnPTZSetListener callBack, int size) {
		super(context, theme);
		this.context = context;
		mCallBack = callBack;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		view = inflater.inflate(R.layout.ptz_choose_layout, null);
		wv_ptz = (WheelView) view.findViewById(R.id.ptz);
		wv_ptz.setAdapter(new NumericWheelAdapter(1, size));
		wv_ptz.setCyclic(true);
		int textSize = (int) context.getResources().getDimension(
				R.dimen.wheel_text_size1);

		// This call must come after inflation, because setShowTitle looks the title view up inside
		// view.
		setShowTitle(mTitle);
		Button sure = (Button) view.findViewById(R.id.btn_sure);
		Button cancel = (Button) view.findViewById(R.id.btn_cancel);
		sure.setOnClickListener(this);
		cancel.setOnClickListener(this);

		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				ptz = newValue;
			}
		};

		wv_ptz.addChangingListener(wheelListener);
		wv_ptz.TEXT_SIZE = textSize;
		// The wheel index is one less than ptzLength; for example, a ptzLength of 3 selects index
		// 2.
		wv_ptz.setCurrentItem(ptzLength - 1);

	}

	public void setShowTitle(String title) {
		TextView tvTitle = (TextView) view.findViewById(R.id.title);
		tvTitle.setText(title);
	}

	public LayoutInflater layoutInflate;

	public int height;
	public int width;
	/**
	 * Field initializers run before the constructor body, so this null does not overwrite the view
	 * inflated there.
	 */
	public View view = null;
	public Context context;
	int layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (null != view) {
			setContentView(view);
			Window w = getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.x = 0;
			final int cMakeBottom = -1000;
			lp.y = cMakeBottom;
			lp.gravity = Gravity.BOTTOM;
			this.onWindowAttributesChanged(lp);
			setCanceledOnTouchOutside(true);
		}
	}

	public void setPtz(int ptz) {
		wv_ptz.setCurrentItem(ptz - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			onClick();
			break;
		default:
			break;
		}

		// Dismissal runs for every button, after the confirm callback has run.
		dismiss();
	}

	public void onClick() {
		if (mCallBack != null) {
			// This passes the value last recorded by the change listener, and ptz stays 0 if no
			// change was ever reported.
			mCallBack.onDateTimeSet(ptz);
		}
	}

	public interface OnPTZSetListener {
		void onDateTimeSet(int ptz);
	}
}

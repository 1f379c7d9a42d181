/*
 * Shows a dialog anchored at the bottom of the screen with three cyclic wheels for picking a video
 * stream's resolution, frame rate and bit rate from fixed string lists. The constructor builds the
 * whole view and window layout, so the dialog is ready as soon as it is created. Tapping confirm
 * reads the text under each wheel and, if a PositiveListener is set, hands all three strings to
 * it. Only cancel dismisses the dialog here; after a confirm it stays open.
 */
package net.sy110.vcloud.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import net.sy110.vcloud.R;
import net.sy110.vcloud.ui.wheelview.ArrayWheelAdapter;
import net.sy110.vcloud.ui.wheelview.WheelView;

public class ChooseDialog extends Dialog implements android.view.View.OnClickListener {
	WheelView wvResolution;
	WheelView wvFrame;
	WheelView wvRate;
	Context con;

	/**
	 * These arrays hold the wheel item texts, and each array index equals the wheel's item index,
	 * so the value reported on confirm is the entry at that wheel's current position.
	 */
	String arryResolute[] = new String[] { "QCIF", "CIF", "VGA", "4CIF", "HD1",
			"D1", "720P", "1080P" };
	String arryFrame[] = new String[] { "1/16", "1/8", "1/4", "1/2", "1~30" };
	String arryRate[] = new String[] { "32", "48", "64", "80", "96", "128",
			"160", "192", "224", "320", "384", "448", "512", "640", "768",
			"896", "1024", "1280", "1536", "1792", "2048", "3072","4096","8192","16384" };
	PositiveListener onPositiveListener;
	Button sure;
	Button cancel;

	public ChooseDialog(Context context) {
		super(context, R.style.MMTheme_DataSheet);
		con = context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.choose_stream_layout, null);
		// A minimum width far beyond common screen widths makes the content stretch to the widest
		// width the window allows.
		view.setMinimumWidth(10000);
		wvResolution = (WheelView) view.findViewById(R.id.wv_resolute);
		wvFrame = (WheelView) view.findViewById(R.id.wv_frame);
		wvRate = (WheelView) view.findViewById(R.id.wv_rate);
		wvResolution.setAdapter(new ArrayWheelAdapter<String>(arryResolute,
				arryResolute.length));
		wvResolution.setCyclic(true);
		wvResolution.setLabel(context.getString(R.string.resolut));
		wvResolution.TEXT_SIZE = 20;
		// Every wheel starts at index 0, so an untouched dialog reports QCIF, 1/16 and 32.
		wvResolution.setCurrentItem(0);
		wvFrame.setAdapter(new ArrayWheelAdapter<String>(arryFrame,
				arryFrame.length));
		wvFrame.setCyclic(true);
		wvFrame.setLabel(context.getString(R.string.frame));
		wvFrame.TEXT_SIZE = 20;
		wvFrame.setCurrentItem(0);
		wvRate.setAdapter(new ArrayWheelAdapter<String>(arryRate,
				arryRate.length));
		wvRate.setCyclic(true);
		wvRate.setLabel(context.getString(R.string.rate));
		wvRate.TEXT_SIZE = 20;
		wvRate.setCurrentItem(0);
		sure = (Button) view.findViewById(R.id.btn_sure);
		cancel = (Button) view.findViewById(R.id.btn_cancel);
		sure.setOnClickListener(this);
		cancel.setOnClickListener(this);
		Window w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		// Bottom gravity with x at 0 anchors the sheet to the screen's bottom edge, and these
		// attributes are applied through onWindowAttributesChanged before the content view is set.
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		lp.gravity = Gravity.BOTTOM;
		this.onWindowAttributesChanged(lp);
		setCanceledOnTouchOutside(true);
		setContentView(view);
	}

	public PositiveListener getOnPositiveListener() {
		return onPositiveListener;
	}

	public void setOnPositiveListener(PositiveListener onPositiveListener) {
		this.onPositiveListener = onPositiveListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			if (onPositiveListener != null) {
				// Each wheel's adapter gives the text at that wheel's current index; for example,
				// the resolution wheel at index 6 yields "720P".
				String resolution = wvResolution.getAdapter().getItem(
						wvResolution.getCurrentItem());
				String frame=wvFrame.getAdapter().getItem(
						wvFrame.getCurrentItem());
				String rate=wvRate.getAdapter().getItem(
						wvRate.getCurrentItem());
				onPositiveListener.getValue(resolution,frame,rate);

			}
			break;
		case R.id.btn_cancel:
			dismiss();
			break;
		default:
			break;

		}
	}

	public interface PositiveListener {
		public void getValue(String resolution, String frame, String rate);
	}

}

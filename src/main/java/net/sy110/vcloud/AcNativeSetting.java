/*
 * Shows and stores local options: two on/off switches and a pan-tilt speed. onCreate loads the
 * saved values through SharedPrefsUtil before initView sets the controls from them. Each switch
 * change and each speed choice is written back at once, with the switches saved as 1 or 0 under
 * "ckwurao" and "ckvoice".
 */
package net.sy110.vcloud;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import net.sy110.vcloud.ui.component.PtzPickerDialog;
import net.sy110.vcloud.utils.SharedPrefsUtil;

/**
 * 本地配置界面
 */

public class AcNativeSetting extends Activity {
	/**
	 * Static, so other code can read the last loaded value; 1 means on, anything else off.
	 */
	public static int ckwurao = 0;// 无扰显示
	private Button backbtn;
	private ToggleButton cbWurao;
	//检测语音按钮
	private ToggleButton cbVoice;
	public static int ckvoice = 0;
	TextView tvPtz;
	PtzPickerDialog ppd;
	SharedPreferences.Editor editor;
	/**
	 * Saved under "progresslength"; 4 when nothing has been stored yet.
	 */
	private int progresslength = 4;// 默认云台速度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_native_setting);
		progresslength = SharedPrefsUtil.getValue(this, "progresslength", progresslength);
		ckwurao = SharedPrefsUtil.getValue(this, "ckwurao", ckwurao);
		// 语音
		ckvoice = SharedPrefsUtil.getValue(this, "ckvoice", ckvoice);
		initView();
	}

	public void initView() {
		OnClick onclick = new OnClick();
		backbtn = (Button) findViewById(R.id.back_btn);
		cbWurao = (ToggleButton) findViewById(R.id.cbwurao);
		cbVoice = (ToggleButton) findViewById(R.id.cbvoice);
		tvPtz = (TextView) findViewById(R.id.tv_ptz);
		tvPtz.setText("" + progresslength);
		findViewById(R.id.layout_ptz).setOnClickListener(onclick);
		backbtn.setOnClickListener(onclick);
		System.out.println("ckwurao" + ckwurao);
		// The checked state is set before the listeners are attached, so loading the saved values
		// does not write them straight back.
		if (1 == ckwurao) {
			cbWurao.setChecked(true);
		} else {
			cbWurao.setChecked(false);
		}
		if (1 == ckvoice) {
			cbVoice.setChecked(true);
		} else {
			cbVoice.setChecked(false);
		}
		cbWurao.setOnCheckedChangeListener(new Listener());
		cbVoice.setOnCheckedChangeListener(new Listener());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void GoBack() {
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GoBack();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * One class serves both switches and tells them apart by view id, storing true as 1 and false
	 * as 0.
	 */
	class Listener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView.getId() == R.id.cbwurao) {
				SharedPrefsUtil.putValue(AcNativeSetting.this, "ckwurao", isChecked ? 1 : 0);
			} else if (buttonView.getId() == R.id.cbvoice) {
				SharedPrefsUtil.putValue(AcNativeSetting.this, "ckvoice", isChecked ? 1 : 0);
			}
		}
	}

	public class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				GoBack();
				break;
			case R.id.layout_ptz:
				// The dialog is built once and reused; setPtz then updates it with the current
				// speed each time it opens.
				if (ppd == null) {
					ppd = new PtzPickerDialog(AcNativeSetting.this, R.style.MMTheme_DataSheet, getString(R.string.native_ptz), progresslength, new PtzPickerDialog.OnPTZSetListener() {

						@Override
						public void onDateTimeSet(int ptz) {
							// The dialog reports a zero-based index, so the saved speed is one
							// higher: choosing index 2 shows and stores 3.
							tvPtz.setText("" + (ptz + 1));
							progresslength = ptz + 1;
                            SharedPrefsUtil.putValue(AcNativeSetting.this, "progresslength", progresslength);
							
						}
					}, 10);
				}
				ppd.setPtz(progresslength);
				ppd.show();
				break;
			default:
				break;
			}
		}
	}

}

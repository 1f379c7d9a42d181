// Stand-in for the camera QR-code scanner (a camera is a device the app cannot have). Written for this
// project: the scanned text (the UMID) is typed instead, with an optional name.
package com.zijunlin.Zxing.Demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AcCode extends Activity implements View.OnClickListener {

	private EditText etCode;
	private EditText etName;
	private Button btnOk;
	private Button btnCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		TextView title = new TextView(this);
		title.setText("Scan code");
		title.setTextSize(20);
		root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		etCode = new EditText(this);
		etCode.setHint("Scanned code (UMID)");
		etCode.setSingleLine(true);
		root.addView(etCode, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		etName = new EditText(this);
		etName.setHint("Device name (optional)");
		etName.setSingleLine(true);
		root.addView(etName, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		btnOk = new Button(this);
		btnOk.setText("OK");
		btnOk.setOnClickListener(this);
		btnCancel = new Button(this);
		btnCancel.setText("Cancel");
		btnCancel.setOnClickListener(this);
		buttons.addView(btnOk, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		if (v == btnOk) {
			String code = etCode.getText().toString().trim();
			// A scanner only answers once it has read a code.
			if (TextUtils.isEmpty(code)) {
				etCode.setError("Nothing scanned");
				etCode.requestFocus();
				return;
			}
			String name = etName.getText().toString().trim();
			Intent data = new Intent();
			data.putExtra("resultCodeServer", code);
			data.putExtra("resultCodeDeviceName", TextUtils.isEmpty(name) ? code : name);
			setResult(RESULT_OK, data);
			finish();
		} else if (v == btnCancel) {
			finish();
		}
	}
}

/*
 * Displays a static page from its layout; the only interaction is the back button, which finishes
 * the activity and returns to the screen that opened it.
 */
package net.sy110.vcloud;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * The "about" page: a fixed text from the strings.
 */
public class AcHelp extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_help);
		findViewById(R.id.back_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}
}

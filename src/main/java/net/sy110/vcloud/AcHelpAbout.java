/*
 * Shows the fixed help layout plus a version line; back simply finishes the screen.
 */
package net.sy110.vcloud;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.sy110.vcloud.utils.StreamData;

/**
 * The "help and about" page: a fixed help text and the app version (read by AcLogin into
 * StreamData.Version).
 */
public class AcHelpAbout extends Activity implements View.OnClickListener {
	TextView tvVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_help_about);
		findViewById(R.id.back_btn).setOnClickListener(this);
		tvVersion = (TextView) findViewById(R.id.tv_version);
		// The version text is a format resource filled with StreamData.Version, so the line shows
		// whatever that static field holds when this screen opens.
		tvVersion.setText(getString(R.string.version, StreamData.Version));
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

/*
 * Two radio buttons preselected from the incoming value; tapping either one ends the screen with
 * that value as the result, and back ends it without one.
 */
package net.sy110.vcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

/**
 * 码流选择: main stream (0) or sub stream (1). Extra "stream" is the current one (1 when missing);
 * the chosen one goes back as "stream" with RESULT_OK.
 */
public class AcStreamSelect extends Activity implements View.OnClickListener {

	private RadioButton rbMain, rbSub;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_stream_select);
		rbMain = (RadioButton) findViewById(R.id.rb_main_stream);
		rbSub = (RadioButton) findViewById(R.id.rb_sub_stream);
		// 1 is the sub stream; any other value is the main stream, as AcAddP2PDevice shows it.
		int stream = getIntent().getIntExtra("stream", 1);
		if (stream == 1) {
			rbSub.setChecked(true);
		} else {
			rbMain.setChecked(true);
		}
		// Clicks rather than check changes, so choosing the current stream also returns.
		rbMain.setOnClickListener(this);
		rbSub.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_main_stream:
			selectStream(0);
			break;
		case R.id.rb_sub_stream:
			selectStream(1);
			break;
		case R.id.back_btn:
			// Back sets no result, so the caller receives RESULT_CANCELED with no data.
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Both buttons come through here, so the result always holds 0 or 1; a tap on the sub stream,
	 * for example, returns "stream" = 1 with RESULT_OK.
	 */
	private void selectStream(int stream) {
		Intent data = new Intent();
		data.putExtra("stream", stream);
		setResult(RESULT_OK, data);
		finish();
	}
}

/*
 * Wi-Fi set-up screen: it fills the name field with the phone's current network, and on start
 * passes name and password to PlayerSearchCore.SendWifiConfig on a background AsyncTask. A
 * progress dialog shows while the task runs, and the number it returns is shown afterwards. The
 * progressDialog field is shared between onPreExecute, which creates it, and onPostExecute, which
 * dismisses it.
 */
package net.sy110.vcloud;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Player.Core.PlayerSearchCore;

import net.sy110.vcloud.entity.Show;
import net.sy110.vcloud.ui.component.ShowProgress;

/**
 * 摄像头配网: sends a Wi-Fi name and password to the cameras waiting for Wi-Fi set-up and shows how
 * many took them.
 */
public class AcWifiTool extends Activity implements View.OnClickListener {
	private EditText etSsid, etPassword;
	private TextView tvResult;
	private ShowProgress progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_wifi_tool);
		etSsid = (EditText) findViewById(R.id.et_wifi_ssid);
		etPassword = (EditText) findViewById(R.id.et_wifi_password);
		tvResult = (TextView) findViewById(R.id.tv_wifi_result);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.btn_wifi_start).setOnClickListener(this);
		// The name is filled in so the user usually only has to type the password; it is an empty
		// string when the phone is not on Wi-Fi.
		etSsid.setText(getCurrentSsid());
	}

	/**
	 * The name of the Wi-Fi the phone is on, or "" when there is none. The system gives it in
	 * quotes, and "<unknown ssid>" when it is not connected.
	 */
	private String getCurrentSsid() {
		WifiManager wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info == null || info.getSSID() == null) {
			return "";
		}
		String ssid = info.getSSID();
		// The quotes are stripped only when both ends have one, so a quoted home becomes home and
		// a bare name is kept as it is.
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		if ("<unknown ssid>".equals(ssid)) {
			return "";
		}
		return ssid;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_wifi_start:
			String ssid = etSsid.getText().toString();
			String pwd = etPassword.getText().toString();
			// Only the name is required; an empty password is passed on unchanged.
			if (TextUtils.isEmpty(ssid)) {
				Show.toast(this, R.string.input_not_empty);
			} else {
				// A new task is made on every tap, because an AsyncTask can run only once;
				// params[0] is the name and params[1] the password.
				new SendTask().execute(ssid, pwd);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sending waits for the cameras to answer, so it runs off the main thread behind a progress
	 * dialog.
	 */
	class SendTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			tvResult.setText("");
			progressDialog = new ShowProgress(AcWifiTool.this);
			progressDialog.setMessage(R.string.wifi_sending);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// This runs on the worker thread; the integer it returns goes straight to
			// onPostExecute.
			return new PlayerSearchCore(AcWifiTool.this).SendWifiConfig(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			progressDialog.dismiss();
			// The count is formatted into the wifi_result string as its only argument.
			tvResult.setText(getString(R.string.wifi_result, result));
			super.onPostExecute(result);
		}
	}
}

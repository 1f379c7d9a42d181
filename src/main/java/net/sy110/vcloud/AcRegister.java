/*
 * Collects sign-up fields, checks them locally, then registers the account on the server through
 * PlayerClient inside an AsyncTask. onClick validates input and starts RegisterThread only when
 * every check passes. The background step sets up the client with the server address and login
 * parameters and calls the register method. onPostExecute shows the outcome, closing the screen on
 * success, and releases the client.
 */
package net.sy110.vcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TLoginParam;

import net.sy110.vcloud.entity.Show;
import net.sy110.vcloud.ui.component.ShowProgress;
import net.sy110.vcloud.utils.StreamData;
import net.sy110.vcloud.utils.Utility;

/**
 * 注册界面
 */
public class AcRegister extends Activity implements View.OnClickListener {
	private PlayerClient playerclient;
	public String name;
	public String pass;
	public String con;
	public String pho;
	public String ema;
	public EditText userName;
	public EditText password;
	public EditText confirm;
	public EditText phone;
	public EditText email;
	private TextView tv_have;
	// NPC_D_MON_CLIENT_TYPE
	public static int NPC_D_MON_CLIENT_TYPE_ANDRIOD_PHONE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_register);
		userName = (EditText) findViewById(R.id.et_user);
		password = (EditText) findViewById(R.id.et_pass);
		confirm = (EditText) findViewById(R.id.et_pass_confirm);
		phone = (EditText) findViewById(R.id.phone);
		email = (EditText) findViewById(R.id.et_email);
		tv_have = (TextView) findViewById(R.id.tv_back);
		tv_have.setText(Html.fromHtml("<u>" + getString(R.string.have_account_to_back) + "</u>"));
		playerclient = new PlayerClient();
		findViewById(R.id.back_btn).setOnClickListener(this);
		tv_have.setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_register:
			name = userName.getText().toString();
			pass = password.getText().toString();
			pho = phone.getText().toString();
			ema = email.getText().toString();
			con = confirm.getText().toString();
			// An empty email fails on its own first; after that, empty name, password or
			// confirmation gives the same message.
			if (TextUtils.isEmpty(ema)) {
				Show.toast(this, R.string.input_not_empty);
				break;
			}
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pass) || TextUtils.isEmpty(con)) {
				Show.toast(this, R.string.input_not_empty);
			} else {
				// Checks run in order and stop at the first failure: a password shorter than 6
				// characters, then a confirmation that does not match, then an email without "@".
				// The error is shown on that field, which takes focus.
				if (pass.length() < 6) {
					password.setError(getResources().getString(R.string.error_invalid_password));
					password.requestFocus();
				} else if (!con.equals(pass)) {
					confirm.setError(getResources().getString(R.string.pass_not_match));
					confirm.requestFocus();
				} else if (!ema.contains("@")) {
						email.setError(getString(R.string.error_invalid_email));
						email.requestFocus();	
				} else
				{
					new RegisterThread().execute();
				}
			}
			break;
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the server's register result: a value above 0 means success; otherwise erro holds
	 * the last error text.
	 */
	public class RegisterThread extends AsyncTask<Void, Void, Integer> {
		private ShowProgress pd;
		private String erro;

		protected void onPostExecute(Integer result) {
			pd.dismiss();
			if (result > 0) {
				Show.toast(AcRegister.this, R.string.register_success);
				AcRegister.this.finish();
			} else {
				// The error text is checked for the already-registered phrase; any other failure
				// is reported as a server connection failure.
				if (erro.contains("用户已注册")) {
					Show.toast(AcRegister.this, R.string.user_name_already_exists);
				} else {
					Show.toast(AcRegister.this, R.string.connectserverfail);
				}
			}
			playerclient.RealseClient();
			super.onPostExecute(result);
		};

		protected void onPreExecute() {
			if (pd == null) {
				pd = new ShowProgress(AcRegister.this);
			}
			pd.show();
			super.onPreExecute();
		};

		@Override
		protected Integer doInBackground(Void... params) {
			String server = StreamData.ServerAddress;
			// A missing port defaults to 8300 and is saved back: "host" becomes "host:8300", split
			// into "host" and port 8300.
			if (!server.contains(":")) {
				server = server + ":8300";
				StreamData.ServerAddress = server;
			}
			String[] temp = server.split(":");
			String address = temp[0];
			int port = Integer.parseInt(temp[1]);
			TLoginParam tmpLoginParam = new TLoginParam();
			tmpLoginParam.iClientType = NPC_D_MON_CLIENT_TYPE_ANDRIOD_PHONE;
			tmpLoginParam.sDevModel = "Android";
			tmpLoginParam.sDevVersion = "v1.0.1";
			tmpLoginParam.sClientCustomFlag = StreamData.CustomName;
			tmpLoginParam.sClientOwner = "umeye";
			if (Utility.isZh(AcRegister.this)) {
				tmpLoginParam.sClientLanguage = "SimpChinese";
			} else {
				tmpLoginParam.sClientLanguage = "English";
			}
			// Any existing session is logged out, with the push service stopped, and the client
			// released before it is set up again for registration.
			if (playerclient != null) {
				if (playerclient.IsLogin()) {
					playerclient.Logout();
					stopService(new Intent(AcRegister.this, PushService.class));
				}
				playerclient.RealseClient();
			}
			playerclient.InitParam(address, port, name, pass, StreamData.imsi, tmpLoginParam);
			playerclient.SetSaveMode(0);

			int registerRet = playerclient.RegisterAccountByNoActive(StreamData.imsi, NPC_D_MON_CLIENT_TYPE_ANDRIOD_PHONE, name, pass, ema, "", pho);
			Log.e("registerRet", "registerRet : " + registerRet);
			// Error text is read only when the result is 0 or below.
			if (0 >= registerRet) {
				playerclient.GetLastErrorEx();
				erro = playerclient.GetLastError();
				Log.e("erro", "错误信息 : " + erro);
			}
			return registerRet;
		}
	}

}

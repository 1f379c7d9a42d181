/*
 * Shows the signed-in user's name, lets the user switch automatic sign-in on or off, and opens the
 * password change screen. The switch writes straight to the private preferences named after this
 * class, which AcLogin reads on a later start. The static context lets the password screen close
 * this one once the password has changed.
 */
package net.sy110.vcloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * 账号管理: the signed-in user, the auto sign-in switch and the way to change the password.
 */
public class AcAccountManage extends Activity implements View.OnClickListener {

	/**
	 * The running instance; AcChangPassword finishes it after a password change.
	 */
	public static Context context;

	AppMain appMain;
	private TextView tvUser;
	private ToggleButton tbAuto;
	/**
	 * Named after this class; AcLogin reads the int "auto" (1 = sign in automatically) from it.
	 */
	private SharedPreferences mSP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.ac_account_manage);
		appMain = (AppMain) getApplication();
		mSP = getSharedPreferences(AcAccountManage.class.getSimpleName(), Context.MODE_PRIVATE);

		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.rl_change_password).setOnClickListener(this);
		tvUser = (TextView) findViewById(R.id.tv_account_user);
		tbAuto = (ToggleButton) findViewById(R.id.tb_auto_login);

		// The user info may be absent, and then the name view keeps the text from its layout.
		if (appMain.getUserInfo() != null) {
			tvUser.setText(appMain.getUserInfo().getUserName());
		}
		// The saved state is shown before the listener is attached, so it is not written back.
		tbAuto.setChecked(mSP.getInt("auto", 0) == 1);
		tbAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = mSP.edit();
				editor.putInt("auto", isChecked ? 1 : 0);
				// commit() writes the change synchronously before returning, and each toggle
				// overwrites "auto" with 1 or 0.
				editor.commit();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.rl_change_password:
			// Not started for a result: the password screen finishes this one itself through the
			// static context.
			startActivity(new Intent(this, AcChangPassword.class));
			break;
		default:
			break;
		}
	}
}

/*
 * Changes the logged-in user's password. Save checks that the old password matches
 * StreamData.Password, that the new one is not blank, and that the confirmation matches. It then
 * calls ModifyUserPwd on a worker thread and reports the result through handler. On success the
 * handler stores the new password, opens the login screen flagged as coming from logout, stops
 * PushService and finishes the open screens, so the user must sign in again.
 */
package net.sy110.vcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.Player.Core.PlayerClient;

import net.sy110.vcloud.entity.Show;
import net.sy110.vcloud.ui.component.ShowProgress;
import net.sy110.vcloud.utils.StreamData;

public class AcChangPassword extends Activity implements View.OnClickListener, View.OnFocusChangeListener
{
	private Button btnBack;
	private Button btnEdit;
	
	private EditText oldPass;
	private EditText newPass;
	private EditText againPass;
	
	AppMain appMain; 
	
	ShowProgress showProgress;
	
	public static final int SAVE_OK = 2;
	public static final int SAVE_ERROE = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		appMain = (AppMain) getApplicationContext();
		setContentView(R.layout.ac_change_password);
		btnBack = (Button) findViewById(R.id.back_btn);
		oldPass = (EditText) findViewById(R.id.old_password);
		newPass = (EditText) findViewById(R.id.new_password);
		againPass = (EditText) findViewById(R.id.again_password);
		
		btnBack.setOnClickListener(this);
		oldPass.setOnFocusChangeListener(this);
		newPass.setOnFocusChangeListener(this);
		againPass.setOnFocusChangeListener(this);
		btnEdit = (Button) findViewById(R.id.btnSave);
		btnEdit.setOnClickListener(this);
		showProgress = new ShowProgress(AcChangPassword.this);
		showProgress.setMessage(R.string.modify_pass);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back_btn:
				finish();
				break;
			case R.id.btnSave:
				// The exact text is compared with no trimming, so a trailing space makes it fail.
				if (oldPass.getText().toString().equals(StreamData.Password))
				{
					if (!TextUtils.isEmpty(newPass.getText().toString()))
					{
						// This second check rejects a password made only of spaces. "   " passes
						// the empty check above but fails here, and both cases show
						// password_error.
						if (!TextUtils.isEmpty(newPass.getText().toString().trim()))
						{
							if (newPass.getText().toString().equals(againPass.getText().toString()))
							{
								showProgress.show();
								new Thread() {
									public void run() {
										PlayerClient playerclient = appMain.getPlayerclient();
										// The old password sent is the stored one, not the field
										// text; the two are equal at this point. The confirmation
										// field equals the new one, since the check above passed.
										int response = playerclient.ModifyUserPwd(StreamData.UserName,
												StreamData.Password,
												againPass.getText().toString());
										// Any positive return counts as success; zero or negative
										// goes to SAVE_ERROE.
										if (response > 0) {
											handler.sendEmptyMessage(SAVE_OK);
										}else{
											handler.sendEmptyMessage(SAVE_ERROE);
										}
									};
								}.start();
								
							}
							else
							{
								Toast.makeText(this, getResources().getString(R.string.different_password), Toast.LENGTH_SHORT).show();
							}
						}
						else
						{
							Show.toast(this,R.string.password_error);
						}
					}
					else
					{
						Show.toast(this,R.string.password_error);
					}
				}
				else
				{
					Toast.makeText(this, getResources().getString(R.string.password_error), Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
	}
	/**
	 * Dismisses the progress for every message, and treats any code other than SAVE_ERROE as
	 * success.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			showProgress.dismiss();
			if (msg.what == SAVE_ERROE) {
				Toast.makeText(AcChangPassword.this, 
						AcChangPassword.this.getResources().getString(R.string.server_fail),Toast.LENGTH_SHORT).show();				
			}else {
				Toast.makeText(AcChangPassword.this, 
						AcChangPassword.this.getResources().getString(R.string.modify_success),Toast.LENGTH_SHORT).show();
				appMain = (AppMain)getApplicationContext();
				// When no user info is held, the success toast still appears but no logout happens
				// and this screen stays open.
				if(appMain.getUserInfo()!=null)
				{
					appMain.getUserInfo().setPassword(againPass.getText().toString());
					startActivity(new Intent(AcChangPassword.this, AcLogin.class)
							.putExtra("isFromLogout", true));
					stopService(new Intent(AcChangPassword.this,PushService.class));
					finish();
					// Only when AcMain.mContext is non-null are the activities held in
					// AcAccountManage.context and AcMain.mContext also finished.
					if (AcMain.mContext!=null) {
						((Activity)AcAccountManage.context).finish();
						((Activity)AcMain.mContext).finish();
					}
				}
			} 
		};
	};
}

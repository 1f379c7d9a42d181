/*
 * Requests a password-reset email for the account typed in the field, which is prefilled from the
 * "user" intent extra. A worker thread calls SendResetPasswordEmailEx with the server host and
 * port, the phone's IMSI and a language name. It posts 1 on success and 2 otherwise. The handler
 * then either confirms and closes the screen or shows a connection-failure toast.
 */
package net.sy110.vcloud;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.Player.Core.PlayerClient;

import net.sy110.vcloud.entity.Show;
import net.sy110.vcloud.ui.component.ShowProgress;
import net.sy110.vcloud.utils.StreamData;
import net.sy110.vcloud.utils.Utility;

public class AcForgetPassword extends Activity implements View.OnClickListener{
	private AppMain appMain;
	private PlayerClient playerclient;
	private ShowProgress pd;
	EditText etUser;
	String retUser;
	String user;
	/**
	 * Only what == 1 is success; any other code shows connectserverfail and keeps the screen open.
	 */
	public Handler handler= new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			if(msg.what==1){
				Show.toast(AcForgetPassword.this, R.string.commited);
				finish();
			}else{
				Show.toast(AcForgetPassword.this, R.string.connectserverfail);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_forget_password);
		user = getIntent().getStringExtra("user");
		etUser = (EditText) findViewById(R.id.et_user);
		etUser.setText(""+user);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.btn_find_pass).setOnClickListener(this);
		appMain = (AppMain) getApplicationContext();
		pd = new ShowProgress(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back_btn:
				finish();
				break;
			case R.id.btn_find_pass:
				final String inputEmail = etUser.getText().toString();
				// An empty field stops here, before any progress or thread starts.
				if(TextUtils.isEmpty(inputEmail)){
					Show.toast(this, R.string.input_not_empty);
					break;
				}
				pd.setMessage(R.string.find_pass_btn);
				pd.show();
				new Thread(){
					public void run() {
						playerclient = appMain.getPlayerclient();
						if(null != playerclient){
							// ServerAddress must hold "host:port" with a numeric port. For
							// "srv:9000" the host is "srv" and the port is 9000.
							String [] temp = StreamData.ServerAddress.split(":");
							String address = temp[0];
							int port = Integer.parseInt(temp[1]);
							String language = "";
							// The language name is "SimpChinese" when Utility.isZh is true and
							// "English" otherwise.
							if(Utility.isZh(AcForgetPassword.this)){
								language = "SimpChinese";
								
							}else{
								language = "English";
							}
							String imsi = StreamData.imsi;
							int ret = playerclient.SendResetPasswordEmailEx(address, port, inputEmail, imsi, language);
							// A return of 0 means success here, unlike ModifyUserPwd, which
							// succeeds on a positive value.
							if(0 == ret){
								handler.sendEmptyMessage(1);
								
							}else{
								handler.sendEmptyMessage(2);
							}
							
						}else{
							// A missing client is reported the same way as a server failure.
							handler.sendEmptyMessage(2);
						}
					};
				}.start();
				break;
		}
	}
	
}

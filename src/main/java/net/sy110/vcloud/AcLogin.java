/*
 * Runs the sign-in screen: it loads the saved server address and credentials into shared
 * StreamData fields, lets the user edit them, and signs in to a PlayerClient on a background
 * thread. LoginServer validates input and network, then LoginThread reuses or rebuilds the
 * application-wide client and reports the outcome to Uihandler as a message code. Uihandler runs
 * on the UI thread and starts the push service, opens the device list, or shows the error text.
 * After a successful sign-in, SaveLoginInfotoXml stores the auto-login flag in preferences and
 * rewrites the config file via writeToXML. initeDate must run before any login or save, because it
 * sets the config file paths those steps use.
 */
package net.sy110.vcloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TLoginParam;
import com.Player.Source.TNewVerInfo;

import java.io.File;
import java.io.RandomAccessFile;

import net.sy110.vcloud.entity.Config;
import net.sy110.vcloud.entity.ConfigXml;
import net.sy110.vcloud.entity.LoginStateCode;
import net.sy110.vcloud.entity.Show;
import net.sy110.vcloud.entity.UserInfo;
import net.sy110.vcloud.ui.component.ShowProgress;
import net.sy110.vcloud.utils.ApplicationUtils;
import net.sy110.vcloud.utils.CommonData;
import net.sy110.vcloud.utils.ReadRecord;
import net.sy110.vcloud.utils.StreamData;
import net.sy110.vcloud.utils.Utility;
import net.sy110.vcloud.utils.Utils;

public class AcLogin extends Activity implements View.OnClickListener {
	public EditText editUser;// 用户名控件
	public EditText editPassword;// 密码控件
	public CheckBox cbRemeber;// 是否记住密码
	public TextView textRegister;// 注册
	public TextView textForget;// 忘记密码
	ImageView loginDomo;
	
	protected Dialog dialog;

	private AppMain appMain;
	/**
	 * Filled from StreamData in initeDate with the last saved user name and password, so the form
	 * opens prefilled.
	 */
	private String mUserID;
	private String mPassword;
	protected String imsi;// 手机 imsi
	private ShowProgress progressDialog;// 自己封装的自定义Dialog
	private final static String LOGININFO = "loginInfo";
	/**
	 * Local-mode sign-in sends these fixed credentials instead of the form fields.
	 */
	private final static String LOCALUSER = "nologinuser";
	private final static String LOCALPASSWORD = "nologinuser";
	protected static final int UPDATA = 0;
	/**
	 * Message code that makes Uihandler start PushService; it is sent before OK on a successful
	 * login.
	 */
	protected static final int PUSHSERVICE_ISRUN=1; 

	private PopupWindow pw;                                             
	private View server_btn;
	private Button viewCancel;                                                                      
	private Button viewSure;
	private EditText txtAddress;

	TNewVerInfo verinfo = new TNewVerInfo();

 

	// 接收到服务器返回的消息，主要是登录结果
	@SuppressLint("HandlerLeak")
	private Handler Uihandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every message closes the progress dialog first. LoginServer creates the dialog
			// before it starts the thread, so it is never null here.
			progressDialog.dismiss();
			if (msg.what == PUSHSERVICE_ISRUN) {
				Intent it = new Intent(AcLogin.this, PushService.class);
				startService(it);
			} else if (msg.what == OK) {
				StreamData.UserName = editUser.getText().toString();
				StreamData.Password = editPassword.getText().toString();
				Intent intent = new Intent(AcLogin.this, AcLiveListNew.class);
				startActivity(intent);
				finish();
			} else {
				// Any code other than the two known ones is a login error code from
				// GetLastErrorEx, turned into readable text.
				String des = LoginStateCode.GetDes(msg.what, AcLogin.this);
				System.out.println("登陆失败:" + des);
				Show.toast(AcLogin.this, des);
				PlayerClient playerclient = appMain.getPlayerclient();
				// The failed client is released here on the UI thread; LoginThread has already
				// stored it in appMain.
				playerclient.RealseClient();
			}
		}
	};
	/**
	 * Success code kept apart from the positive PUSHSERVICE_ISRUN value and from the error codes
	 * passed to the same handler.
	 */
	protected static final int OK = -555;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_login);
		appMain = (AppMain) getApplicationContext();

		editUser = (EditText) findViewById(R.id.et_user);
		editPassword = (EditText) findViewById(R.id.et_password);
		textRegister = (TextView) findViewById(R.id.txt_register);
		textForget = (TextView) findViewById(R.id.txt_forget);
		loginDomo = (ImageView) findViewById(R.id.login_demo);

		String registerText = getString(R.string.register);
		String forgetText = getString(R.string.forget_pass);
		textRegister.setText(Html.fromHtml("<u>" + registerText + "</u>"));
		textForget.setText(Html.fromHtml("<u>" + forgetText + "</u>"));
		cbRemeber = (CheckBox) findViewById(R.id.ck_login_remenber);
		textRegister.setOnClickListener(this);
		textForget.setOnClickListener(this);
		loginDomo.setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);

		findViewById(R.id.clear_btn).setOnClickListener(this);

		//写日志按钮
		findViewById(R.id.log_btn).setOnClickListener(this);
		
		// 设置服务器
		server_btn = findViewById(R.id.server_btn);
		server_btn.setOnClickListener(this);

		// 初始化窗口服务器地址
		View view = LayoutInflater.from(this).inflate(R.layout.popup,
				null);

		view.setBackgroundResource(R.drawable.popup_bg);

		viewSure = (Button) view.findViewById(R.id.button1_sure);
		viewCancel = (Button) view.findViewById(R.id.button2_cancel);

		txtAddress = (EditText) view.findViewById(R.id.server_id);

		viewSure.setOnClickListener(this);
		viewCancel.setOnClickListener(this);

		pw = new PopupWindow(view, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// The BitmapDrawable set two lines below replaces this background. A popup that is
		// focusable, touchable outside and has a non-null background is closed by a tap outside
		// it.
		pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_bg));
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setOutsideTouchable(true);
		// Must run before the address field is filled, because it loads StreamData.ServerAddress
		// from the config file.
		initeDate();
		// Shows only the host part. For example, "host:port" displays as "host", and the sure
		// button adds the port back.
		txtAddress.setText(StreamData.ServerAddress.split(":")[0]);
		Utility.isDayOrMonthFirstStart(AcLogin.this);
	}

	void initeDate() {
		StreamData.CustomName = getString(R.string.custom_name);
		// All three paths live in the app's private data directory and are named after the
		// package.
		StreamData.ConfigXmlname = "//data//data//" + this.getPackageName()
				+ "//" + StreamData.ConfigXmlname_1;
		StreamData.NodelistXmlname = "//data//data//" + this.getPackageName()
				+ "//" + StreamData.NodelistXmlname_1;
		
		StreamData.lastTimeXmlname = "//data//data//" + this.getPackageName()
				+ "//" + StreamData.lastTimeXmlname_1;

		StreamData.lastTimes = ReadRecord.readLastTimes(StreamData.lastTimeXmlname);
		Log.d("time", "StreamData.lastTimes size:" + StreamData.lastTimes.size());

		ConfigXml tmpXml = new ConfigXml();
		try {
			File file = new File(StreamData.ConfigXmlname);
			// With no config file, or if parsing throws, StreamData keeps its earlier values and
			// the form uses those.
			if (file.exists()) {
				String xml = tmpXml.getXml(StreamData.ConfigXmlname);
				tmpXml.parseXml(xml);
				
				Log.d("tmpXml.username", tmpXml.username);
				StreamData.ServerAddress = tmpXml.server;
				StreamData.UserName = tmpXml.username;
				StreamData.Password = tmpXml.password;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mUserID = StreamData.UserName;
		mPassword = StreamData.Password;
		editUser.setText(mUserID);

		CharSequence etusere = editUser.getText();
		// Moves the cursor to the end of the prefilled user name.
		if (etusere instanceof Spannable) {
			Spannable spanText = (Spannable) etusere;
			Selection.setSelection(spanText, etusere.length());
		}

		boolean isShowPW = getIntent().getBooleanExtra("ListBackisPW", false);
		// The password is prefilled only when the box is ticked or the caller passed
		// ListBackisPW=true.
		if (cbRemeber.isChecked() || isShowPW) {
			editPassword.setText(mPassword);
		}

		imsi = Utils.getImsi(this);

		StreamData.imsi = imsi;

		try {
			String versionName = Utils.getVersionName(this);
			StreamData.Version = versionName;
			Log.i(LOGININFO, "versionName:" + versionName + ",imsi:" + imsi);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// When the local_mode resource is "true", login starts at once with the fixed local
		// credentials and no progress dialog is shown.
		if("true".equals(getString(R.string.local_mode))){
			LoginServer(true);
		} else if(!this.getIntent().getBooleanExtra("isFromLogout", false)){
			SharedPreferences mSP = getSharedPreferences(AcAccountManage.class.getSimpleName(), Context.MODE_PRIVATE);
			int isAuto = mSP.getInt("auto", 0);
			if(isAuto==1){
				cbRemeber.setChecked(true);
				editPassword.setText(mPassword);
				LoginServer(false);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {	
		case R.id.server_btn: // 服务器地址
			if (pw.isShowing()) {
				pw.dismiss();
			} else {
				pw.showAsDropDown(server_btn);
			}
			break;
		case R.id.log_btn: // 写日志按钮
			try{
				// If the log thread has already been started, Thread.start throws
				// IllegalThreadStateException; the empty catch makes a repeat tap do nothing.
				appMain.getWriteLogThread().start();
			}catch(Exception e){
				
			}
			break;
		case R.id.clear_btn:
			editUser.setText("");
			break;
		case R.id.btn_login:
			LoginServer(false);
			break;
		case R.id.txt_register:
			Intent intentregister = new Intent().setClass(AcLogin.this, AcRegister.class);
			startActivity(intentregister);
			break;
		case R.id.txt_forget:
			String user = editUser.getText().toString();
			Intent intentforget = new Intent().setClass(AcLogin.this, AcForgetPassword.class).putExtra("user", user);
			startActivity(intentforget);
			break;
		case R.id.login_demo:
			Intent intent=new Intent(this,AcTest.class);
			startActivity(intent);
			break;
		case R.id.button1_sure:
			String address = txtAddress.getText().toString().trim();
			if(!address.isEmpty()){
				pw.dismiss();
				// Keeps StreamData.ServerAddress always in "host:port" form, which LoginServer
				// needs. For example, "host" is stored as "host:" followed by StreamData.Port.
				if(!address.contains(":")) {
					address += ":" + StreamData.Port;
				}
				
				StreamData.ServerAddress = address;
				StreamData.isRemenber = cbRemeber.isChecked();
				
				Log.d("BUG", "ServerAddress: " + StreamData.ServerAddress);
				// Only the server address and remember flag change here; the user name and
				// password written are the ones already in StreamData.
				writeToXML();
				break;
			} else {
				Show.toast(this, getString(R.string.input_not_empty));
			}
			break;
		case R.id.button2_cancel:
			pw.dismiss();
			break;
		default:
			break;
		}
	}

	
	/**
	 * 登录服务器 
	 */
	public void LoginServer(boolean isLoginLocal) {
		// Local mode skips the empty-field checks, but both modes still need a network connection.
		if (this.CheckInput(isLoginLocal)) {
			if(!ApplicationUtils.netState(this)){
				Show.toast(this, R.string.net_error);
	    		return;
	    	}
			if(progressDialog==null){
				progressDialog = new ShowProgress(this);
				progressDialog.setMessage(R.string.loging);
				progressDialog.setCanceledOnTouchOutside(false);
			}
			if(!isLoginLocal){
				progressDialog.show();
			}
			// ServerAddress must contain ":" followed by a number. Otherwise temp[1] throws
			// ArrayIndexOutOfBoundsException, or parseInt throws NumberFormatException.
			String[] temp = StreamData.ServerAddress.split(":");
			String address = temp[0];
			int port = Integer.parseInt(temp[1]);
			
			String userName = null;
			if (isLoginLocal) {
				userName = LOCALUSER;
			} else {
				userName = editUser.getText().toString();
			}
			
			String password = null;
			if (isLoginLocal) {
				password = LOCALPASSWORD;
			} else {
				password = editPassword.getText().toString();
			}

			LoginThread(address, port, userName, password, isLoginLocal);

		}
	}

	/**
	 * The client is set up and LoginEx is called off the UI thread. Every result goes back through
	 * Uihandler, because the UI may only change on the main thread.
	 */
	void LoginThread(final String address, final int port, final String userName, final String password, final boolean isLoginLocal) {
		new Thread() {
			@Override
			public void run() {
				TLoginParam tmpLoginParam = Utility.initeLogin(AcLogin.this);
				String sDevVendorFlag = "def";
				// Only these two custom names switch the vendor flag sent to the client; every
				// other name keeps "def".
				if ("cawdview_custom".equals(StreamData.CustomName) || "qmeye_custom".equals(StreamData.CustomName)) {
					sDevVendorFlag ="qianming";
				}
				
				PlayerClient playerclient = appMain
						.getPlayerclient();
				if (playerclient != null) {
					if (playerclient.IsLogin()) {
						if (appMain.getUserInfo() != null) {
							// A client that is already signed in is kept only if address, user
							// name, password and local mode all match the stored UserInfo. In that
							// case the new login is skipped and success is reported at once.
							if (address.equals(appMain.getUserInfo()
									.getAddress())
									&& userName.equals(appMain.getUserInfo()
											.getUserName())
									&& password.equals(appMain.getUserInfo()
											.getPassword()) 
									&&isLoginLocal==appMain.getUserInfo().isLocalMode()) {
								SaveLoginInfotoXml();
								Uihandler.sendEmptyMessage(OK);
								return;
							} else {
								// Any other sign-in state is first torn down: the push service is
								// stopped and the old client released before a fresh one is built.
								stopService(new Intent(AcLogin.this,
										PushService.class));
								Log.d("islogin", "logout");
								playerclient.RealseClient();
								playerclient = new PlayerClient();
								playerclient.InitParam(address, port, userName,
										password, imsi, tmpLoginParam);

								// Save mode is 1 for local login and 0 for server login.
								// SetSaveDirName points the client at the node-list file under the
								// app directory.
								playerclient.SetSaveMode(isLoginLocal ? 1 : 0);
								
								Log.e("initplayclient", "userName:"+userName+",address:"+address+"登录模式："+(isLoginLocal?"本地":"服务器"));
								playerclient.SetVendorClientFlag(sDevVendorFlag, StreamData.CustomName);
								playerclient.SetSaveDirName(StreamData.NodelistXmlname);
							}
						} else {
							stopService(new Intent(AcLogin.this,
									PushService.class));
							playerclient.RealseClient();
							playerclient = new PlayerClient();
							playerclient.InitParam(address, port, userName,
									password, imsi, tmpLoginParam);

							playerclient.SetSaveMode(isLoginLocal ? 1 : 0);
							playerclient.SetVendorClientFlag(sDevVendorFlag, StreamData.CustomName);
							Log.e("initplayclient", "userName:"+userName+",address:"+address+"登录模式："+(isLoginLocal?"本地":"服务器"));
							playerclient.SetSaveDirName(StreamData.NodelistXmlname);
						}
					} else {
						stopService(new Intent(AcLogin.this, PushService.class));
						playerclient.RealseClient();
						playerclient = new PlayerClient();
						playerclient.InitParam(address, port, userName,
								password, imsi, tmpLoginParam);

						playerclient.SetSaveMode(isLoginLocal ? 1 : 0);
						playerclient.SetVendorClientFlag(sDevVendorFlag, StreamData.CustomName);
						Log.e("initplayclient", "userName:"+userName+",address:"+address+"登录模式："+(isLoginLocal?"本地":"服务器"));
						playerclient.SetSaveDirName(StreamData.NodelistXmlname);
					}
				} else {
					playerclient = new PlayerClient();
					playerclient.InitParam(address, port, userName, password,
							imsi, tmpLoginParam);

					playerclient.SetSaveMode(isLoginLocal ? 1 : 0);
					playerclient.SetVendorClientFlag(sDevVendorFlag, StreamData.CustomName);
					Log.e("initplayclient", "userName:"+userName+",address:"+address+"登录模式："+(isLoginLocal?"本地":"服务器"));
					
					playerclient.SetSaveDirName(StreamData.NodelistXmlname);
				}

				int result = playerclient.LoginEx();

				// LoginEx returns a positive value on success; zero or less means failure, and the
				// cause is read from GetLastErrorEx.
				if (result > 0) {
					UserInfo userInfo = new UserInfo(address, userName,
							password, imsi, port, isLoginLocal);
					// UserInfo is stored before the client so that the next LoginThread can
					// compare against it.
					appMain.setUserInfo(userInfo);

					Uihandler.sendEmptyMessage(PUSHSERVICE_ISRUN);

					// Fills the app's node list from the server, then prepares the per-user
					// directory keyed by address and user name.
					CommonData.GetDataFromServer(playerclient,
							appMain.getNodeList());

					Config.InitUserDir(userInfo.getAddress(),
							userInfo.getUserName(), "");

					appMain.setPlayerclient(playerclient);
					// Only credentials that signed in are saved.
					SaveLoginInfotoXml();
					Uihandler.sendEmptyMessage(OK);
					

				} else {
					// Kept so the next sign-in releases it like any other client.
					appMain.setPlayerclient(playerclient);
					Uihandler.sendEmptyMessage(playerclient
							.GetLastErrorEx());
				}
				

			};
		}.start();

	}

	/**
	 * 检测用户名和密码是否为空
	 * 
	 * @return 长度不为空返回true ，有为空返回false
	 */
	public boolean CheckInput(boolean isLoginLocal) {
		// Only server login needs both fields filled; the first empty one shows its own message
		// and stops the check.
		if (!isLoginLocal) {
			if (TextUtils.isEmpty(editUser.getText().toString())) {
				Show.toast(this, R.string.enter_user_name);
				return false;
			} 
			
			if (TextUtils.isEmpty(editPassword.getText().toString())) {
				Show.toast(this, R.string.enter_password);
				return false;
				
			} 
		}
		return true;
	}

	// 把登录信息保存到配置文件中
	private void SaveLoginInfotoXml() {
		// Copies the form values into StreamData, so writeToXML saves what the user typed.
		StreamData.UserName = editUser.getText().toString();
		StreamData.Password = editPassword.getText().toString();
		StreamData.isRemenber = cbRemeber.isChecked();
		
        SharedPreferences mSP=getSharedPreferences(AcAccountManage.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = mSP.edit();
        // Saves 1 when "remember" is ticked. initeDate reads this value to decide on auto-login at
        // the next start.
        spEditor.putInt("auto", cbRemeber.isChecked() ? 1 : 0);
        spEditor.commit();

		writeToXML();
	}

	public static void writeToXML() {
		// Builds a single Item element. Text values pass through xmlAttr, while remember is
		// written as a plain "true" or "false".
		String xmlStr = "<root>\n" + "<Item server=\""
				+ xmlAttr(StreamData.ServerAddress) + "\" " + "username="
				+ "\"" + xmlAttr(StreamData.UserName) + "\" " + "password="
				+ "\"" + xmlAttr(StreamData.Password) + "\" " + "imsi="
				+ "\"" + xmlAttr(StreamData.imsi) + "\" " + "remember="
				+ "\"" + StreamData.isRemenber + "\"/>" + "\n" + "</root>";

		try {
			File file = new File(StreamData.ConfigXmlname);
			// The old file is deleted first because opening it with RandomAccessFile in "rw" mode
			// does not truncate. A shorter new text would otherwise leave old bytes at the end.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			RandomAccessFile randomFile = new RandomAccessFile(file, "rw");
			try {
				// getBytes uses the platform default charset, so the bytes read back must be
				// decoded the same way. Write errors are only printed, and the old file may
				// already be gone by then.
				randomFile.write(xmlStr.getBytes(), 0, xmlStr.getBytes().length);
			} finally {
				randomFile.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String xmlAttr(String value) {
		// String.valueOf turns a null field into the text "null". htmlEncode escapes quotes, angle
		// brackets and ampersands, so a value cannot break out of its attribute.
		return TextUtils.htmlEncode(String.valueOf(value));
	}
}

/*
 * Hosts the "more" menu, whose rows each open another screen and whose logout button tears down
 * the session. InitView wires every row, the menu button and the logout button to this activity's
 * onClick, which picks the action by view id. Logout does its blocking work on a background
 * thread, then uses the handler to return to the UI thread, dismiss the progress dialog and move
 * to the login screen.
 */
package net.sy110.vcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.Player.Core.PlayerClient;

import net.sy110.vcloud.ui.component.ShowProgress;

/**
 * 更多界面,进入更多设置的界面
 */
public class AcMoreNew extends Activity implements View.OnClickListener {
	/**
	 * Created on the thread that constructs the activity, so runnables posted from the logout
	 * thread run on the UI thread.
	 */
	public Handler handler = new Handler();
	public AppMain appMain;
	private Activity con;
	private Button btnLogout;
	private Button menu_btn;
	/**
	 * Progress dialog shown while logout runs; a new one is made on each logout click.
	 */
	private ShowProgress sp;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_more);
		con = this;
		appMain = (AppMain) con.getApplicationContext();
		InitView();
	}

	private void InitView() {
		menu_btn = (Button) findViewById(R.id.menu_btn);
		btnLogout = (Button) findViewById(R.id.more_logout);
		
		//图片列表
		findViewById(R.id.rl_image).setOnClickListener(this);
		//测试
		findViewById(R.id.rl_test).setOnClickListener(this);
		//流量统计
		findViewById(R.id.rl_data_count).setOnClickListener(this);
		//设置本地
		findViewById(R.id.rl_settings).setOnClickListener(this);
		//账号管理
		findViewById(R.id.rl_account).setOnClickListener(this);
		//检测更新
		findViewById(R.id.rl_update).setOnClickListener(this);
		//摄像头配网
		findViewById(R.id.rl_wifi_settings).setOnClickListener(this);
		//帮助于关于 
		findViewById(R.id.rl_help_about).setOnClickListener(this);
		//关于 
		findViewById(R.id.rl_about).setOnClickListener(this);
		// The logout button is hidden only when user info exists and reports local mode; with no
		// user info it stays visible.
		if (appMain.getUserInfo() != null) {
			if (appMain.getUserInfo().isLocalMode()) {
				btnLogout.setVisibility(View.GONE);
			}
		}

		menu_btn.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Back is consumed (returns true) and closes this screen; every other key goes to the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_btn:
			finish();
			break;
		case R.id.rl_image:
			startActivity(new Intent(con, AcImageList.class));
			break;
		case R.id.rl_account:
			startActivity(new Intent(con, AcAccountManage.class));
			break;
		case R.id.rl_settings:
			startActivity(new Intent(con, AcNativeSetting.class));
			break;
		case R.id.rl_update:
			startActivity(new Intent(con, AcCheckUpdate.class));
			break;
		case R.id.rl_wifi_settings:
			startActivity(new Intent(con, AcWifiTool.class));
			
			break;
		case R.id.rl_data_count:
			startActivity(new Intent(con, AcStatistics.class));
			break;
		case R.id.rl_test:
			startActivity(new Intent(con, AcTest.class));
			break;
		case R.id.rl_about:
			startActivity(new Intent(con, AcHelp.class));
			break;
		case R.id.rl_help_about:
			startActivity(new Intent(con, AcHelpAbout.class));
			break;
		case R.id.more_logout:
			sp=new ShowProgress(con);
			sp.setMessage(R.string.ac_loginout);
			sp.show();
			// Stopping the push service, clearing the node list and releasing the player client
			// run off the UI thread; the UI changes that follow must wait until these finish,
			// which is why they are posted back through the handler.
			new Thread() {
				public void run() {
					// 结束推送服务
					con.stopService(new Intent(con, PushService.class));
					// 结束登录
					PlayerClient playCilent = appMain.getPlayerclient();
					appMain.getNodeList().clear();
					playCilent.RealseClient();
					handler.post(new Runnable() {
						@Override
						public void run() {
							sp.dismiss();
							// 设置页跳转
							Intent intent = new Intent("android.intent.finish");
							sendBroadcast(intent);
							startActivity(new Intent(con, AcLogin.class).putExtra("isFromLogout", true));
							con.finish();
						}
					});
				};
			}.start();

			break;
		default:
			break;
		}
	}

}

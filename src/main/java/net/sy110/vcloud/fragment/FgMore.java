/*
 * A settings-style "more" screen whose rows each open a separate activity. Its menu button
 * switches AcMain to fragment 1, and its logout button ends the session and returns to the login
 * screen. The logout button is hidden when the stored user info is in local mode. The view is
 * inflated once and reused across creations.
 */
package net.sy110.vcloud.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.Player.Core.PlayerClient;
import com.slidingmenu.lib.SlidingMenu;

import net.sy110.vcloud.AcAccountManage;
import net.sy110.vcloud.AcCheckUpdate;
import net.sy110.vcloud.AcHelp;
import net.sy110.vcloud.AcHelpAbout;
import net.sy110.vcloud.AcImageList;
import net.sy110.vcloud.AcLogin;
import net.sy110.vcloud.AcMain;
import net.sy110.vcloud.AcNativeSetting;
import net.sy110.vcloud.AcStatistics;
import net.sy110.vcloud.AcTest;
import net.sy110.vcloud.AcWifiTool;
import net.sy110.vcloud.AppMain;
import net.sy110.vcloud.PushService;
import net.sy110.vcloud.R;
import net.sy110.vcloud.ui.component.ShowProgress;

public class FgMore extends Fragment implements View.OnClickListener {

	public AppMain appMain;
	
	private Button btnLogout, btnMenu;
	private View view;
	private Activity con;
	private SlidingMenu sm;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity and application are taken before super.onCreate. initeView reads appMain,
		// so this must run before onCreateView, which the fragment lifecycle order ensures.
		con = getActivity();
		appMain = (AppMain) con.getApplicationContext();
		super.onCreate(savedInstanceState);
		Log.i("slide", "JobFragment--onCreate");

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and kept. It is detached from any earlier parent before being
		// returned, because a view can belong to only one container.
		if (view == null) {
			initeView(inflater, container);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
			Log.i("slide", "JobFragment-removeView");
		}
		return view;
	}

	private void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fragment_more, container, false);
		btnLogout = (Button) view.findViewById(R.id.more_logout);
		btnMenu = (Button) view.findViewById(R.id.menu_btn);
		
		view.findViewById(R.id.rl_image).setOnClickListener(this);
		view.findViewById(R.id.rl_test).setOnClickListener(this);
		view.findViewById(R.id.rl_data_count).setOnClickListener(this);
		view.findViewById(R.id.rl_settings).setOnClickListener(this);
		view.findViewById(R.id.rl_account).setOnClickListener(this);
		view.findViewById(R.id.rl_update).setOnClickListener(this);
		view.findViewById(R.id.rl_wifi_settings).setOnClickListener(this);
		view.findViewById(R.id.rl_help_about).setOnClickListener(this);
		view.findViewById(R.id.rl_about).setOnClickListener(this);

		btnMenu.setOnClickListener(this);
		// In local mode the logout button is hidden. When no user info is set, the button stays
		// visible.
		if (appMain.getUserInfo() != null && appMain.getUserInfo().isLocalMode()) {
			btnLogout.setVisibility(View.GONE);
		}

		btnLogout.setOnClickListener(this);
	}

	public SlidingMenu getSm() {
		return sm;
	}

	   public void setSm(SlidingMenu sm) {
			this.sm = sm;
		}
	@Override
	public void onPause() {
		super.onPause();
		Log.i("slide", "JobFragment--onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("slide", "JobFragment--onStop");
	}

	/**
	 * Logout progress dialog, kept in a field so the runnable posted back from the worker thread
	 * can dismiss it.
	 */
	ShowProgress sp;

	Handler handler = new Handler();

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.menu_btn:
			((AcMain) con).fragmentTransaction(1);
			break;
		case R.id.rl_image:
			// Each row starts its activity through the fragment's own startActivity, with no
			// extras and no result expected.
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
			sp = new ShowProgress(con);
			sp.setMessage(R.string.ac_loginout);
			sp.show();

			// Logout work runs on a worker thread: stop push, clear the cached nodes, log out,
			// then release the client. The dialog, the login screen (flagged isFromLogout) and
			// finish() are posted to handler, which belongs to the thread that created the
			// fragment. The login screen is started from the activity, as this fragment may have
			// been replaced by then.
			new Thread() {
				public void run() {

					con.stopService(new Intent(con, PushService.class));
					PlayerClient playCilent = appMain.getPlayerclient();
					appMain.getNodeList().clear();
					playCilent.Logout();
					playCilent.RealseClient();
					handler.post(new Runnable() {

						@Override
						public void run() {
							sp.dismiss();
							// also closes the device list that opened this home
							con.sendBroadcast(new Intent("android.intent.finish"));
							con.startActivity(new Intent(con, AcLogin.class)
									.putExtra("isFromLogout", true));
							con.finish();
						}
					});

				}
			}.start();

			break;

		default:
			break;
		}
	}
}

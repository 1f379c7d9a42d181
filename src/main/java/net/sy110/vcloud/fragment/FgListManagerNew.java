/*
 * A fragment that shows the device tree one level at a time and lets the user move down into DVRs,
 * back up, play an online camera or log out. The position is held in currentLevel and
 * currentParent, and RefreshListView starts GetList with those values. GetList builds the rows
 * from the application's node list off the UI thread. When it finishes, it sets the title, swaps
 * in the list, resets the adapter and starts GetThumb. GetThumb matches thumbnail files on disk to
 * rows by device id and repaints as each image is added.
 */
package net.sy110.vcloud.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.slidingmenu.lib.SlidingMenu;
import com.zijunlin.Zxing.Demo.AcCode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sy110.vcloud.AcAddDir;
import net.sy110.vcloud.AcAddDirectDevice;
import net.sy110.vcloud.AcAddP2PDevice;
import net.sy110.vcloud.AcLogin;
import net.sy110.vcloud.AcMain;
import net.sy110.vcloud.AcSearchDevice;
import net.sy110.vcloud.AppMain;
import net.sy110.vcloud.PushService;
import net.sy110.vcloud.R;
import net.sy110.vcloud.adapter.DeviceManagerAdapterNew;
import net.sy110.vcloud.entity.Config;
import net.sy110.vcloud.entity.OnClickItemToAddListener;
import net.sy110.vcloud.entity.PlayNode;
import net.sy110.vcloud.entity.Show;
import net.sy110.vcloud.ui.component.ShowProgress;
import net.sy110.vcloud.utils.CommonData;
import net.sy110.vcloud.utils.Utility;

public class FgListManagerNew extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {


	private Button btnMenu, btnMore, btnAdd,btnBack;

	private TextView title_tv;

	public static final int UPDATA = 0x1111;

	private Activity con;

	private ListView listView;

	public DeviceManagerAdapterNew deviceManagerAdapter;

	public List<PlayNode> nodeList = new ArrayList<PlayNode>();

	public AppMain appMain;

	/**
	 * Depth of the level shown. It is 0 at the top, each opened DVR adds one, and the back button
	 * takes one away.
	 */
	public int currentLevel = 0;

	/**
	 * Node id whose children are listed. It is 0 at the top, and it is set to 0 when the back
	 * button finds no parent or a camera is handed off to play.
	 */
	public int currentParent;

	OnClickItemToAddListener onClickItemToAddListener;

	private AcMain acMain;

	private View view;

	public int clickPosition = 0;

	public boolean isExanble = false;
	/**
	 * Emptied each time the view is created and again when the fragment stops.
	 */
	private List<PlayNode> addToPlayNodeList = new ArrayList<PlayNode>();

	private SlidingMenu sm;

	private ShowProgress sp;


	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("slide", "liveFragment-onCreateView");
		con = getActivity();
		appMain = (AppMain) con.getApplication();
		addToPlayNodeList.clear();

		// The inflated view is kept in the field and reused, so the layout and adapter are built
		// once per fragment instance.
		if (view == null) {
			initeView(inflater, container);
		}
		// The level the user was on is shown again when the fragment comes back.
		if (nodeList != null)
			RefreshListView(currentLevel, currentParent);
		acMain = (AcMain) con;

		// In choose-to-play mode onClick treats the menu button as a back button, so its
		// background and label change to match.
		if (acMain.isChooseToPlay) {
			btnMenu.setBackgroundResource(R.drawable.back_btn);
			btnMenu.setText(R.string.back);
		} else {
			btnMenu.setBackgroundResource(R.drawable.playview_menu);
			btnMenu.setText(R.string.menu_title);
		}

		// A cached view may still be attached to the container from an earlier creation. A view
		// can have only one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	public OnClickItemToAddListener getOnClickItemToAddListener() {
		return onClickItemToAddListener;
	}

	public void setOnClickItemToAddListener(
			OnClickItemToAddListener onClickItemToAddListener) {
		this.onClickItemToAddListener = onClickItemToAddListener;
	}

	public void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fragment_list_manager, container,
				false);

		btnMenu = (Button) view.findViewById(R.id.menu_btn);
		btnAdd = (Button) view.findViewById(R.id.btn_add);
		btnMore = (Button) view.findViewById(R.id.menu_btn_more);
		btnBack = (Button) view.findViewById(R.id.backto_btn);

		title_tv = (TextView) view.findViewById(R.id.title_tv);
		btnMenu.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		btnBack.setOnClickListener(this);

		listView = (ListView) view.findViewById(R.id.lvLive);
		deviceManagerAdapter = new DeviceManagerAdapterNew(con);

		listView.setOnItemClickListener(this);
		listView.setAdapter(deviceManagerAdapter);
	}


	/**
	 * Each call starts a new GetList task. The title and rows change only when that task finishes
	 * on the UI thread, after which thumbnails load.
	 */
	public void RefreshListView(int level, int parentId) {
		Log.d("BUG", "刷新列表！！level: " + level + "parentId: " + parentId);
		new GetList(level, parentId).execute();
	}


	/**
	 * Created along with the fragment, so its posts run on that thread's looper. The exit path
	 * uses it to return from its worker thread.
	 */
	Handler exithandler = new Handler();

	@Override
	public void onPause() {
		super.onPause();
		Log.i("slide", "liveFragment--onPause");
	}

	@Override
	public void onStop() {
		addToPlayNodeList.clear();
		super.onStop();
		Log.i("slide", "liveFragment--onStop");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_btn:
			acMain = (AcMain) con;
			if (acMain.isChooseToPlay) {
				acMain.fragmentTransaction(0);
			} else {
				if (sm != null) {
					sm.showMenu();
				}
			}

			break;
		case R.id.backto_btn:
			
			// Below the top level this climbs one step. For example, at level 2 under node 57,
			// whose parent is 12, it moves to level 1 with parent 12 and relists. A parent that
			// can't be found falls back to the top, id 0.
			if(currentLevel>=1){
				currentLevel--;
				PlayNode temp = CommonData.GetParent(currentParent,appMain.getNodeList());
				if(temp == null){
					currentParent = 0;
				}else{
					currentParent = temp.node.dwNodeId;
				}
				String stemp = CommonData.GetCurrentParentName(getString(R.string.live), currentParent, appMain.getNodeList());
				title_tv.setText(stemp);
				RefreshListView(currentLevel, currentParent);
				}else{
					// At the top level, back means log out. The push service is stopped, cached
					// nodes are cleared, and the client is logged out and then released on a
					// worker thread. After that, the dialog dismissal and screen change are posted
					// to exithandler.
					sp = new ShowProgress(con);
					sp.setMessage(R.string.exit);
					sp.show();
					new Thread() {
						public void run() {
							con.stopService(new Intent(con, PushService.class));
							PlayerClient playCilent = appMain.getPlayerclient();
							appMain.getNodeList().clear();

							playCilent.Logout();
							playCilent.RealseClient();
							exithandler.post(new Runnable() {

								@Override
								public void run() {
									sp.dismiss();
									// also closes the device list that opened this home
									con.sendBroadcast(new Intent("android.intent.finish"));
									con.startActivity(new Intent(con, AcLogin.class)
											.putExtra("isFromLogout", true));
									System.out.println("\ufffd??\ufffd??");
									con.finish();
								}
							});

						}
					}.start();
				}
			
			break;
		case R.id.menu_btn_more:
			// Uses the acMain field, which onCreateView sets before the view and its buttons are
			// shown.
			acMain.fragmentTransaction(3);
			break;
		case R.id.btn_add:
			Intent it1 = new Intent(con, AcAddP2PDevice.class);
			// Started through the activity, so the result for request code 0 is delivered to the
			// activity's onActivityResult and not to this fragment.
			con.startActivityForResult(it1, 0);
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		PlayNode lastNode = nodeList.get(position);

		// A DVR opens one level deeper with itself as parent. The rows are replaced later, when
		// GetList finishes.
		if (lastNode.IsDvr()) {
				currentLevel++;
				currentParent = lastNode.node.dwNodeId;
				RefreshListView(currentLevel, currentParent);
			System.out.println("GetDevChildrenList size:" + nodeList.size());
		}
		else if (lastNode.IsDirectory()) {

		}
		else if (lastNode.isOnline()) {
			// Playback is handed off only when a listener is set and the adapter is not in
			// selection mode. Level and parent are reset to 0, so the next refresh lists the top
			// level.
			if (onClickItemToAddListener != null
					&& !deviceManagerAdapter.isShowSelecter()) {
				currentLevel = 0;
				currentParent = 0;
				onClickItemToAddListener.playItemNode(nodeList.get(position));


			}

		} else {
			Show.toast(con, R.string.camera_offline);
		}

	}

	/**
	 * The P2P, direct-device and folder options pass the folder being shown as the extra named
	 * currentParent. Local search and code scan start with no extras.
	 */
	class AddDialogListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_dialog_add_p2p:
				Intent it2 = new Intent(con, AcAddP2PDevice.class);
				it2.putExtra("currentParent", currentParent);
				con.startActivity(it2);
				break;
			case R.id.add_dialog_add_dirctor:
				Intent it1 = new Intent(con, AcAddDirectDevice.class);
				it1.putExtra("currentParent", currentParent);
				con.startActivity(it1);
				break;
			case R.id.add_dialog_add_dir:
				Intent it0 = new Intent(con, AcAddDir.class);
				it0.putExtra("currentParent", currentParent);
				con.startActivity(it0);
				break;
			case R.id.add_search_local_device:
				con.startActivity(new Intent(con, AcSearchDevice.class));
				break;
			case R.id.add_erweima:
				con.startActivity(new Intent(con, AcCode.class));
				break;
			default:
				break;
			}
		}

	}

	class GetList extends AsyncTask<String, Void, String> {
		private int level;
		private int parentId;
		/** Built off the UI thread; the fragment's nodeList takes it only in onPostExecute. */
		private List<PlayNode> nodeList;

		public GetList(int level, int parentId) {
			this.level = level;
			this.parentId = parentId;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			// The new list is kept by the task until onPostExecute, so taps index the list the
			// adapter shows.
			nodeList = CommonData.GetList(level, parentId, appMain
					.getNodeList());
			Log.d("BUG", "获取列表！！" + nodeList.toString());
			// The title uses the fragment's currentParent, not parentId. Every caller here sets
			// currentParent before refreshing, so both name the same node.
			return CommonData.GetCurrentParentName(
					getString(R.string.live), currentParent,
					appMain.getNodeList());

		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("BUG", "刷新列表！！");
			title_tv.setText(result);

			FgListManagerNew.this.nodeList = nodeList;
			// The new rows go to the adapter, which is then set on the ListView again. The
			// thumbnail map is set to null before GetThumb refills it for the new row positions.
			deviceManagerAdapter.setNodeList(nodeList, false);
			listView.setAdapter(deviceManagerAdapter);

			deviceManagerAdapter.setListMap(null);
			new GetThumb().execute();
			super.onPostExecute(result);
		}
	}

	class GetThumb extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Locks on the fragment, so two thumbnail tasks run their loops one after the other.
			// Here nodeList is the fragment's field, the one GetList has just swapped in.
			synchronized (FgListManagerNew.this) {
			String thumDir = Config.ThumbDir;
			File dir = new File(thumDir);
			File[] listFile = dir.listFiles();

			if (listFile != null && nodeList != null) {
				System.out.println("_____nodeList.size() :" + nodeList.size());
				for (int i = 0; i < nodeList.size(); i++) {
					for (int n = 0; n < listFile.length; n++) {
						String id = nodeList.get(i).getDeviceId();
						// A file matches when the part of its name before the first dash equals
						// the device id, so a file named ABC-1.jpg matches device ABC. Only the
						// first matching file is used for each node, and its image is stored under
						// that row's index.
						if (id.equals(listFile[n].getName().split("-")[0])) {
							deviceManagerAdapter
									.addBitmap(
											i,
											Utility.GetThumbImage(listFile[n]
													.toString()));
							// Each match asks onProgressUpdate to repaint the list on the UI
							// thread, so images appear one by one.
							publishProgress();
							break;
						}
					}

				}
			}

			return null;
		}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			Log.w("listFile", "listFile:");
			deviceManagerAdapter.notifyDataSetChanged();
			super.onProgressUpdate(values);
		}

	}

	

}

/*
 * Shows a drill-down list of the device tree held by the application, starting at the root and
 * moving one level deeper each time a DVR or directory row is tapped. GetList fetches the tree
 * from the server off the UI thread, cuts out the children of the current parent, and merges in
 * last-seen times. It then hands the list to the adapter and starts GetThumb, which attaches
 * thumbnail bitmaps from the thumbnail folder. The list is refetched when a REFRESH message
 * reaches the handler. That message comes from a polling thread started in onResume and stopped by
 * clearing isRefresh, or from an update broadcast. Back walks up one level at a time, and at the
 * root it closes the screen or logs out.
 */
package net.sy110.vcloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.PlayerClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sy110.vcloud.adapter.DeviceManagerAdapterNew;
import net.sy110.vcloud.entity.Config;
import net.sy110.vcloud.entity.PlayNode;
import net.sy110.vcloud.entity.Show;
import net.sy110.vcloud.ui.component.ShowProgress;
import net.sy110.vcloud.utils.CommonData;
import net.sy110.vcloud.utils.StreamData;
import net.sy110.vcloud.utils.Utility;

public class AcLiveListNew extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Rows currently shown; the tap position in onItemClick indexes this list, which GetList
	 * replaces as a whole in onPostExecute.
	 */
	public List<PlayNode> nodeList = new ArrayList<PlayNode>();
	public DeviceManagerAdapterNew deviceManagerAdapter;
	private ListView mListView;
	private Button mBack, mMore, mAdd, mMenu;
	private TextView mTitle;
	private Activity con;
	private ShowProgress sp;
	/**
	 * Node id whose children are listed; 0 stands for the root, as onCreate loads level 0 with
	 * parent 0.
	 */
	public int currentParent;
	public int currentLevel = 0;

	private UpdateReceiver upReceiver;
	public AppMain appMain;
	private boolean isRefresh = true;
	/**
	 * Created on the UI thread at construction, so runnables posted from the logout thread run on
	 * the main thread.
	 */
	private Handler exithandler = new Handler();
	
	/**
	 * Message code the handler answers by reloading the current level and parent.
	 */
	protected static final int REFRESH = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_list_manager);
		con = this;
		appMain = (AppMain) con.getApplication();

		InitView();

		// Loads the root level (level 0, parent 0) with refresh set.
		if (nodeList != null) {
			RefreshListView(currentLevel, 0, true);
		}
		
		// Any broadcast with this action makes the list reload through the handler; both receivers
		// are unregistered in onDestroy.
		upReceiver = new UpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.MY_RECEIVER"); //设置接收通知消息的广播action
		con.registerReceiver(upReceiver, filter); 

		finishAction = new FinishAction();
		IntentFilter inf = new IntentFilter("android.intent.finish");
		con.registerReceiver(finishAction, inf);
	}

	private void InitView() {
		mTitle = (TextView) findViewById(R.id.title_tv);
		mBack = (Button) findViewById(R.id.backto_btn);
		mAdd = (Button) findViewById(R.id.btn_add);
		mMore = (Button) findViewById(R.id.menu_btn_more);
		mMenu = (Button) findViewById(R.id.menu_btn);

		mListView = (ListView) findViewById(R.id.lvLive);

		deviceManagerAdapter = new DeviceManagerAdapterNew(con);
		mListView.setAdapter(deviceManagerAdapter);
	}
	
	/**
	 * Each call starts a new GetList task; the level and parent chosen here decide which slice of
	 * the shared tree ends up in nodeList.
	 */
	public void RefreshListView(int level, int parentId, boolean Refresh) {
		Log.d("BUG", "刷新列表！！level: " + level + "parentId: " + parentId);
		new GetList(level, parentId, Refresh).execute();
	}
	
	// Polls the server once a minute while refreshing is enabled
	public void refreshListData(){
		isRefresh = true;
		 new Thread(){
			 public void run() {
				try {
					while (true) {
						if (!isRefresh) {
							break;
						} else {
							// The first server check happens a full minute after the thread
							// starts, and the flag is checked again after waking because onPause
							// may have cleared it meanwhile.
							sleep(1000 * 60);
							if (isRefresh) {
								// A true result means the server data changed; only then is the
								// list redrawn on the UI thread through the handler.
								boolean isUpdata = CommonData.GetDataFromServer(appMain.getPlayerclient(),appMain.getNodeList());
								if(isUpdata){
									Log.e("live_updata", "列表刷新~~~~~~~~~~·~~~~~");
									handler.sendEmptyMessage(REFRESH);
								}
							}
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();

	}

	/**
	 * Runs on the main thread, so a reload triggered by the polling thread or a receiver starts
	 * its AsyncTask from the UI thread.
	 */
	public Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case REFRESH:
    			RefreshListView(currentLevel, currentParent, true);
            	break;
            }
        };
   };
	
	class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backto_btn:
				BtnBack();
				break;
			case R.id.menu_btn_more:
				 Intent itMore=new Intent(con,AcMoreNew.class);
				 con.startActivity(itMore);
				break; 
			case R.id.menu_btn:
				startActivity(new Intent(con, AcMain.class));
				break;
			// Passes the current parent so the new device can be placed under the level being
			// viewed; request code 159 is used for the result.
			case R.id.btn_add:
				Intent it1 = new Intent(con,AcAddP2PDevice.class);
				it1.putExtra("currentParent", currentParent);
				startActivityForResult(it1, 159);
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are attached on every resume, and the polling thread starts again here after
		// onPause stopped it.
		OnClick onClick = new OnClick();
		mBack.setOnClickListener(onClick);
		mAdd.setOnClickListener(onClick);
		mMore.setOnClickListener(onClick);
		mMenu.setOnClickListener(onClick);
		mListView.setOnItemClickListener(this);
		refreshListData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Lets the polling loop end at its next check, so no server requests continue while the
		// screen is hidden.
		isRefresh = false;
	}

	@Override
	protected void onDestroy() {
		isRefresh = false;
		con.unregisterReceiver(upReceiver);
		con.unregisterReceiver(finishAction);
		super.onDestroy();
	}

	long firstClick = 0;
	long secondClick = 0;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position maps straight into nodeList, which matches what the adapter was given in
		// GetList.onPostExecute.
		PlayNode lastNode = nodeList.get(position);
		
		// DVRs and directories both step one level down with this node as parent; only the DVR
		// branch hides the add button, which toLevel shows again.
		if (lastNode.IsDvr()) {
			currentLevel++;
			currentParent = lastNode.node.dwNodeId;
			RefreshListView(currentLevel, currentParent, false);
			mAdd.setVisibility(View.GONE);
			System.out.println("DVR size:" + nodeList.size());
		} else if (lastNode.IsDirectory()) {
			
			currentLevel++;
			currentParent = lastNode.node.dwNodeId;
			RefreshListView(currentLevel, currentParent, false);
			System.out.println("Directory size:" + nodeList.size());
		} else if (lastNode.isOnline()) {

			// Playback opens only when the adapter is not in selection mode; the chosen node
			// reaches AcLivePlay through its static field, not through the intent.
			if (!deviceManagerAdapter.isShowSelecter()) {
				Intent intent = new Intent(this, AcLivePlay.class);
				AcLivePlay.playNode = lastNode;
				startActivity(intent);
			}
		} else {
			Show.toast(con, R.string.camera_offline);
		}
	}

	private void BtnBack() {
		// Same rule as the hardware back key: go up while below the root, otherwise log out.
		if (currentLevel > 0) {
			toLevel();
		} else {
			 Logout();
		}
	}
	
	private void toLevel() {
		currentLevel--;
		// Looks up the parent of the current parent in the shared tree; no parent means the root
		// was reached, so the id becomes 0.
		PlayNode temp = CommonData.GetParent(currentParent,
				appMain.getNodeList());
		if (temp == null) {
			currentParent = 0;
		} else {
			currentParent = temp.node.dwNodeId;
		}
		String stemp = CommonData.GetCurrentParentName(
				getString(R.string.main_category_device_manage), currentParent,
				appMain.getNodeList());
		mTitle.setText(stemp);
		mAdd.setVisibility(View.VISIBLE);
		RefreshListView(currentLevel, currentParent, false);
	}
	
	/**
	 * Shows a progress dialog, then stops the push service, empties the shared node list and
	 * releases the player client on a worker thread before returning to the login screen.
	 */
	private void Logout() {
		sp = new ShowProgress(con);
		sp.setMessage(R.string.exit);
		sp.show();
		new Thread() {
			public void run() {
				con.stopService(new Intent(con, PushService.class));

				PlayerClient playCilent = appMain.getPlayerclient();
				appMain.getNodeList().clear();
				playCilent.RealseClient();
				// The dialog is dismissed and the login screen started through exithandler,
				// because those UI calls must run on the main thread.
				exithandler.post(new Runnable() {
					public void run() {
						sp.dismiss();
						startActivity(new Intent(con, AcLogin.class).putExtra(
								"isFromLogout", true).putExtra("ListBackisPW",
								true));

						System.out.println("退出");
						con.finish();
					}
				});
			}
		}.start();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 17, Menu.NONE,
				getString(R.string.left));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item 17 is the one added in onCreateOptionsMenu; it releases the client, stops the log
		// thread and then kills the whole process, while finish runs at once on the UI thread.
		if (item.getItemId() == 17) {
			stopService(new Intent(this, PushService.class));
			new Thread() {
				public void run() {
					appMain = (AppMain) getApplicationContext();

					PlayerClient playCilent = appMain.getPlayerclient();
					appMain.getNodeList().clear();
					playCilent.RealseClient();
					appMain.getWriteLogThread().setRun(false);
					android.os.Process.killProcess(android.os.Process.myPid());
				};
			}.start();
			finish();
		}
		return super.onOptionsItemSelected(item);
	};

	// Back goes up one level; at the top level it must be pressed twice within 2 seconds to exit
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentLevel > 0) {
				toLevel();
			}else if (firstClick == 0) {
				firstClick = System.currentTimeMillis();
				// Clears the first press after 2 seconds, so a press at 0 ms followed by one at
				// 1500 ms exits, while a second press at 2500 ms counts as a new first press.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						firstClick = 0;
					}
				}, 2000);
				Show.toast(AcLiveListNew.this, R.string.confirm_exit);
			} else {
				// Checks the elapsed time too, for the case where the reset runnable has not run
				// yet.
				if(System.currentTimeMillis() - firstClick > 2000){
					firstClick = 0;
				}else{
					firstClick = 0;
					finish();
				}
			}
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}
	
	public class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only queues a message; the reload happens in the handler on the main thread.
			handler.sendEmptyMessage(REFRESH);
			Log.w("AcMain_live_updata", "列表刷新~~~~~~~~~~·~~~~~");
		}
		
	}
	
	class GetList extends AsyncTask<String, Void, String> {

		private int level;
		private int parentId;
		private boolean isRefresh;
		/** Built off the UI thread; the screen's nodeList takes it only in onPostExecute. */
		private List<PlayNode> nodeList;

		public GetList(int level, int parentId, boolean Refresh) {
			this.level = level;
			this.parentId = parentId;
			isRefresh = Refresh;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Refreshes the application's shared tree in place before the slice for this level is
			// taken from it.
			CommonData.GetDataFromServer(appMain.getPlayerclient(),
					appMain.getNodeList());
			Log.d("time", "List lastTimes.size:" + StreamData.lastTimes.size());
			// Rebuilt from the freshly fetched tree each time; the task keeps it until onPostExecute
			// passes it to the screen and the adapter, so taps index the list the adapter shows.
			nodeList = CommonData.GetList(level, parentId, appMain.getNodeList());
			
			// For each last-time record, copies its time and id into the first row whose node id
			// equals the record's device id; records with no matching row are skipped.
			for (int i = 0; i < StreamData.lastTimes.size(); i++) {
				PlayNode lasttime = StreamData.lastTimes.get(i);
				int devID = lasttime.getdevID();
				for (int j = 0; j < nodeList.size(); j++) {
					
					int dwNodeId = nodeList.get(j).node.dwNodeId;
					if(dwNodeId == devID ){
						nodeList.get(j).setLasttime(lasttime.getLasttime());
						nodeList.get(j).setdevID(lasttime.getdevID());
						break;
					}
				}
			}
			
			Log.d("BUG", "获取列表！！" + nodeList.toString());

			// The title is built from the activity's currentParent as it is at this moment, not
			// from this task's parentId.
			return CommonData.GetCurrentParentName(
					getString(R.string.main_category_device_manage),
					currentParent, appMain.getNodeList());
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("BUG", "刷新列表！！");
			mTitle.setText(result);
			// Swapped in on the UI thread so the list and the adapter change together; the task's
			// own isRefresh flag is passed on to the adapter.
			AcLiveListNew.this.nodeList = nodeList;
			deviceManagerAdapter.setNodeList(nodeList, isRefresh);
			// Thumbnails are looked up only after the new rows are in place, so the bitmap indices
			// match the adapter's rows.
			new GetThumb().execute();
			
			super.onPostExecute(result);
		}
	}
	
	class GetThumb extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		synchronized (this) {
			String thumDir = Config.ThumbDir;
			File dir = new File(thumDir);
			File[] listFile = dir.listFiles();
			if(listFile != null && nodeList != null){
				System.out.println("_____nodeList.size() :" + nodeList.size());
				// Thumbnail files are named "<deviceId>-..."
				for(int i=0; i<nodeList.size(); i++){
					for(int n=0; n<listFile.length; n++){
						String id = nodeList.get(i).getDeviceId();
						// Compares the text before the first dash in the file name, so a file
						// named "123-a.jpg" matches device id "123"; the inner loop stops at the
						// first matching file for each row.
						if(id.equals(listFile[n].getName().split("-")[0])){
							deviceManagerAdapter.addBitmap(i, Utility.GetThumbImage(listFile[n].toString()));
							// Each bitmap found triggers onProgressUpdate, which redraws the list
							// on the UI thread.
							publishProgress();
							break;
						}
					}
				}
			}
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Void... values) {
		Log.w("listFile", "listFile:");
		deviceManagerAdapter.notifyDataSetChanged();
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPostExecute(Void unused) {
		super.onPostExecute(unused);
	}

	}

	private FinishAction finishAction;
	public class FinishAction extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes this screen whenever an "android.intent.finish" broadcast arrives.
			finish();
		}
		
	}
}

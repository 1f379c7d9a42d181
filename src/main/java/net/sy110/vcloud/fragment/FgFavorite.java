/*
 * Lists the devices marked as favorites and passes a tapped one to a listener for playback.
 * Favorite device ids are stored as keys in the SharedPreferences file named by fileName. Each
 * onCreateView run starts GetList, which matches those keys against AppMain's device list off the
 * main thread, flags the matches, and hands them to the adapter while a progress dialog is shown.
 * The menu button opens the sliding menu given to setSm, and taps go to the listener given to
 * setOnClickItemToAddListener. Both actions are skipped while these are unset.
 */
package net.sy110.vcloud.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sy110.vcloud.AppMain;
import net.sy110.vcloud.R;
import net.sy110.vcloud.adapter.FavoriteAdapter;
import net.sy110.vcloud.entity.OnClickItemToAddListener;
import net.sy110.vcloud.entity.PlayNode;
import net.sy110.vcloud.ui.component.ShowProgress;

public class FgFavorite extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private Activity con;

	private View view;

	private SlidingMenu sm;

	private Button btnMenu;

	private ListView list;
	private List<PlayNode> nodeList;

	private FavoriteAdapter adapter;

	public AppMain appMain;
	SharedPreferences pref;
	/**
	 * This is public and static so other code can read and write favorites in the same preferences
	 * file.
	 */
	public static String fileName="favorite";
	private OnClickItemToAddListener onClickItemToAddListener;
	private ShowProgress progressDialog;
	public OnClickItemToAddListener getOnClickItemToAddListener() {
		return onClickItemToAddListener;
	}

	public void setOnClickItemToAddListener(
			OnClickItemToAddListener onClickItemToAddListener) {
		this.onClickItemToAddListener = onClickItemToAddListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		con = getActivity();
		// The preferences are opened here, before GetList reads them in the background.
		pref=con.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		appMain = (AppMain)con.getApplication();
		super.onCreate(savedInstanceState);
		Log.i("slide", "JobFragment--onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) { 
			initeView(inflater, container);
		}
		//设置数据   异步加载
		new GetList().execute();
		// The view is cached across calls, so it is detached from any earlier parent, because a
		// view that already has a parent cannot be added again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
			Log.i("slide", "JobFragment-removeView");
		}
		return view;
	}

	private void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fragment_favorite, container, false);
		list = (ListView) view.findViewById(R.id.lvLive);
		// nodeList starts empty, and GetList later replaces it with its result.
		nodeList = new ArrayList<PlayNode>();
		adapter = new FavoriteAdapter(con, nodeList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		btnMenu=(Button) view.findViewById(R.id.menu_btn);
		btnMenu.setOnClickListener(this);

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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_btn:
			if(null!=sm)
				sm.showMenu();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes nodeList, which is the same list the adapter shows.
		if(null!=onClickItemToAddListener)
			onClickItemToAddListener.playItemNode(nodeList.get(position));
	}

	class GetList extends AsyncTask<Void, Void, List<PlayNode>> {

		@Override
		protected List<PlayNode> doInBackground(Void... params) {
			// The outer loop walks the saved keys and the inner loop walks the devices. The first
			// device whose id matches is added and flagged. For example, keys {C, A} and devices
			// [A, B, C] give [C, A]: the result follows key order, and keys with no device are
			// skipped.
			List<PlayNode> nodelist = appMain.getNodeList();
			List<PlayNode> playList = new ArrayList<PlayNode>();// 存放在收藏的设备

			// 收藏的设备以 deviceId 为键存在本地
			Map<String, ?> map=pref.getAll();
			Object[] keySet=map.keySet().toArray();
			for(int i=0;i<keySet.length;i++){
				for (int j = 0; j < nodelist.size(); j++) {
					String id=nodelist.get(j).getDeviceId();
					if(keySet[i].equals(id)){
						playList.add(nodelist.get(j));
						// The flag is set on the shared PlayNode object, so other users of
						// AppMain's list see it.
						nodelist.get(j).isFavorite = true;
						Log.i("nodeName", "NodeList.get(j):\t"+nodelist.get(j).getName());
						break;
					}
				}
			}
			
			return playList;
		}

		@Override
		protected void onPostExecute(List<PlayNode> result) {
			// This runs on the main thread, closes the dialog opened in onPreExecute, and swaps
			// nodeList so taps match the new rows.
			progressDialog.dismiss();
			nodeList = result;
			adapter.setNodeList(result);
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	
		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, and a new dialog is created on every
			// run.
			progressDialog = new ShowProgress(con);
			progressDialog.setMessage(R.string.loadingText);
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.show();
			super.onPreExecute();
		}
	}
}

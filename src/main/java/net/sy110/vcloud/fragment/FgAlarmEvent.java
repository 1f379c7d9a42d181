/*
 * Shows the alarm list held by AppMain in a ListView and lets the user delete one alarm by
 * long-pressing it, or all alarms when an empty id is passed. A long press opens a confirmation
 * dialog. Confirming shows a progress dialog and starts a thread that asks the player client to
 * delete, updates the shared alarm list, and posts OK or ERROR to the handler. The handler
 * dismisses the progress dialog, refreshes the adapter through setListData on success, and shows a
 * toast.
 */
package net.sy110.vcloud.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import net.sy110.vcloud.AppMain;
import net.sy110.vcloud.R;
import net.sy110.vcloud.adapter.AlarmEventAdapter;
import net.sy110.vcloud.entity.MessageInfo;
import net.sy110.vcloud.entity.Show;
import net.sy110.vcloud.ui.component.ShowProgress;
import net.sy110.vcloud.utils.CommonData;

public class FgAlarmEvent extends Fragment implements View.OnClickListener,AdapterView.OnItemLongClickListener {
	private Activity con;
	ListView listview;
	ShowProgress sp;
	AlarmEventAdapter adapter;
	List<MessageInfo> nodeList;
	 public AppMain appMain; 
	 ShowProgress progressDialog;
	 protected static final int OK = 1;
	protected static final int ERROR = 2;
	 
	private View view;


	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	  // The activity and AppMain are captured before super.onCreate, so later callbacks can use
	  // them.
	  con = getActivity();
	  appMain = (AppMain)con.getApplication();
	  super.onCreate(savedInstanceState);
	 }

	 @Override
	 public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
	  // The view is inflated once and reused. If it is still attached to an earlier parent it is
	  // detached, because a view that already has a parent cannot be added again.
	  if (view == null) {
	   initeView(inflater, container);
	  }
	  
	  ViewGroup parent = (ViewGroup) view.getParent();
	  if (parent != null) {
	   parent.removeView(view);
	  }
	  return view;
	 }

	 private void initeView(LayoutInflater inflater, ViewGroup container) {
	  view = inflater.inflate(R.layout.fg_alarm_event, container, false);
	  listview = (ListView) view.findViewById(R.id.lvLive);
	 
	  listview.setOnItemLongClickListener(this);
	  // The adapter starts empty, and rows appear only after setListData hands it the alarm list.
	  adapter=new AlarmEventAdapter(con);
	 
	  listview.setAdapter(adapter);
	 
	 }
	 
	 
	 /**
	  * This passes the adapter the same list object AppMain holds. Before the view is built the
	  * adapter is null and the call does nothing.
	  */
	 public void setListData(){
			if(adapter!=null){
					adapter.setNodeList(appMain.getAlarmList());	  
			}
	 }

	 @Override
	 public void onResume() {
	  
	  super.onResume();
	 }

	 @Override
	 public void onPause() {
	  super.onPause();
	 }

	 @Override
	 public void onStop() {
	  super.onStop();
	 }

	 
	 
	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
		default:
			break;
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The position indexes AppMain's alarm list directly, so the adapter rows must keep that
		// list's order. Returning false leaves the long press unconsumed.
		showDeleteDialog(appMain.getAlarmList().get(position).getAlarmId());
		return  false;
	}
	public void showDeleteDialog(final String alarmId){//为空删除所有，否则删除单个
		AlertDialog.Builder ab=new AlertDialog.Builder(con);
		if(android.text.TextUtils.isEmpty(alarmId)){
			ab.setTitle(R.string.delete_all);
			ab.setMessage(getString(R.string.delete_all_tips));
		}else{
			ab.setTitle(R.string.delete);
			ab.setMessage(getString(R.string.delete_tips));
		}
			
		ab.setPositiveButton(R.string.positive,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteAlarm(alarmId);
			
			}
		});
		ab.setNegativeButton(R.string.negative, null);
		ab.show();
	}
	
	void deleteAlarm(final String alarmId){
		// The progress dialog is created on the first delete and reused after that.
		if(progressDialog==null)
			progressDialog = new ShowProgress(con);
			progressDialog.show();
	  new Thread(){
		   public void run() {
			  
		boolean ret=false;
		Log.w("delete","delete:"+alarmId);
		if(TextUtils.isEmpty(alarmId)){//删除所有
				// For delete-all, a result of zero or more counts as success, and only then is the
				// shared list cleared.
				int send=appMain.getPlayerclient().Client_AlarmRecordDeleteAll(0, "");
				if ( send >= 0){
					ret=true;
				}
				if(ret){
					appMain.getAlarmList().clear();
					handler.sendEmptyMessage(OK);
				}
				else
					handler.sendEmptyMessage(ERROR);
				
				
		}else{//删除单个
			// On success, only the first entry with a matching id is removed, because the break
			// stops the scan even if duplicates exist.
			ret =	CommonData.deleteAlarm(appMain.getPlayerclient(), alarmId);
			
			if (ret) {
				for(int i=0;i<appMain.getAlarmList().size();i++){
					if (alarmId.equals(appMain.getAlarmList().get(i).getAlarmId())) {
						
						appMain.getAlarmList().remove(i);
											
						break;
					}
				}
				handler.sendEmptyMessage(OK);
			} else {
				handler.sendEmptyMessage(ERROR);
			}	
		}
			
		}
	}.start();
	}
	
	
	 /**
	  * This handler is created during field initialisation, so handleMessage runs on that thread's
	  * looper, where views and dialogs can be touched. Both outcomes dismiss the progress dialog
	  * first.
	  */
	 Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				switch (msg.what) {
				case OK:
					setListData();
					Show.toast(con, R.string.delete_success);
					break;
				case ERROR:
					Show.toast(con, R.string.delete_failed);
					break;
				}
			}
		};
}

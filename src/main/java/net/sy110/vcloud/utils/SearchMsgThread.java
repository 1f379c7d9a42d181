/*
 * Fetches system messages and alarms from the server through the app's PlayerClient, then copies
 * each item's read/unread flag from the XML records saved by the previous run. It counts the
 * unread items, writes both lists back to XML, and hands the results to the application object and
 * a badge listener. onPreExecute shows a progress dialog on the UI thread, doInBackground does the
 * network and file work off it, and onPostExecute dismisses the dialog and publishes. The list
 * fields and the two counters carry state between these steps. Each constructor rewrites the
 * static file paths to point inside the app's data directory.
 */
package net.sy110.vcloud.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.Player.Core.PlayerClient;

import java.util.ArrayList;
import java.util.List;

import net.sy110.vcloud.AppMain;
import net.sy110.vcloud.FgAlertEvent;
import net.sy110.vcloud.R;
import net.sy110.vcloud.entity.MessageInfo;
import net.sy110.vcloud.entity.Show;
import net.sy110.vcloud.ui.component.ShowProgress;

public class SearchMsgThread extends AsyncTask<Void, Void, List<MessageInfo>> {
	//事件消息文件路径
	public static  String MSG_FILE_PATH = "MsgList.xml";
	/**
	 * Both paths are static and are replaced in the constructor, so code that reads them before
	 * any instance exists sees only the bare file name.
	 */
	public static  String ALARM_FILE_PATH = "AlarmList.xml";
	private ArrayList<MessageInfo> msglist = null;
	private ArrayList<MessageInfo> alarmlist = null;
	
	ShowProgress sp;
	int newMsgNumber = 0;
	int newAlarmNumber = 0;
	
	private AppMain appMain;
	FgAlertEvent.ShowMsgNumberListener showNumber;
	Context context;
	String customID;
	/**
	 * The custom_name string resource becomes customID, which is passed to the system-message
	 * query.
	 */
	public SearchMsgThread(Context context, FgAlertEvent.ShowMsgNumberListener showNumber) {
		this.appMain = ((AppMain)context.getApplicationContext());
		this.showNumber=showNumber;
		MSG_FILE_PATH="//data//data//"+context.getPackageName()+"//MsgList.xml";
		ALARM_FILE_PATH="//data//data//"+context.getPackageName()+"//AlarmList.xml";
		this.context=context;
		customID=context.getResources().getString(R.string.custom_name);
	}

	@Override
	protected List<MessageInfo> doInBackground(Void... params) {
		msglist = new ArrayList<MessageInfo>();
		alarmlist = new ArrayList<MessageInfo>();
		PlayerClient	playerclient=appMain.getPlayerclient();
		msglist.addAll(CommonData.getSystemMsgList(playerclient,customID));
		alarmlist.addAll(CommonData.getAllAlarmList(context,playerclient,""));
		
		List<MessageInfo> msgRecord = ReadRecord
				.readEventRecord(MSG_FILE_PATH);
		List<MessageInfo> alarmRecord=ReadRecord
				.readEventRecord(ALARM_FILE_PATH);
		
		// For each saved record, the first fetched item with the same alarm id takes the saved
		// isNew flag. Example: saved {A:false}, fetched {A,B} gives A false, and B keeps the flag
		// it was fetched with. Saved records with no match are dropped, because only the fetched
		// lists are written back.
		for (int i = 0; i < msgRecord.size(); i++) {
			for (int j = 0; j < msglist.size(); j++) {
				if (msgRecord.get(i).getAlarmId()
						.equals(msglist.get(j).getAlarmId())) {
					msglist.get(j).setNew(msgRecord.get(i).isNew());
					break;
				}
			}
		}
		for (int i = 0; i < alarmRecord.size(); i++) {
			MessageInfo alarmNew = alarmRecord.get(i);
			for (int j = 0; j < alarmlist.size(); j++) {
				MessageInfo alarm = alarmlist.get(j);
				if (alarmNew.getAlarmId().equals(alarm.getAlarmId())) {
					alarm.setNew(alarmNew.isNew());
					break;
				}
			}
		}
		
		
		// The counters are rebuilt from scratch below, so any earlier value is cleared first.
		if(newMsgNumber>0){
			newMsgNumber = 0;
		}
		if(newAlarmNumber>0){
			newAlarmNumber = 0;
		}
		// The badges show how many messages are still unread after the merge.
		for (int i = 0; i < msglist.size(); i++) {
			if (msglist.get(i).isNew()) {
				newMsgNumber++;
			}
		}
		for (int i = 0; i < alarmlist.size(); i++) {
			if (alarmlist.get(i).isNew()) {
				newAlarmNumber++;
			}
		}
		MSG_FILE_PATH="//data//data//"+context.getPackageName()+"//MsgList.xml";;
		ALARM_FILE_PATH="//data//data//"+context.getPackageName()+"//AlarmList.xml";;
		// Saving the merged lists makes this run's flags the baseline for the next run's merge.
		SaveRecord.saveEventXml(MSG_FILE_PATH, msglist);
		SaveRecord.saveEventXml(ALARM_FILE_PATH,alarmlist);
		// onPostExecute ignores this return value and reads the msglist and alarmlist fields
		// directly.
		return msglist;
	}

	@Override
	protected void onPostExecute(List<MessageInfo> flist) {
		sp.dismiss();
		// The toast shows only when both lists are empty, and then the app's stored lists are left
		// as they were. Otherwise both are replaced, even if one of them is empty. The listener
		// gets the counts either way.
		if(msglist.size()<=0&&alarmlist.size()<=0){
			Show.toast(context, R.string.nodataerro);
		}else{
			appMain.setMsgList(msglist);
			appMain.setAlarmList(alarmlist);
		}
		if(showNumber!=null){
			showNumber.showNumber(newMsgNumber,newAlarmNumber);
		}
		super.onPostExecute(msglist);
	}

	@Override
	protected void onPreExecute() {
		// msglist is still null before the first doInBackground run.
		if (msglist != null) {
			msglist.clear();
		}
		sp = new ShowProgress(context);
		sp.show();
		super.onPreExecute();
	}

}

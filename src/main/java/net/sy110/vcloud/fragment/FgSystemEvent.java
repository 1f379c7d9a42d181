/*
 * Fragment that lists system messages. onCreate fetches the shared AppMain, and onCreateView
 * inflates the view once but refreshes the adapter from appMain's message list on every call. A
 * refresh clears the isNew flag on each message and, only if some flag changed, writes the whole
 * list back through SaveRecord. The adapter holds the same list object that appMain keeps, so
 * other screens see these flag changes too.
 */
package net.sy110.vcloud.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.sy110.vcloud.AppMain;
import net.sy110.vcloud.R;
import net.sy110.vcloud.entity.MessageInfo;
import net.sy110.vcloud.utils.SaveRecord;
import net.sy110.vcloud.utils.SearchMsgThread;

/**
 * System messages of appMain (title, text, time), in the order appMain keeps them. Showing the
 * list marks every message read and saves that to MsgList.xml.
 */
public class FgSystemEvent extends Fragment {
	private Activity con;
	ListView listview;
	SystemEventAdapter adapter;
	public AppMain appMain;

	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Taken before super.onCreate; getActivity is non-null here once the fragment is attached.
		con = getActivity();
		appMain = (AppMain) con.getApplication();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across calls and detached from its old parent first.
		if (view == null) {
			initeView(inflater, container);
		}
		// Runs on every onCreateView, including when the kept view is reused, so newly arrived
		// messages show and are marked read.
		setListData();
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initeView(LayoutInflater inflater, ViewGroup container) {
		// Reuses the fg_alarm_event layout; only its lvLive list is used here.
		view = inflater.inflate(R.layout.fg_alarm_event, container, false);
		listview = (ListView) view.findViewById(R.id.lvLive);
		adapter = new SystemEventAdapter();
		listview.setAdapter(adapter);
	}

	public void setListData() {
		List<MessageInfo> msgList = appMain.getMsgList();
		// A null list is treated as an empty one, which is not stored back into appMain.
		if (msgList == null) {
			msgList = new ArrayList<MessageInfo>();
		}
		adapter.setNodeList(msgList);
		// 显示即已读, 保存到消息记录文件
		boolean changed = false;
		for (int i = 0; i < msgList.size(); i++) {
			if (msgList.get(i).isNew()) {
				msgList.get(i).setNew(false);
				changed = true;
			}
		}
		// Skipped when nothing changed, so opening the screen with no new messages does not write
		// the file.
		if (changed) {
			// The shared path field is set right before use and points into the app's own data
			// folder, named by its package.
			SearchMsgThread.MSG_FILE_PATH = "//data//data//"
					+ con.getPackageName() + "//MsgList.xml";
			SaveRecord.saveEventXml(SearchMsgThread.MSG_FILE_PATH, msgList);
		}
	}

	class SystemEventAdapter extends BaseAdapter {
		/**
		 * Made when the adapter is created in onCreateView, after onCreate has set con.
		 */
		private LayoutInflater inflater = LayoutInflater.from(con);
		private List<MessageInfo> nodeList = new ArrayList<MessageInfo>();

		public void setNodeList(List<MessageInfo> nodeList) {
			// Keeps the caller's list object rather than a copy, then redraws.
			this.nodeList = nodeList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return nodeList.size();
		}

		@Override
		public Object getItem(int position) {
			return nodeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = inflater.inflate(R.layout.layout_system_event_item, null);
				vh.tvTitle = (TextView) convertView.findViewById(R.id.tv_sys_title);
				vh.tvTime = (TextView) convertView.findViewById(R.id.tv_sys_time);
				vh.tvMessage = (TextView) convertView.findViewById(R.id.tv_sys_message);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			MessageInfo msg = nodeList.get(position);
			vh.tvTitle.setText(msg.getName());
			vh.tvTime.setText(msg.getTime());
			vh.tvMessage.setText(msg.getMessage());
			return convertView;
		}
	}

	class ViewHolder {
		TextView tvTitle;
		TextView tvTime;
		TextView tvMessage;
	}
}

/*
 * Lists alarm messages as rows of device name, alarm type and time, with a "new" icon on unread
 * ones. Tapping the play image, or the new icon, marks the alarm at that index in AppMain's alarm
 * list as read and saves the whole list to an XML file in the app's data directory. It then makes
 * that list this adapter's list and asks the hosting AcMain to play the first child node whose
 * device id matches the alarm's id. The constructor's Activity must be an AcMain whose application
 * is an AppMain, since both are cast.
 */
package net.sy110.vcloud.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.sy110.vcloud.AcMain;
import net.sy110.vcloud.AppMain;
import net.sy110.vcloud.R;
import net.sy110.vcloud.entity.MessageInfo;
import net.sy110.vcloud.entity.PlayNode;
import net.sy110.vcloud.utils.SaveRecord;
import net.sy110.vcloud.utils.SearchMsgThread;

public class AlarmEventAdapter extends BaseAdapter {

	Activity context;
	private LayoutInflater inflater;
	private List<MessageInfo> nodeList = new ArrayList<MessageInfo>();
	ViewHolder vh = null;
	private AppMain appMain;
	
	/**
	 * Both prefixes are read once from string resources and are put before the name and message in
	 * getView.
	 */
	String namePrefix;
	String typePrefix;

	public AlarmEventAdapter(Activity context) {
		this.context = context;
		appMain = (AppMain) context.getApplicationContext();
		inflater = LayoutInflater.from(context);
		
		namePrefix = context.getString(R.string.modify_device_name);
		typePrefix = context.getString(R.string.alarm_type);
	}

	public List<MessageInfo> getNodeList() {
		return nodeList;
	}

	/**
	 * Keeps the given list reference as it is and redraws the list view.
	 */
	public void setNodeList(List<MessageInfo> nodeList) {
		this.nodeList = nodeList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return nodeList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the MessageInfo, so callers need
		// getNodeList().get(position) for the row's data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated only when no recycled view is offered; the holder stored as the tag
		// spares later findViewById lookups.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_alarm_event_item,
					null);
			vh.tv = (TextView) convertView.findViewById(R.id.show_name);
			vh.img = (ImageView) convertView.findViewById(R.id.item_play);
			vh.tvTime = (TextView) convertView.findViewById(R.id.show_time);
			vh.newIcon = (ImageView) convertView.findViewById(R.id.item_new);
			vh.tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		MessageInfo node = nodeList.get(position);
		if (node.isNew()) {
			vh.newIcon.setVisibility(View.VISIBLE);
			// Only new messages get a listener here; a recycled row for a read message keeps its
			// old listener, but its icon is hidden and cannot be tapped.
			vh.newIcon.setOnClickListener(new PlayItem(position, node
					.getAlarmId()));
		} else {
			vh.newIcon.setVisibility(View.GONE);
		}
		vh.img.setOnClickListener(new PlayItem(position, node.getAlarmId()));
		vh.tv.setText(namePrefix + node.getName());
		vh.tvMessage.setText(typePrefix + node.getMessage());
		vh.tvTime.setText(node.getTime());
		
		return convertView;
	}

	class ViewHolder {
		TextView tv;
		TextView tvTime;
		ImageView img;
		ImageView newIcon;
		TextView tvMessage;
	}

	class PlayItem implements View.OnClickListener {
		int position;
		String alarmId;

		public PlayItem(int position, String alarmId) {
			this.position = position;
			this.alarmId = alarmId;
		}

		@Override
		public void onClick(View v) {
			// Indexes AppMain's alarm list with this row's position, so it relies on the rows
			// being in that list's order.
			appMain.getAlarmList().get(position).setNew(false);
			SearchMsgThread.ALARM_FILE_PATH = "//data//data//"
					+ context.getPackageName() + "//AlarmList.xml";
			SaveRecord.saveEventXml(SearchMsgThread.ALARM_FILE_PATH,
					appMain.getAlarmList());
			// From here nodeList is AppMain's alarm list, so the device id below is read from it.
			setNodeList(appMain.getAlarmList());
			AcMain acMain = (AcMain) context;
			List<PlayNode> list = appMain.getAllChildNodeList();
			String deviceId = nodeList.get(position).getId();
			// A linear search in which the first match is played and the loop stops; with no match
			// nothing is played.
			for (int i = 0; i < list.size(); i++) {
				PlayNode node = list.get(i);
				if (deviceId.equals(node.getDeviceId())) {
					acMain.toPlay(node);
					break;
				}
			}
		}
	}

}

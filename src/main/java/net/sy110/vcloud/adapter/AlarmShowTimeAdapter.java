/*
 * Shows saved alarm schedules, each row listing its time ranges as "HH:MM~HH:MM" and the weekdays
 * it applies to. The clear button removes its entry. The adapter keeps the caller's list
 * reference, so removals change that list directly.
 */
package net.sy110.vcloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import net.sy110.vcloud.R;
import net.sy110.vcloud.entity.AlarmTimeListInfo;
import net.sy110.vcloud.entity.Time;

public class AlarmShowTimeAdapter extends BaseAdapter {
	
	Context context;
	private LayoutInflater inflater;
	private List<AlarmTimeListInfo> nodeList;
	/**
	 * Goes between hour and minute in formatTimes.
	 */
	private String timeSeparator=":";

	public AlarmShowTimeAdapter(Context context, List<AlarmTimeListInfo> nodeList) {
		this.context = context;
		this.nodeList = nodeList;
		inflater = LayoutInflater.from(context);
	}
	
	public List<AlarmTimeListInfo> getNodeList() {
		return nodeList;
	}

	public void setNodeList(List<AlarmTimeListInfo> nodeList) {
		this.nodeList = nodeList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return nodeList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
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
			convertView = inflater.inflate(R.layout.layout_alarm_show_time_item,null);
			vh.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			vh.img = (ImageButton) convertView.findViewById(R.id.item_clear);
			vh.tvWeeks = (TextView) convertView.findViewById(R.id.tv_weeks);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The listener is rebuilt on every bind, so after recycling or a removal the position it
		// holds is the row's current one.
		vh.img.setOnClickListener(new ClearItem(position));
		
		AlarmTimeListInfo node = nodeList.get(position);
		vh.tvTime.setText(formatTimes(node));
		vh.tvWeeks.setText(formatWeekdays(node));
		
		return convertView;
	}

	class ViewHolder {
		TextView tvTime;
		TextView tvWeeks;
		ImageButton img;
	}

	class ClearItem implements View.OnClickListener {
		int position;
		public ClearItem(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Removes from the shared list, and the redraw rebinds rows so every later entry moves
			// up one position.
			nodeList.remove(position);
			notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Each range is followed by two spaces, e.g. start 8:5 and end 17:30 give "08:05~17:30  ". An
	 * empty timeList gives "".
	 */
	public String formatTimes(AlarmTimeListInfo node){
		StringBuilder sb=new StringBuilder();
		for(int i=0;i<node.timeList.size();i++){
			Time start = node.timeList.get(i).startTime;
			Time end = node.timeList.get(i).endTime;
			sb.append(checkNumber(start.hour) + timeSeparator + checkNumber(start.minute) + "~"
					+ checkNumber(end.hour) + timeSeparator + checkNumber(end.minute)+ "  ");
		}
		return sb.toString();
	}
	
	/**
	 * Pads to two digits: 7 gives "07", 12 gives "12".
	 */
	public String checkNumber(int number){
		return number>9?String.valueOf(number):"0"+number;
	}
	
	/**
	 * weeks holds one flag per day, where index 0 to 6 maps to week_1 to week_7 and any nonzero
	 * value means selected. An index past 6 appends nothing, but a zero there still clears
	 * isEveryDay.
	 */
	public String formatWeekdays(AlarmTimeListInfo node){
		StringBuilder sb = new StringBuilder();
		boolean isEveryDay = true;
		for (int i = 0; i < node.weeks.length; i++) {
			if (node.weeks[i] == 0) {
				isEveryDay = false;
			} else {
				switch (i) {
				case 0:
					sb.append(context.getString(R.string.week_1) + "  ");break;
				case 1:
					sb.append(context.getString(R.string.week_2) + "  ");break;
				case 2:
					sb.append(context.getString(R.string.week_3) + "  ");break;
				case 3:
					sb.append(context.getString(R.string.week_4) + "  ");break;
				case 4:
					sb.append(context.getString(R.string.week_5) + "  ");break;
				case 5:
					sb.append(context.getString(R.string.week_6) + "  ");break;
				case 6:
					sb.append(context.getString(R.string.week_7) + "  ");break;
				}
			}
		}
		// If no flag is zero, the listed names are swapped for week_everyday. For example
		// {1,1,1,1,1,1,1} gives the everyday text, while {1,0,1,0,0,0,0} gives week_1 and week_3,
		// each followed by two spaces. An empty array also yields the everyday text.
		if (isEveryDay) {
			sb.delete(0, sb.length());
			sb.append(context.getString(R.string.week_everyday));
		}
	
		return sb.toString();
	}
}

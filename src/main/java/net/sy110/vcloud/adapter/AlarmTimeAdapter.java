/*
 * Edits a list of alarm time ranges, each row having start and end fields in "HH:MM:SS" form plus
 * clear and add buttons. Each field has a TextWatcher that parses its text and writes hour, minute
 * and second into the AlarmTimeInfo at that row's position, changing the caller's list in place.
 * Clearing never removes the last remaining entry, and adding stops once the list holds five. Only
 * the last row shows the add button, so new ranges are always appended at the end.
 */
package net.sy110.vcloud.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;

import java.util.List;

import net.sy110.vcloud.R;
import net.sy110.vcloud.entity.AlarmTimeInfo;
import net.sy110.vcloud.entity.Show;
import net.sy110.vcloud.entity.Time;

public class AlarmTimeAdapter extends BaseAdapter {

	Context context;
	private LayoutInflater inflater;
	private List<AlarmTimeInfo> nodeList;
	/**
	 * afterTextChanged splits field text on this; setText writes ":" directly.
	 */
	private String timeSeparator=":";

	public AlarmTimeAdapter(Context context, List<AlarmTimeInfo> nodeList) {
		this.context = context;
		this.nodeList = nodeList;
		inflater = LayoutInflater.from(context);
	}

	public List<AlarmTimeInfo> getNodeList() {
		return nodeList;
	}

	public void setNodeList(List<AlarmTimeInfo> nodeList) {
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
			convertView = inflater.inflate(R.layout.layout_alarm_add_time_item,null);
			vh.tvStart = (EditText) convertView.findViewById(R.id.tv_start);
			vh.imgClear = (Button) convertView.findViewById(R.id.item_clear);
			vh.imgAdd = (Button) convertView.findViewById(R.id.item_add);
			vh.tvEnd = (EditText) convertView.findViewById(R.id.tv_end);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		AlarmTimeInfo node = nodeList.get(position);
		// A recycled row drops the watchers of the row it showed before, so its new text is not
		// written to that row.
		vh.tvStart.removeTextChangedListener(vh.startAction);
		vh.tvEnd.removeTextChangedListener(vh.endAction);
		// The fields are filled before the new watchers are attached, so loading a row's times
		// does not parse them back into the list.
		setText(vh.tvStart, node.getStartTime());
		setText(vh.tvEnd, node.getEndTime());
		// The watchers are kept in the holder so the next bind of this view can detach them.
		vh.tvStart.addTextChangedListener(vh.startAction = new EditorAction(position, true,vh.tvStart));
		vh.tvEnd.addTextChangedListener(vh.endAction = new EditorAction(position, false,vh.tvEnd));
		
		vh.imgAdd.setOnClickListener(new AddItem());
		vh.imgClear.setOnClickListener(new ClearItem(position));

		// Every row but the last hides its add button.
		if (position == nodeList.size() - 1) {
			vh.imgAdd.setVisibility(View.VISIBLE);
			vh.imgAdd.setOnClickListener(new AddItem());
		} else {
			vh.imgAdd.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	/**
	 * Formats as two-digit parts, e.g. 9, 5 and 0 give "09:05:00".
	 */
	public void setText(EditText tv,Time date){
		 String time = intToString(date.hour) + ":" + intToString(date.minute) + ":" + intToString(date.second);
		 	tv.setText(time);
	}
	
	public String intToString(int time){
		return time>9?String.valueOf(time):"0"+time;	
	}

	class ViewHolder {
		EditText tvStart;
		EditText tvEnd;
		Button imgAdd;
		Button imgClear;
		EditorAction startAction;
		EditorAction endAction;
	}

	class ClearItem implements View.OnClickListener {
		int position;

		public ClearItem(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// With one entry left the tap does nothing.
			if (nodeList.size() != 1) {
				nodeList.remove(position);
				notifyDataSetChanged();
			}
		}
	}

	class AddItem implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The new entry goes at the end; after the redraw it is the last row and takes the add
			// button.
			if(nodeList.size()!=5){
				nodeList.add(AlarmTimeInfo.createAlarmTimeInfo1());
				notifyDataSetChanged();
			}
			
		}
	}

	class EditorAction implements TextWatcher {

		int position;
		String txt;
		boolean isStart;
		EditText et;
		
		public EditorAction(int position, boolean isStart,EditText et) {
			super();
			this.position = position;
			this.isStart = isStart;
			this.et=et;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			Log.i("onEditorAction", "onEditorAction  "+"start---->"+start+"before---->"+before+"count---->"+count);
		
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only text that splits into exactly three parts is applied. "12:30" and also "12:30:"
			// (split drops trailing empty parts) give two, so partial typing leaves the stored
			// time unchanged.
			if(!TextUtils.isEmpty(s)){
				String[] txts = s.toString().split(timeSeparator);
					if (txts != null && txts.length == 3) {
				// toTime changes info in place and returns it, so this set puts the same object
				// back.
				nodeList.set(position, toTime(txts, nodeList.get(position),isStart));
				}
			}
		}

		/**
		 * Walks hour, minute and second in order, and an empty part or one longer than two
		 * characters ends the loop, keeping what was already written. "08:7:45" sets 8, 7 and 45,
		 * while "08:123:00" sets only the hour. A value out of range (hour 24 or more, minute or
		 * second 60 or more) shows a toast and returns at once. So "10:75:00" still writes hour 10
		 * before stopping at the minute.
		 */
		AlarmTimeInfo toTime(String[] txts, AlarmTimeInfo info,boolean isStart) {
			for(int i=0;i<txts.length;i++){
				if(TextUtils.isEmpty(txts[i])||txts[i].length()>2)
					break;
			      if(isStart){
  				    if(i==0){
					   if(Byte.parseByte(txts[0])>=24){
						  Show.toast(context, "时间格式有误！");
						  return info;
					   } 
  					info.startTime.hour =Byte.parseByte(txts[0]);
				    }else  if(i==1){
  					 if(Byte.parseByte(txts[1])>=60){
			      		  Show.toast(context, "时间格式有误");
					      return info;
					    }
  					info.startTime.minute =Byte.parseByte(txts[1]);
				    }else{
  					 if(Byte.parseByte(txts[2])>=60){
  	 			      Show.toast(context, "时间格式有误");
  	 			      return info;
  	 			    }
  					info.startTime.second =Byte.parseByte(txts[2]);
				    }
  			}else{
  				if(i==0){
  					if(Byte.parseByte(txts[0])>=24){
					   Show.toast(context, "时间格式有误！");
					  return info;
				   } 
	  				info.endTime.hour =Byte.parseByte(txts[0]);
	  			}else  if(i==1){
	  				 if(Byte.parseByte(txts[1])>=60){
			      		  Show.toast(context, "时间格式有误！");
					      return info;
					    }
	  				info.endTime.minute =Byte.parseByte(txts[1]);
	  			}else{
	  				 if(Byte.parseByte(txts[2])>=60){
	  	 			      Show.toast(context, "时间格式有误！");
	  	 			      return info;
	  	 			    }
	  				info.endTime.second =Byte.parseByte(txts[2]);
	  			}
	  		  }
			
				
			}
			return info;
		}
	}

}

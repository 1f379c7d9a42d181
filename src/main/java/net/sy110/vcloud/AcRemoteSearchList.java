/*
 * Shows the recording list that AcRemoteSearch left in its static data, one row per file with its
 * name and its start and end times. The list is held by reference, so it must be filled before
 * this screen starts and left unchanged while it is open. A tapped row is stored in the static
 * videoFile, and AcRemotePlay is started with the title and device id this screen received.
 */
package net.sy110.vcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Source.TVideoFile;

import java.util.List;

/**
 * The recordings found by AcRemoteSearch (its static data list). A click plays the chosen file
 * in AcRemotePlay.
 */
public class AcRemoteSearchList extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * The file chosen for playback; AcRemotePlay reads it, so it is set before that screen starts.
	 */
	public static TVideoFile videoFile;
	private ListView lvFile;
	private TextView tvTitle;
	private List<TVideoFile> fileList;
	private String title;
	private String deviceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_remote_search_list);
		title = getIntent().getStringExtra("title");
		// The device id arrives as "currentId" and is passed on to the player as "deviceId".
		deviceId = getIntent().getStringExtra("currentId");
		tvTitle = (TextView) findViewById(R.id.title_name);
		tvTitle.setText(title);
		findViewById(R.id.back_btn).setOnClickListener(this);
		fileList = AcRemoteSearch.data;
		lvFile = (ListView) findViewById(R.id.lv_remote_file);
		lvFile.setAdapter(new FileAdapter());
		lvFile.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes fileList directly, because the adapter shows that list in the same
		// order.
		videoFile = fileList.get(position);
		Intent intent = new Intent(this, AcRemotePlay.class);
		intent.putExtra("title", title);
		intent.putExtra("deviceId", deviceId);
		startActivity(intent);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" from the separate date and time fields of a recording.
	 */
	static String formatTime(int year, int month, int day, int hour,
			int minute, int second) {
		// Year is zero-padded to four digits and the other fields to two, so month 3 and minute 7
		// print as "03" and "07"; a value wider than its width is printed in full.
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month,
				day, hour, minute, second);
	}

	class FileAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater
				.from(AcRemoteSearchList.this);

		@Override
		public int getCount() {
			return fileList.size();
		}

		@Override
		public Object getItem(int position) {
			return fileList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.ac_remote_search_list_item, null);
				vh = new ViewHolder();
				vh.tvName = (TextView) convertView
						.findViewById(R.id.tv_file_name);
				vh.tvStart = (TextView) convertView
						.findViewById(R.id.tv_file_start);
				vh.tvEnd = (TextView) convertView.findViewById(R.id.tv_file_end);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// The fields starting with s hold the recording's start time, and those starting with
			// e its end time.
			TVideoFile file = fileList.get(position);
			vh.tvName.setText(file.FileName);
			// start_at and end_at are format strings, each filled with one formatted time.
			vh.tvStart.setText(getString(R.string.start_at, formatTime(
					file.syear, file.smonth, file.sday, file.shour,
					file.sminute, file.ssecond)));
			vh.tvEnd.setText(getString(R.string.end_at, formatTime(
					file.eyear, file.emonth, file.eday, file.ehour,
					file.eminute, file.esecond)));
			return convertView;
		}
	}

	class ViewHolder {
		TextView tvName;
		TextView tvStart;
		TextView tvEnd;
	}
}

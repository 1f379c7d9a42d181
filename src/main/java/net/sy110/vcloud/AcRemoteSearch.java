/*
 * Lets the user choose a time window and a record type, then searches one device's recorded video
 * files in the background and opens the result list when anything is found. onCreate fills both
 * time fields with a default window, the past 24 hours up to now. The picker dialogs overwrite
 * startTime and endTime, and the spinner sets recordType. Pressing search first checks that start
 * is earlier than end, then runs a SearchRecord task. That task clears the static data list,
 * queries PlayerSearchCore off the UI thread and copies each returned file into data. Afterwards
 * it either shows a toast or starts AcRemoteSearchList.
 */
package net.sy110.vcloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.Player.Core.PlayerSearchCore;
import com.Player.Source.Date_Time;
import com.Player.Source.TVideoFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.sy110.vcloud.entity.Show;
import net.sy110.vcloud.ui.component.MyTimePickerDialog;

public class AcRemoteSearch extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {
	private Spinner spType;
	/**
	 * Static result list shared beyond this activity; created or cleared in onPreExecute before
	 * each search and filled by the background search.
	 */
	public static List<TVideoFile> data;
	private ArrayAdapter<String> adapter;
	MyTimePickerDialog startMtd;
	MyTimePickerDialog endMtd;
	EditText etStart;
	EditText etEnd;
	/**
	 * Current search window; months are 1-based here, both from initeDate and from the picker
	 * callbacks.
	 */
	private Date_Time startTime, endTime;
	private String deviceId;
	/**
	 * Matches spinner position 0, which onCreate selects.
	 */
	private int recordType = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALL;
	/**
	 * Set in onDestroy so that a search finishing after the activity is gone neither dismisses the
	 * dialog nor starts the next screen.
	 */
	private boolean isStop = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_remote_search);
		etStart = (EditText) findViewById(R.id.et_start);
		etEnd = (EditText) findViewById(R.id.et_end);
		deviceId = getIntent().getStringExtra("currentId");
		findViewById(R.id.back_btn).setOnClickListener(this);
		etEnd.setOnClickListener(this);
		etStart.setOnClickListener(this);
		findViewById(R.id.search_btn).setOnClickListener(this);
		// Must run after etStart and etEnd are looked up, because initeDate writes their text.
		initeDate();
		spType = (Spinner) findViewById(R.id.sp_event);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getResources()
						.getStringArray(R.array.record_event_type));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spType.setAdapter(adapter);
		spType.setOnItemSelectedListener(this);
		spType.setSelection(0);
	}

	/**
	 * Sets endTime to now and startTime to the same clock time one day earlier, then shows both.
	 * For example, at 9:05 on the 1st of a month, the start becomes the last day of the previous
	 * month at 9:05.
	 */
	void initeDate() {
		Calendar mCalendar = Calendar.getInstance();
		int year = mCalendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so adding 1 gives 1..12.
		int month = mCalendar.get(Calendar.MONTH) + 1;
		int day = mCalendar.get(Calendar.DATE);
		int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		int minute = mCalendar.get(Calendar.MINUTE);
		startTime = new Date_Time();
		endTime = new Date_Time();
		endTime.year = (short) year;
		endTime.month = (short) month;
		endTime.day = (byte) day;
		endTime.hour = (byte) hour;
		endTime.minute = (byte) minute;
		endTime.second = (byte) mCalendar.get(Calendar.SECOND);
		// Subtracting a day through Calendar rolls month and year boundaries, which is why the
		// start date is read back from the calendar rather than computed from day.
		mCalendar.add(Calendar.DATE, -1);
		startTime.year = (short) mCalendar.get(Calendar.YEAR);
		startTime.month = (short) (mCalendar.get(Calendar.MONTH) + 1);
		startTime.day = (byte) mCalendar.get(Calendar.DATE);
		startTime.hour = (byte) hour;
		startTime.minute = (byte) minute;
		startTime.second = (byte) mCalendar.get(Calendar.SECOND);
		// Only the minute is zero-padded, so the field reads like 9:05.
		etStart.setText(startTime.year + "-" + startTime.month + "-"
				+ startTime.day + " " + hour + ":"
				+ String.format("%02d", minute));
		etEnd.setText(year + "-"
				+ month + "-" + day + " " + hour
				+ ":" + String.format("%02d", minute));

	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.et_start:
			// Built on the first tap and kept for later taps; the picker gets the year range 2000
			// to 2025.
			if (startMtd == null)
				startMtd = new MyTimePickerDialog(this,
						R.style.MMTheme_DataSheet, 2000, 2025,
						getString(R.string.start_time),

						new MyTimePickerDialog.OnDateTimeSetListener() {

							@Override
							public void onDateTimeSet(int year,
									int monthOfYear, int dayOfMonth,
									int hourOfDay, int minute) {
								startTime.year = (short) year;
								startTime.month = (short) monthOfYear;
								startTime.day = (byte) dayOfMonth;
								startTime.hour = (byte) hourOfDay;
								startTime.minute = (byte) minute;
								// Seconds are zeroed, so a picked window always runs on whole
								// minutes.
								startTime.second = 0;
								etStart.setText(year + "-"
										+ monthOfYear + "-"
										+ dayOfMonth + " "
										+ hourOfDay + ":"
										+ String.format("%02d", minute));
							}
						});
			startMtd.show();
			break;
		case R.id.et_end:
			if (endMtd == null)
				endMtd = new MyTimePickerDialog(this,
						R.style.MMTheme_DataSheet, 2000, 2025,
						getString(R.string.end_time),
						new MyTimePickerDialog.OnDateTimeSetListener() {

							@Override
							public void onDateTimeSet(int year,
									int monthOfYear, int dayOfMonth,
									int hourOfDay, int minute) {
								etEnd.setText(year + "-"
										+ monthOfYear + "-"
										+ dayOfMonth + " "
										+ hourOfDay + ":"
										+ String.format("%02d", minute));
								endTime.year = (short) year;
								endTime.month = (short) monthOfYear;
								endTime.day = (byte) dayOfMonth;
								endTime.hour = (byte) hourOfDay;
								endTime.minute = (byte) minute;
								endTime.second = 0;
							}
						});
			endMtd.show();
			break;
		case R.id.search_btn:
			// An invalid window only shows a toast and starts no task.
			if (!CheckTime()) {
				Show.toast(this, R.string.start_big_end);
				break;
			}
			// A fresh task each time, because an AsyncTask instance can execute only once.
			new SearchRecord().execute();
			break;
		default:
			break;
		}
	}

	/**
	 * Compares year, then month, then day, and only on the same day compares the minutes of the
	 * day; returns true only when start is strictly earlier. Seconds are ignored, so 10:00 to
	 * 10:00 on the same day gives 600 against 600 and fails, while 23:59 to 00:00 of the next day
	 * passes on the day check.
	 */
	private boolean CheckTime() {
		boolean result = false;
		if (startTime.year <= endTime.year) {
			if (startTime.year == endTime.year) {
				if (startTime.month <= endTime.month) {
					if (startTime.month == endTime.month) {
						if (startTime.day <= endTime.day) {
							if (startTime.day == endTime.day) {
								int start = startTime.hour * 60
										+ startTime.minute;
								int end = endTime.hour * 60
										+ endTime.minute;
								if (start < end)
									result = true;
							} else
								result = true;
						}
					} else
						result = true;
				}

			} else
				result = true;
		}
		return result;
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread around doInBackground, which calls
	 * Search off it.
	 */
	class SearchRecord extends AsyncTask<Void, Void, Void> {
		private PlayerSearchCore SearchCore = null;

		private ProgressDialog pdLoading;

		@Override
		protected void onPostExecute(Void result) {
			// The activity was destroyed; skip touching its views or starting another screen.
			if (isStop) {
				return;
			}
			pdLoading.dismiss();
			if (AcRemoteSearch.data.size() == 0)
				Toast.makeText(AcRemoteSearch.this, R.string.not_found_record,
						Toast.LENGTH_SHORT).show();
			else {
				Intent intent = new Intent(AcRemoteSearch.this,
						AcRemoteSearchList.class);
				// Forwards the title and device id extras this activity was started with.
				intent.putExtra("title", getIntent().getStringExtra("title"));
				intent.putExtra("currentId",
						getIntent().getStringExtra("currentId"));
				startActivity(intent);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			if (pdLoading == null) {
				pdLoading = new ProgressDialog(AcRemoteSearch.this);
				pdLoading.setTitle(R.string.load);
				pdLoading.setMessage(getResources().getString(
						R.string.searching));
				pdLoading.setCanceledOnTouchOutside(false);

			}
			// Resetting before the background work starts keeps results from an earlier search out
			// of this one.
			if (data == null)
				data = new ArrayList<TVideoFile>();
			else
				data.clear();
			pdLoading.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Search();
			return null;
		}

		/**
		 * SearchRecFileEx starts the query; a positive result means files can be pulled one at a
		 * time with GetNextRecFile until it returns null.
		 */
		public void Search() {
			int RecFilenum = 0;
			SearchCore = new PlayerSearchCore(AcRemoteSearch.this);
			int ret = SearchCore.SearchRecFileEx(deviceId, startTime, endTime,
					recordType);
			Log.d("SearchCore", "查找设备号：" + deviceId + "(" + startTime.hour + ":"
					+ startTime.minute + "--" + endTime.hour + ":"
					+ endTime.minute + ")");

			if (ret > 0) {
				while (true) {
					TVideoFile videofile = SearchCore.GetNextRecFile();
					if (videofile == null) {
						System.out.println("查找结点结束");
						break;
					}
					RecFilenum++;
					// The list holds a new TVideoFile built by Copy rather than the object
					// returned by the core.
					data.add(Copy(videofile));
					String starttime = videofile.shour + ":" + videofile.sminute
							+ ":" + videofile.ssecond;
					String endtime = videofile.ehour + ":" + videofile.eminute
							+ ":" + videofile.esecond;
					System.out.println("videofilename is:"
							+ videofile.FileName + " " + videofile.nFileSize
							+ " " + starttime + "--" + endtime);
				}
			}
			// Runs whether or not the query returned results.
			SearchCore.Release();
		}

		/**
		 * Builds a new TVideoFile and copies over the start and end time fields, channel, file
		 * name, size, type and the two parameters.
		 */
		public TVideoFile Copy(TVideoFile original) {
			TVideoFile copy = new TVideoFile();
			copy.Channel = original.Channel;
			copy.eday = original.eday;
			copy.ehour = original.ehour;
			copy.eminute = original.eminute;
			copy.emonth = original.emonth;
			copy.eminute = original.eminute;
			copy.esecond = original.esecond;
			copy.eyear = original.eyear;
			copy.FileName = original.FileName;
			copy.nFileSize = original.nFileSize;
			copy.nFileType = original.nFileType;
			copy.nParam1 = original.nParam1;
			copy.nParam2 = original.nParam2;
			copy.sday = original.sday;
			copy.shour = original.shour;
			copy.sminute = original.sminute;
			copy.smonth = original.smonth;
			copy.ssecond = original.ssecond;
			copy.syear = original.syear;
			return copy;
		}

	}

	/**
	 * Maps the spinner position to a record-type constant, so positions 0..4 must stay in step
	 * with the order of R.array.record_event_type; any other position leaves recordType unchanged.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case 0:
			recordType = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALL;
			break;
		case 1:
			recordType = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_GENERAL;
			break;
		case 2:
			recordType = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_MALUAL;
			break;
		case 3:
			recordType = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALARM;
			break;
		case 4:
			recordType = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_PROBE;
			break;

		default:
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	protected void onDestroy() {
		isStop = true;
		super.onDestroy();
	}

}

/*
 * Searches the local network for cameras when opened and lists each by name and id. SearchTask
 * shows a progress dialog and runs the blocking search on a background thread. Back on the main
 * thread it replaces the device list, redraws it, and shows a toast when nothing was found.
 * Choosing a row hands the camera's name, id and channel count back to the caller as the result
 * and closes the screen.
 */
package net.sy110.vcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.PlayerSearchCore;
import com.Player.Source.TSearchDevice;

import java.util.ArrayList;
import java.util.List;

import net.sy110.vcloud.entity.Show;
import net.sy110.vcloud.ui.component.ShowProgress;

/**
 * 局域网搜索设备: lists the cameras found on the local network. A click returns the camera's
 * "deviceName", "umid" and "channels" with RESULT_OK.
 */
public class AcSearchDevice extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ListView lvDevice;
	private DeviceAdapter adapter;
	/**
	 * Starts empty, so the adapter has zero rows until the search returns; onPostExecute replaces
	 * it rather than adding to it.
	 */
	private List<TSearchDevice> deviceList = new ArrayList<TSearchDevice>();
	private ShowProgress progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_search_device);
		findViewById(R.id.back_btn).setOnClickListener(this);
		lvDevice = (ListView) findViewById(R.id.lv_search_device);
		adapter = new DeviceAdapter();
		lvDevice.setAdapter(adapter);
		lvDevice.setOnItemClickListener(this);
		// Run once per creation, so a recreated activity searches again.
		new SearchTask().execute();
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
		TSearchDevice device = deviceList.get(position);
		Intent data = new Intent();
		data.putExtra("deviceName", device.sDevName);
		// sDevId is the same value shown in the row's second line.
		data.putExtra("umid", device.sDevId);
		data.putExtra("channels", device.iChNum);
		// RESULT_OK is set only when a device is picked; back finishes without a result, which the
		// caller receives as RESULT_CANCELED.
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * The search waits on the network, so it runs off the main thread behind a progress dialog.
	 */
	class SearchTask extends AsyncTask<Void, Void, List<TSearchDevice>> {

		@Override
		protected void onPreExecute() {
			// A new dialog is made for each search, tied to this activity.
			progressDialog = new ShowProgress(AcSearchDevice.this);
			progressDialog.setMessage(R.string.searching);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected List<TSearchDevice> doInBackground(Void... params) {
			return new PlayerSearchCore(AcSearchDevice.this).SearchLanDevice();
		}

		@Override
		protected void onPostExecute(List<TSearchDevice> result) {
			progressDialog.dismiss();
			// The adapter reads deviceList on every call, so swapping the reference and notifying
			// is enough to show the new rows.
			deviceList = result;
			adapter.notifyDataSetChanged();
			if (deviceList.isEmpty()) {
				Show.toast(AcSearchDevice.this, R.string.no_device_found);
			}
			super.onPostExecute(result);
		}
	}

	class DeviceAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(AcSearchDevice.this);

		@Override
		public int getCount() {
			return deviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return deviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.ac_search_device_item, null);
				vh = new ViewHolder();
				vh.tvName = (TextView) convertView.findViewById(R.id.tv_search_name);
				vh.tvUmid = (TextView) convertView.findViewById(R.id.tv_search_umid);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			TSearchDevice device = deviceList.get(position);
			vh.tvName.setText(device.sDevName);
			vh.tvUmid.setText(device.sDevId);
			return convertView;
		}
	}

	class ViewHolder {
		TextView tvName;
		TextView tvUmid;
	}
}

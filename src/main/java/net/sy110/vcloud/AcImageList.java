/*
 * Lists the image files in the snapshot folder, newest first, as rows of a thumbnail and a file
 * name. onCreate reads and sorts the files once and sizes a thumbnail array to match. GetThumb
 * then decodes each thumbnail in the background, stores it by position and asks the adapter to
 * redraw. Meanwhile the adapter shows a default image for every position not yet decoded. The file
 * list and the thumbnail array are matched by index, so neither may be reordered or resized once
 * the task starts.
 */
package net.sy110.vcloud;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sy110.vcloud.entity.Config;
import net.sy110.vcloud.entity.Show;
import net.sy110.vcloud.utils.Utility;

/**
 * The snapshots saved by the player (the files in Config.SnapDir), newest first, each with a
 * thumbnail and its file name.
 */
public class AcImageList extends Activity implements View.OnClickListener {
	private ListView lvImage;
	private List<File> fileList = new ArrayList<File>();
	/**
	 * Thumbnails by list position, filled in by GetThumb.
	 */
	private Bitmap[] thumbs;
	private ImageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_list);
		findViewById(R.id.back_btn).setOnClickListener(this);
		lvImage = (ListView) findViewById(R.id.lv_image);
		// listFiles() returns null when the folder is missing (or SnapDir is still empty before a
		// sign-in).
		File[] files = new File(Config.SnapDir).listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				// Subfolders are skipped; any regular file is listed, whatever its type.
				if (files[i].isFile()) {
					fileList.add(files[i]);
				}
			}
		}
		Collections.sort(fileList, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				long l = lhs.lastModified();
				long r = rhs.lastModified();
				// The longs are compared rather than subtracted, so no int overflow can flip the
				// sign. A later time sorts first: times 2000 and 1000 give -1, which puts the 2000
				// file on top. Equal times keep listFiles order, since Collections.sort is stable.
				return l > r ? -1 : (l < r ? 1 : 0);
			}
		});
		// Sized after sorting, so index i of the array always belongs to file i of the list.
		thumbs = new Bitmap[fileList.size()];
		adapter = new ImageAdapter();
		lvImage.setAdapter(adapter);
		if (fileList.isEmpty()) {
			Show.toast(this, R.string.no_image);
		} else {
			new GetThumb().execute();
		}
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

	/**
	 * Decodes the thumbnails off the main thread and redraws the list after each one.
	 */
	class GetThumb extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0; i < fileList.size(); i++) {
				thumbs[i] = Utility.GetThumbImage(fileList.get(i).getPath());
				// One update per file, so rows fill in as each thumbnail is ready rather than all
				// at once at the end.
				publishProgress();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			adapter.notifyDataSetChanged();
			super.onProgressUpdate(values);
		}
	}

	class ImageAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(AcImageList.this);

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
				convertView = inflater.inflate(R.layout.ac_image_list_item, null);
				vh = new ViewHolder();
				vh.imgThumb = (ImageView) convertView
						.findViewById(R.id.img_thumb);
				vh.tvName = (TextView) convertView
						.findViewById(R.id.tv_image_name);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tvName.setText(fileList.get(position).getName());
			// The default image stands in until the thumbnail is read, or when it cannot be.
			if (thumbs[position] != null) {
				vh.imgThumb.setImageBitmap(thumbs[position]);
			} else {
				vh.imgThumb.setImageResource(R.drawable.default_img);
			}
			return convertView;
		}
	}

	class ViewHolder {
		ImageView imgThumb;
		TextView tvName;
	}
}

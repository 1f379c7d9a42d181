/*
 * Shows data-traffic figures: the current count from the application object, plus today, month and
 * total values from shared preferences, each with that count added and formatted as K or M. The
 * clear button asks for confirmation before zeroing the three stored keys, their text fields and
 * the application counter.
 */
package net.sy110.vcloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.sy110.vcloud.utils.SharedPrefsUtil;

public class AcStatistics extends Activity implements View.OnClickListener {
	public static final String STATISTICS = "data_statistics";
	TextView tv_data, tv_data_today, tv_data_month, tv_data_history;
	Button clearBtn;
	AppMain appMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_data_statistics);
		appMain = (AppMain) getApplicationContext();
		tv_data = (TextView) findViewById(R.id.tv_data);
		tv_data_today = (TextView) findViewById(R.id.tv_data_today);
		tv_data_month = (TextView) findViewById(R.id.tv_data_month);
		tv_data_history = (TextView) findViewById(R.id.tv_data_history);
		// The same live count is added to each stored total before display.
		long count=appMain.getDataCount();
		tv_data.setText(changeValue(count));
		tv_data_today.setText(changeValue(SharedPrefsUtil.getLongValue(this,
				"day_data", 0L)+count));
		tv_data_month.setText(changeValue(SharedPrefsUtil.getLongValue(this,
				"month_data", 0L)+count));
		tv_data_history.setText(changeValue(
				SharedPrefsUtil.getLongValue(this, "history_data", 0L)+count));

		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Zeros the day, month and history keys, shows 0 in their fields and resets the application
	 * counter; tv_data keeps its text.
	 */
	public void cleanAllData() {
		SharedPrefsUtil.putValue(this, "day_data", 0);
		SharedPrefsUtil.putValue(this, "month_data", 0);
		SharedPrefsUtil.putValue(this, "history_data", 0);
		tv_data_today.setText(String.valueOf(0));
		tv_data_month.setText(String.valueOf(0));
		tv_data_history.setText(String.valueOf(0));
		appMain.setDataCount(0L);
	}

	/**
	 * Truncates bytes to whole KB, then shows values above 1024 KB in MB: 2097152 bytes gives 2048
	 * KB and "2M", and 1536000 gives 1500 KB and "1.5M". 1048576 gives exactly "1M", and 500000
	 * gives "488K".
	 */
	String changeValue(long value) {
		String s = "";
		long kb = (long) (value / 1024.0);
		if (kb > 1024) {
			long mb = kb / 1024;
			if (kb % 1024 == 0) {
				s = mb + "M";
			} else {
				s = String.format("%.1f", kb / 1024.0) + "M";
			}
		} else if (kb == 1024) {
			s = "1M";
		} else {
			s = kb + "K";
		}
		return s;
	}
	public void showDeleteDialog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(R.string.delete);
		ab.setMessage(getString(R.string.delete_tips));
		ab.setPositiveButton(R.string.positive,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						cleanAllData();
					}
				});
		// A null listener means the negative button only dismisses the dialog.
		ab.setNegativeButton(R.string.negative, null);
		ab.show();
	}
}

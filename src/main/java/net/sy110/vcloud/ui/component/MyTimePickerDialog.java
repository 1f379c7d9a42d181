/*
 * Builds a date-and-time picker from five wheels in an inflated layout. All setup happens in the
 * constructor, and onCreate attaches the view and places the window at the bottom of the screen.
 * The year and month wheels share one change listener that calls updateDays, so the day wheel's
 * count always follows the selected month and year, with leap years handled by Calendar. Wheel
 * indexes are zero-based: the year index is offset from minYear, the month index equals the
 * Calendar month, and the day index is the day minus one. On confirm, the indexes are turned back
 * into real values for the callback.
 */
package net.sy110.vcloud.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Calendar;

import net.sy110.vcloud.R;
import net.sy110.vcloud.ui.wheelview.NumericWheelAdapter;
import net.sy110.vcloud.ui.wheelview.OnWheelChangedListener;
import net.sy110.vcloud.ui.wheelview.WheelView;

/**
 * Bottom-anchored date and time picker with year (minYear..maxYear), month, day, hour and minute
 * wheels, starting on the current time. The day wheel always holds the days of the chosen month.
 * Confirm reports the values with a 1-based month and closes the dialog.
 */
public class MyTimePickerDialog extends Dialog implements View.OnClickListener {
	/**
	 * May be null; confirm then only dismisses the dialog.
	 */
	private final OnDateTimeSetListener mCallBack;
	private View view;
	private WheelView wvYear, wvMonth, wvDay, wvHour, wvMinute;
	/**
	 * Kept because year index 0 stands for minYear; every read of the year wheel adds it back.
	 */
	private int minYear;

	public MyTimePickerDialog(Context context, int theme, int minYear,
			int maxYear, String title, OnDateTimeSetListener callBack) {
		super(context, theme);
		this.minYear = minYear;
		mCallBack = callBack;
		// Inflated here rather than in onCreate so the wheels exist and can be set up before the
		// dialog is shown.
		view = LayoutInflater.from(context).inflate(R.layout.my_time_picker, null);
		((TextView) view.findViewById(R.id.title)).setText(title);
		wvYear = (WheelView) view.findViewById(R.id.wv_year);
		wvMonth = (WheelView) view.findViewById(R.id.wv_month);
		wvDay = (WheelView) view.findViewById(R.id.wv_day);
		wvHour = (WheelView) view.findViewById(R.id.wv_hour);
		wvMinute = (WheelView) view.findViewById(R.id.wv_minute);
		int textSize = (int) context.getResources().getDimension(R.dimen.wheel_text_size1);
		WheelView[] wheels = { wvYear, wvMonth, wvDay, wvHour, wvMinute };
		// Every wheel wraps around, so setCurrentItem wraps any index into range instead of
		// ignoring it.
		for (WheelView wv : wheels) {
			wv.TEXT_SIZE = textSize;
			wv.setCyclic(true);
		}

		// 初始化为当前时间, 年份限制在 minYear..maxYear
		Calendar c = Calendar.getInstance();
		// Clamped so the year index stays inside the adapter; if the current year is above
		// maxYear, the wheel starts on maxYear.
		int year = Math.min(Math.max(c.get(Calendar.YEAR), minYear), maxYear);
		int month = c.get(Calendar.MONTH);
		wvYear.setAdapter(new NumericWheelAdapter(minYear, maxYear));
		wvYear.setCurrentItem(year - minYear);
		wvMonth.setAdapter(new NumericWheelAdapter(1, 12));
		wvMonth.setCurrentItem(month);
		// The day count comes from the clamped year and the current month, so it matches what the
		// year and month wheels show.
		int days = getDaysOfMonth(year, month);
		wvDay.setAdapter(new NumericWheelAdapter(1, days));
		// The min covers a clamped year with a shorter month, e.g. today being February 29 while
		// the chosen year is not a leap year: 29 becomes 28, index 27.
		wvDay.setCurrentItem(Math.min(c.get(Calendar.DAY_OF_MONTH), days) - 1);
		wvHour.setAdapter(new NumericWheelAdapter(0, 23));
		wvHour.setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
		wvMinute.setAdapter(new NumericWheelAdapter(0, 59));
		wvMinute.setCurrentItem(c.get(Calendar.MINUTE));

		// Listeners are added only after every wheel has its start position, so the setCurrentItem
		// calls above never trigger updateDays.
		OnWheelChangedListener dateListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wvYear.addChangingListener(dateListener);
		wvMonth.addChangingListener(dateListener);

		view.findViewById(R.id.btn_sure).setOnClickListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since a window feature cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		Window w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		// Full width and bottom gravity make the dialog sit along the lower screen edge; the
		// params take effect through onWindowAttributesChanged.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		this.onWindowAttributesChanged(lp);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * month is 0-based, as in Calendar.
	 */
	private int getDaysOfMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time fields so only year, month and day 1 are set;
		// getActualMaximum then gives 28 to 31, e.g. 29 for February of a leap year.
		c.clear();
		c.set(year, month, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Gives the day wheel the days of the chosen month; a day past the end becomes the last day.
	 */
	private void updateDays() {
		// The month index doubles as the 0-based Calendar month because the month wheel starts at
		// 1.
		int days = getDaysOfMonth(minYear + wvYear.getCurrentItem(), wvMonth.getCurrentItem());
		// The adapter is left alone when the count is unchanged, e.g. moving from January to March
		// (both 31 days).
		if (wvDay.getAdapter().getItemsCount() != days) {
			// 先移到范围内, 再换 adapter
			if (wvDay.getCurrentItem() >= days) {
				wvDay.setCurrentItem(days - 1);
			}
			wvDay.setAdapter(new NumericWheelAdapter(1, days));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			if (mCallBack != null) {
				// Indexes become values: the year adds minYear, month and day add 1, and hour and
				// minute are used as they are.
				mCallBack.onDateTimeSet(minYear + wvYear.getCurrentItem(),
						wvMonth.getCurrentItem() + 1, wvDay.getCurrentItem() + 1,
						wvHour.getCurrentItem(), wvMinute.getCurrentItem());
			}
			dismiss();
			break;
		case R.id.btn_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * monthOfYear is 1..12, unlike Calendar's 0-based month.
	 */
	public interface OnDateTimeSetListener {
		void onDateTimeSet(int year, int monthOfYear, int dayOfMonth,
				int hourOfDay, int minute);
	}
}

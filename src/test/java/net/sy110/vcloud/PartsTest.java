/*
 * Exercises UI pieces outside any screen flow: the ChooseDialog wheels, the editable alarm-time
 * rows of AlarmTimeAdapter and the read-only rows of AlarmShowTimeAdapter. An AcHelp activity only
 * hosts the views. The rows list is shared with timeAdapter, so edits and add or clear clicks on a
 * row's view land in it directly. Tests therefore read the model back from the list rather than
 * from the views.
 */
package net.sy110.vcloud;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sy110.vcloud.adapter.AlarmShowTimeAdapter;
import net.sy110.vcloud.adapter.AlarmTimeAdapter;
import net.sy110.vcloud.entity.AlarmTimeInfo;
import net.sy110.vcloud.entity.AlarmTimeListInfo;
import net.sy110.vcloud.entity.Time;
import net.sy110.vcloud.ui.component.ChooseDialog;
import net.sy110.vcloud.ui.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PartsTest extends AppTestBase {
	/**
	 * AcHelp serves only as the Context and host for inflating views.
	 */
	private final Activity activity = Robolectric.buildActivity(AcHelp.class).setup().get();
	/**
	 * Starts with one row from createAlarmTimeInfo1, spanning 00:00:00 to 23:59:59. The ArrayList
	 * wrapper lets the adapter add and remove rows, which the fixed-size Arrays.asList would not.
	 */
	private final List<AlarmTimeInfo> rows = new ArrayList<AlarmTimeInfo>(Arrays.asList(AlarmTimeInfo.createAlarmTimeInfo1()));
	private final AlarmTimeAdapter timeAdapter = new AlarmTimeAdapter(activity, rows);

	private View timeRow(int position) {
		// A null convertView makes the adapter inflate a new row on each call, bound to the
		// current rows.
		return timeAdapter.getView(position, null, new FrameLayout(activity));
	}

	private static String hms(Time t) {
		// No zero padding, so 08:30:15 reads back as "8:30:15".
		return t.hour + ":" + t.minute + ":" + t.second;
	}

	@Test
	public void chooseDialogReportsChosenLabels() {
		ChooseDialog d = new ChooseDialog(activity);
		final String[] chosen = new String[3];
		// The listener receives the labels of the picked items, not their indices.
		d.setOnPositiveListener((resolution, frame, rate) -> {
			chosen[0] = resolution;
			chosen[1] = frame;
			chosen[2] = rate;
		});
		d.show();
		((WheelView) d.findViewById(R.id.wv_resolute)).setCurrentItem(6);
		((WheelView) d.findViewById(R.id.wv_frame)).setCurrentItem(2);
		((WheelView) d.findViewById(R.id.wv_rate)).setCurrentItem(12);
		d.findViewById(R.id.btn_sure).performClick();
		// Indices 6, 2 and 12 on the resolution, frame and rate wheels give these labels.
		assertArrayEquals(new String[] { "720P", "1/4", "512" }, chosen);
		d.findViewById(R.id.btn_cancel).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void alarmTimeRows() {
		View row = timeRow(0);
		EditText start = (EditText) row.findViewById(R.id.tv_start);
		assertEquals("00:00:00", start.getText().toString());
		assertEquals("23:59:59", ((EditText) row.findViewById(R.id.tv_end)).getText().toString());
		// The row writes typed text into its model at once; there is no save step.
		start.setText("08:30:15");
		assertEquals("8:30:15", hms(rows.get(0).startTime));
		row.findViewById(R.id.item_clear).performClick();
		// Clearing the only row is ignored, so the list never drops below one row.
		assertEquals(1, rows.size());
		// Each click adds from the last row. Five clicks starting from one row end at five rows,
		// so the list caps at five.
		for (int i = 0; i < 5; i++) {
			timeRow(rows.size() - 1).findViewById(R.id.item_add).performClick();
		}
		assertEquals(5, rows.size());
		// At the cap, every row's add button is hidden.
		assertEquals(View.GONE, timeRow(0).findViewById(R.id.item_add).getVisibility());
		timeRow(0).findViewById(R.id.item_clear).performClick();
		assertEquals(4, rows.size());
		// A view made for position 0 and rebound to position 1 must write into row 1 only, leaving
		// row 0 alone.
		View recycled = timeRow(0);
		timeAdapter.getView(1, recycled, new FrameLayout(activity));
		((EditText) recycled.findViewById(R.id.tv_start)).setText("06:00:00");
		assertEquals("6:0:0", hms(rows.get(1).startTime));
		assertEquals("0:0:0", hms(rows.get(0).startTime));
	}

	@Test
	public void alarmShowTimeRows() {
		AlarmTimeListInfo plan = new AlarmTimeListInfo();
		AlarmTimeInfo morning = new AlarmTimeInfo();
		morning.startTime.hour = 8;
		morning.startTime.minute = 5;
		morning.endTime.hour = 17;
		morning.endTime.minute = 30;
		plan.timeList.add(morning);
		plan.timeList.add(AlarmTimeInfo.createAlarmTimeInfo1());
		// Index 0 of weeks is Monday and index 6 is Sunday.
		plan.weeks = new int[] { 1, 0, 1, 0, 0, 0, 1 };
		AlarmTimeListInfo daily = new AlarmTimeListInfo();
		// A plan with no times and every day set.
		Arrays.fill(daily.weeks, 1);
		List<AlarmTimeListInfo> plans = new ArrayList<AlarmTimeListInfo>(Arrays.asList(plan, daily));
		AlarmShowTimeAdapter adapter = new AlarmShowTimeAdapter(activity, plans);
		View first = adapter.getView(0, null, new FrameLayout(activity));
		// Spans show as zero-padded HH:MM without seconds, each followed by two spaces.
		assertEquals("08:05~17:30  00:00~23:59  ", ((TextView) first.findViewById(R.id.tv_time)).getText().toString());
		assertEquals("Mon  Wed  Sun  ", ((TextView) first.findViewById(R.id.tv_weeks)).getText().toString());
		View second = adapter.getView(1, null, new FrameLayout(activity));
		// All seven days set collapse into the week_everyday text.
		assertEquals(activity.getString(R.string.week_everyday), ((TextView) second.findViewById(R.id.tv_weeks)).getText().toString());
		first.findViewById(R.id.item_clear).performClick();
		// Clearing the first row removes its plan from the caller's list.
		assertEquals(Arrays.asList(daily), plans);
	}

	@Test
	public void typedTimesAreChecked() {
		View row = timeRow(0);
		EditText start = (EditText) row.findViewById(R.id.tv_start);
		EditText end = (EditText) row.findViewById(R.id.tv_end);
		// Hour 24 is out of range and raises the format-error toast.
		start.setText("24:10:10");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("时间格式有误"));
		end.setText("12:60:00");
		end.setText("1:2:60");
		// Minute 60 and second 60 raise one toast each, three in all.
		assertEquals(3, ShadowToast.shownToastCount());
		start.setText("123:5:5");
		start.setText("7::5");
		start.setText("9:30");
		// A three-digit hour, an empty field and a two-field time raise no further toast.
		assertEquals(3, ShadowToast.shownToastCount());
		// The start still holds 7:0:0 after "9:30" was typed last, and the end holds 1:2:59.
		assertEquals("7:0:0", hms(rows.get(0).startTime));
		assertEquals("1:2:59", hms(rows.get(0).endTime));
	}
}

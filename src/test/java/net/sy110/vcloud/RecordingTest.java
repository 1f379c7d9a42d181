/*
 * Walks the remote-recording path. The device list's settings row opens AcModifyDevice, its record
 * row opens AcRemoteSearch, the search opens AcRemoteSearchList, and a list item opens
 * AcRemotePlay. Recordings are registered with StandIn before any screen is built, and the search
 * range is set through the picker dialog's five wheels. Each step builds the next screen from the
 * Intent the previous one started, waiting through awaitStarted or idleUntil where the answer
 * comes later.
 */
package net.sy110.vcloud;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Player.Core.StandIn;

import java.util.Arrays;
import java.util.GregorianCalendar;

import net.sy110.vcloud.ui.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RecordingTest extends AppTestBase {
	/**
	 * The order in which the picker's wheels are driven; it matches the argument order of pick().
	 */
	private static final int[] WHEELS = { R.id.wv_year, R.id.wv_month, R.id.wv_day, R.id.wv_hour, R.id.wv_minute };
	/**
	 * The value at index 0 of each wheel, so a value's index is the value minus this: 2025 is item
	 * 25, March is item 2.
	 */
	private static final int[] FIRST = { 2000, 1, 1, 0, 0 };

	/** The recordings screen of CAM1, opened from the device list's settings row; CAM1 holds rec1 (2025-03-10 10:00-10:30) and rec2 a day later. */
	private AcRemoteSearch openSearch() throws Exception {
		// GregorianCalendar months count from 0, so 2 is March. rec1 lasts 1800000 ms, which is 30
		// minutes.
		long start = new GregorianCalendar(2025, 2, 10, 10, 0, 0).getTimeInMillis();
		StandIn.addRecording("CAM1", "rec1.h264", 1, start, start + 1800000);
		// rec2 starts 86400000 ms (one day) later and lasts one minute, so it falls outside the
		// March 10 range.
		StandIn.addRecording("CAM1", "rec2.h264", 1, start + 86400000, start + 86400000 + 60000);
		AcLiveListNew list = LivePlayTest.deviceList(this, "CAM1");
		ListView rows = list.findViewById(R.id.lvLive);
		// Row 0 is CAM1, and its settings control leads to the device screen.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_stting).performClick();
		Activity device = Robolectric.buildActivity(AcModifyDevice.class, LivePlayTest.awaitStarted(list)).setup().get();
		device.findViewById(R.id.tv_modify_record).performClick();
		return Robolectric.buildActivity(AcRemoteSearch.class, nextStarted(device)).setup().get();
	}

	/** Picks year, month, day, hour, minute in the time picker that the given field opens. */
	private static void pick(Activity search, int field, int... time) {
		search.findViewById(field).performClick();
		// The latest dialog is the picker that the click just opened.
		Dialog picker = ShadowDialog.getLatestDialog();
		for (int i = 0; i < WHEELS.length; i++) {
			((WheelView) picker.findViewById(WHEELS[i])).setCurrentItem(time[i] - FIRST[i]);
		}
		// Confirming writes the picked time into the field.
		picker.findViewById(R.id.btn_sure).performClick();
	}

	private AcRemoteSearchList searchMarch10(AcRemoteSearch search) throws Exception {
		// 9:00 to 11:00 on March 10 covers rec1 only.
		pick(search, R.id.et_start, 2025, 3, 10, 9, 0);
		pick(search, R.id.et_end, 2025, 3, 10, 11, 0);
		search.findViewById(R.id.search_btn).performClick();
		// The list starts only after the search answers, so its Intent is awaited.
		return Robolectric.buildActivity(AcRemoteSearchList.class, LivePlayTest.awaitStarted(search)).setup().get();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private String answer(Activity search) throws Exception {
		// Clearing first makes the poll below wait for a toast from this click, not an earlier
		// one.
		ShadowToast.reset();
		search.findViewById(R.id.search_btn).performClick();
		idleUntil("search answer", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void searchListsTheRecordingsOfThePickedRange() throws Exception {
		AcRemoteSearch search = openSearch();
		// The default range finds nothing, so the search answers with a toast.
		assertEquals(app.getString(R.string.not_found_record), answer(search));
		AcRemoteSearchList found = searchMarch10(search);
		// Month, day and hour are unpadded; minutes are padded.
		assertEquals("2025-3-10 9:00", text(search.findViewById(R.id.et_start)));
		assertEquals("CAM1", text(found.findViewById(R.id.title_name)));
		ListView files = found.findViewById(R.id.lv_remote_file);
		assertEquals(1, files.getCount());
		View row = files.getAdapter().getView(0, null, files);
		assertEquals("rec1.h264", text(row.findViewById(R.id.tv_file_name)));
		// The end time is shown in full, zero-padded, with seconds.
		assertEquals(app.getString(R.string.end_at, "2025-03-10 10:30:00"), text(row.findViewById(R.id.tv_file_end)));
	}

	@Test
	public void playingARecordingSetsTheSeekBarToItsLength() throws Exception {
		AcRemoteSearchList found = searchMarch10(openSearch());
		((ListView) found.findViewById(R.id.lv_remote_file)).performItemClick(null, 0, 0);
		AcRemotePlay play = Robolectric.buildActivity(AcRemotePlay.class, nextStarted(found)).setup().get();
		// The seek bar's maximum is the recording's length in ms: 10:30 minus 10:00.
		assertEquals(1800000, ((SeekBar) play.findViewById(R.id.sbProgressNew)).getMax());
		assertEquals("CAM1", text(play.findViewById(R.id.tv_title)));
		// The first decoded frame is drawn later, so it is polled for.
		idleUntil("first frame", () -> ((ImageView) play.findViewById(R.id.imgLive)).getDrawable() != null);
	}

	@Test
	public void searchNeedsStartBeforeEnd() throws Exception {
		// Built directly with the currentId extra, skipping the device-list path.
		Activity search = Robolectric.buildActivity(AcRemoteSearch.class, new Intent().putExtra("currentId", "CAM1")).setup().get();
		int[][] ranges = { // start, end, 1 when accepted
				{ 2025, 1, 1, 0, 0, 2024, 12, 31, 23, 59, 0 }, { 2024, 12, 31, 23, 59, 2025, 1, 1, 0, 0, 1 },
				{ 2025, 5, 1, 0, 0, 2025, 4, 30, 23, 59, 0 }, { 2025, 4, 30, 23, 59, 2025, 5, 1, 0, 0, 1 },
				{ 2025, 5, 2, 0, 0, 2025, 5, 1, 23, 59, 0 }, { 2025, 5, 1, 23, 59, 2025, 5, 2, 0, 0, 1 },
				{ 2025, 5, 2, 10, 30, 2025, 5, 2, 10, 30, 0 }, { 2025, 5, 2, 9, 45, 2025, 5, 2, 10, 30, 1 } };
		// Pairs cross a year, a month and a day boundary by one minute each way, then test equal
		// times (refused) and a same-day range. Accepted ranges find no recordings because none
		// were added here.
		for (int[] r : ranges) {
			pick(search, R.id.et_start, Arrays.copyOfRange(r, 0, 5));
			pick(search, R.id.et_end, Arrays.copyOfRange(r, 5, 10));
			// The row's values lead the failure message, so a failing pair is easy to identify.
			assertEquals(Arrays.toString(r), app.getString(r[10] == 1 ? R.string.not_found_record : R.string.start_big_end), answer(search));
		}
	}
}

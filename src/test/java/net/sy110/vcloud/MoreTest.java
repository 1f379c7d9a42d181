/*
 * Drives the rows of the More screen under Robolectric. Each test clicks a row on a freshly built
 * AcMoreNew, checks which screen the resulting Intent names, then builds that screen from the same
 * Intent and inspects it. State carries between steps through SharedPrefsUtil keys, the app's
 * in-memory data count and static fields such as AcNativeSetting.ckwurao, so a test resets what it
 * reads before it opens a screen. Work that a screen finishes later is waited on with idleUntil,
 * or by idling the main looper, before anything is asserted.
 */
package net.sy110.vcloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Player.Core.StandIn;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.Calendar;

import net.sy110.vcloud.entity.Config;
import net.sy110.vcloud.ui.wheelview.WheelView;
import net.sy110.vcloud.utils.SharedPrefsUtil;
import net.sy110.vcloud.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MoreTest extends AppTestBase {
	/**
	 * One mebibyte in bytes, 1048576; the statistics labels switch from K to M at this size.
	 */
	private static final long MB = 1024 * 1024;

	/** Clicks a row of the More screen and builds the screen it starts. */
	private static <T extends Activity> T open(int row, Class<T> type) {
		AcMoreNew more = Robolectric.buildActivity(AcMoreNew.class).setup().get();
		more.findViewById(row).performClick();
		// nextStarted returns the Intent the More screen started on the click. Its class must
		// match before the target is built from that Intent, so the target sees any extras.
		Intent it = nextStarted(more);
		assertEquals(type.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(type, it).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean checked(Activity a, int id) {
		return ((ToggleButton) a.findViewById(id)).isChecked();
	}

	private static void assertTexts(Activity a, String... texts) {
		// Labels are checked in this order: session, today, this month, history. The texts
		// argument must hold at least four values.
		int[] ids = { R.id.tv_data, R.id.tv_data_today, R.id.tv_data_month, R.id.tv_data_history };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(texts[i], text(a, ids[i]));
		}
	}

	private static void answer(int button) {
		// Only the most recent alert dialog is answered, so this must follow the click that opened
		// it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs whatever the button's handler posted, so assertions after answer() see its
		// effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void localSettingsKeptAcrossStarts() {
		// Both static toggles are zeroed first, so one click turns each of them on.
		AcNativeSetting.ckwurao = AcNativeSetting.ckvoice = 0;
		AcNativeSetting s = open(R.id.rl_settings, AcNativeSetting.class);
		s.findViewById(R.id.cbwurao).performClick();
		s.findViewById(R.id.cbvoice).performClick();
		s.findViewById(R.id.layout_ptz).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.ptz)).setCurrentItem(6);
		picker.findViewById(R.id.btn_sure).performClick();
		// Wheel index 6 shows as 7, so the ptz wheel starts at 1. The choice is saved under
		// "progresslength" as soon as it is confirmed.
		assertEquals("7", text(s, R.id.tv_ptz));
		assertEquals(7, SharedPrefsUtil.getValue(app, "progresslength", 0));

		AcNativeSetting.ckwurao = AcNativeSetting.ckvoice = 0; // a new process starts from the defaults
		AcNativeSetting again = open(R.id.rl_settings, AcNativeSetting.class);
		// With the statics zeroed again, the checked toggles and the "7" label can come only from
		// the saved values.
		assertTrue(checked(again, R.id.cbwurao));
		assertTrue(checked(again, R.id.cbvoice));
		assertEquals("7", text(again, R.id.tv_ptz));
	}

	@Test
	public void statisticsShownAndClearedAfterConfirming() {
		// Stored totals are 1, 2 and 3 MB, with 512 KB counted in memory. Each total label shows
		// stored plus in-memory; for example, today is 1 MB + 0.5 MB = "1.5M".
		SharedPrefsUtil.putLongValue(app, "day_data", MB);
		SharedPrefsUtil.putLongValue(app, "month_data", 2 * MB);
		SharedPrefsUtil.putLongValue(app, "history_data", 3 * MB);
		app.setDataCount(512 * 1024);
		AcStatistics s = open(R.id.rl_data_count, AcStatistics.class);
		assertTexts(s, "512K", "1.5M", "2.5M", "3.5M");
		s.findViewById(R.id.btn_clear).performClick();
		// Declining the confirmation leaves every label untouched.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTexts(s, "512K", "1.5M", "2.5M", "3.5M");
		s.findViewById(R.id.btn_clear).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// Confirming zeroes the three stored totals at once, while the session label keeps showing
		// 512K.
		assertTexts(s, "512K", "0", "0", "0");
		// A fresh screen formats each zero as "0K", and the session label no longer holds 512K.
		assertTexts(open(R.id.rl_data_count, AcStatistics.class), "0K", "0K", "0K", "0K");
	}

	@Test
	public void checkForUpdate() throws Exception {
		final byte[] apk = new byte[5000];
		// Port 0 lets the system choose a free loopback port; the URL below reads it back from
		// server.getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Serves 5000 zero bytes with an exact length header; the download must write all of them
		// out.
		server.createContext("/vc.apk", ex -> {
			ex.sendResponseHeaders(200, apk.length);
			ex.getResponseBody().write(apk);
			ex.close();
		});
		server.start();
		try {
			Robolectric.buildActivity(AcLogin.class).setup(); // reads the app's version and custom name
			String custom = app.getString(R.string.custom_name);
			// 1.0.0 is older than the app's 1.0.1 (see helpAndAbout), so the check must answer
			// with the no-update toast.
			StandIn.publishVersion(custom, "1.0.0", "Old", "", "old.apk", 1);
			final AcCheckUpdate u = open(R.id.rl_update, AcCheckUpdate.class);
			u.findViewById(R.id.check_version).performClick();
			final String latest = app.getString(R.string.version_noupdata);
			// The answer arrives later, so the toast is polled for instead of being asserted right
			// after the click.
			idleUntil("no-update toast", () -> latest.equals(ShadowToast.getTextOfLatestToast()));

			// Points the newer release at the local server, so the download never leaves this
			// machine.
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/vc.apk";
			StandIn.publishVersion(custom, "1.0.2", "Faster", url, "vc.apk", apk.length);
			u.findViewById(R.id.check_version).performClick();
			// 1.0.2 is newer, so an offer dialog appears, and its message is the published text
			// "Faster".
			idleUntil("offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Faster", shadowOf(offer).getMessage().toString());
			answer(DialogInterface.BUTTON_POSITIVE);
			// The progress dialog is captured right after accepting, before the download ends, so
			// its percent label can still be read once the install Intent exists.
			Dialog progress = ShadowDialog.getLatestDialog();
			idleUntil("install", () -> shadowOf(u).peekNextStartedActivity() != null);
			Intent install = nextStarted(u);
			// All 5000 bytes arrived, so the label reads 100%.
			assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_percent)).getText().toString());
			// The file lands in external storage under the published file name.
			File file = new File(Environment.getExternalStorageDirectory(), "vc.apk");
			assertEquals(apk.length, file.length());
			// The install Intent views the downloaded file with the APK MIME type, which Android
			// routes to the package installer.
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals(Uri.fromFile(file), install.getData());
			assertEquals("application/vnd.android.package-archive", install.getType());
		} finally {
			// Stopping with no delay frees the port even when an assertion above has failed.
			server.stop(0);
		}
	}

	@Test
	public void imageListNewestFirst() throws Exception {
		File dir = new File(app.getFilesDir(), "snapshot");
		// The directory is named but not yet created, so the first open finds no images.
		Config.SnapDir = dir.getPath();
		open(R.id.rl_image, AcImageList.class);
		assertEquals(app.getString(R.string.no_image), ShadowToast.getTextOfLatestToast());

		dir.mkdirs();
		String[] names = { "CAM1-1.jpg", "CAM1-3.jpg", "CAM1-2.jpg" };
		for (String name : names) {
			File f = new File(dir, name);
			// Creates empty files in the order 1, 3, 2.
			new FileOutputStream(f).close();
			// charAt(5) is the digit after "CAM1-", so modification times rise with it: '1', '2'
			// and '3' give 49, 50 and 51 million ms.
			f.setLastModified(1000000L * name.charAt(5));
		}
		ListView lv = (ListView) open(R.id.rl_image, AcImageList.class).findViewById(R.id.lv_image);
		assertEquals(3, lv.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			TextView name = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_image_name);
			// Rows come newest first (3, 2, 1), not in the 1, 3, 2 order in which the files were
			// made.
			assertEquals("CAM1-" + (3 - i) + ".jpg", name.getText().toString());
		}
	}

	@Test
	public void wifiSetUp() throws Exception {
		// An offline camera marked wifiPending; the tool should give it the network and bring it
		// online.
		final StandIn.Camera cam = StandIn.addCamera("CAM9", "admin", "", 1);
		cam.online = false;
		cam.wifiPending = true;
		final AcWifiTool w = open(R.id.rl_wifi_settings, AcWifiTool.class);
		// An empty SSID must be refused before anything reaches the camera.
		type(w, R.id.et_wifi_ssid, "");
		w.findViewById(R.id.btn_wifi_start).performClick();
		assertEquals(app.getString(R.string.input_not_empty), ShadowToast.getTextOfLatestToast());
		assertNull(cam.wifiSsid);

		type(w, R.id.et_wifi_ssid, "HomeNet");
		type(w, R.id.et_wifi_password, "secret");
		w.findViewById(R.id.btn_wifi_start).performClick();
		final String result = app.getString(R.string.wifi_result, 1);
		// The result label is filled later, with wifi_result formatted with 1.
		idleUntil("result", () -> result.equals(text(w, R.id.tv_wifi_result)));
		assertEquals("HomeNet", cam.wifiSsid);
		assertTrue(cam.online);
	}

	@Test
	public void helpAndAbout() {
		// Building AcLogin reads the app version, which the about screen then shows as 1.0.1.
		Robolectric.buildActivity(AcLogin.class).setup();
		assertEquals(app.getString(R.string.version, "1.0.1"), text(open(R.id.rl_help_about, AcHelpAbout.class), R.id.tv_version));
		// rl_about opens AcHelp, titled with the about string, while rl_help_about opens
		// AcHelpAbout.
		AcHelp help = open(R.id.rl_about, AcHelp.class);
		assertEquals(app.getString(R.string.about), text(help, R.id.title_name));
		help.findViewById(R.id.back_btn).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void changeValueUnits() {
		AcStatistics s = Robolectric.buildActivity(AcStatistics.class).setup().get();
		// Inputs are bytes. Anything below 1024 rounds down to "0K", so K counts whole kibibytes.
		assertEquals("0K", s.changeValue(1023));
		assertEquals("1023K", s.changeValue(1023 * 1024));
		// From one MB upward the unit is M, and whole values print without a decimal, e.g. "2M".
		assertEquals("1M", s.changeValue(MB));
		assertEquals("2M", s.changeValue(2 * MB));
		// 1536000 bytes is about 1.46 MB and prints with one decimal as "1.5M".
		assertEquals("1.5M", s.changeValue(1536000));
	}

	/** Runs a start with stored totals of 10 and 5 counted in memory; returns {first start, day, month, total}. */
	private long[] start(Calendar last) {
		// Each stored total starts at 10 and the session count at 5, so a kept total ends at 15
		// and a rolled-over one at 0.
		for (String key : new String[] { "day_data", "month_data", "history_data" }) {
			SharedPrefsUtil.putLongValue(app, key, 10);
		}
		// Null leaves last_start_date unset, as on the very first start.
		if (last != null) {
			SharedPrefsUtil.putLongValue(app, "last_start_date", last.getTimeInMillis());
		}
		app.setDataCount(5);
		boolean first = Utility.isDayOrMonthFirstStart(app);
		// Every start zeroes the in-memory count, whatever else it does.
		assertEquals(0, app.getDataCount());
		return new long[] { first ? 1 : 0, SharedPrefsUtil.getLongValue(app, "day_data", -1),
				SharedPrefsUtil.getLongValue(app, "month_data", -1), SharedPrefsUtil.getLongValue(app, "history_data", -1) };
	}

	@Test
	public void startsRollTotalsOverByDayAndMonth() {
		Calendar now = Calendar.getInstance();
		Calendar otherDay = (Calendar) now.clone();
		// Same month and year but a different day: the 1st, or the 2nd when today is the 1st.
		otherDay.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
		Calendar lastYear = (Calendar) now.clone();
		// Same month number a year earlier, so the month rollover must also compare the year.
		lastYear.add(Calendar.YEAR, -1);
		// No saved date counts as a first start but keeps every total: 10 + 5 = 15.
		assertArrayEquals(new long[] { 1, 15, 15, 15 }, start(null));
		// Same day: not a first start, and nothing resets.
		assertArrayEquals(new long[] { 0, 15, 15, 15 }, start(now));
		// New day: today's total drops to 0, while month and history keep 15.
		assertArrayEquals(new long[] { 1, 0, 15, 15 }, start(otherDay));
		// Different month: day and month both drop to 0, while history always keeps 15.
		assertArrayEquals(new long[] { 1, 0, 0, 15 }, start(lastYear));
	}
}

/*
 * Tests the alarm settings screen and the push service against the StandIn server. Each test
 * creates account "u" holding camera CAM1, signs in through the sign-in screen, and then drives
 * screens and the service. Because worker threads do the loading, saving and pushing, results are
 * polled with idleUntil. The first test checks that saving without changes sends nothing, that
 * edited values reach the camera and that a failed load blocks saving. The second test checks that
 * notifications, vibration and sound follow the local check boxes, and that a password change made
 * elsewhere produces the re-login notice.
 */
package net.sy110.vcloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Player.Core.PlayerClient;
import com.Player.Core.StandIn;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TLoginParam;

import net.sy110.vcloud.ui.wheelview.WheelView;
import net.sy110.vcloud.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

public class AlarmTest extends AppTestBase {
	/**
	 * The camera id shared by the set-up helper and both tests.
	 */
	private static final String CAM = "CAM1";

	private static PlayerClient session() {
		// Opens a session as account "u" separate from the app's own session, with its own client
		// id. The tests use it to set up the account and later to change the password.
		PlayerClient pc = new PlayerClient();
		pc.InitParam("server.example", 8300, "u", "pw", "other-phone", new TLoginParam());
		pc.LoginEx();
		return pc;
	}

	/** Account "u" holding camera CAM1 named "Door" (motion level 2), signed in; returns the sign-in screen. */
	private AcLogin signInWithCamera() throws Exception {
		// The account must exist on the server before session() signs in with it.
		StandIn.addAccount(SERVER, "u", "pw", "u@x");
		// Motion level 2 is the value the settings screen is expected to show once it has loaded.
		StandIn.addCamera(CAM, "admin", "1", 1).motionLevel = 2;
		PlayerClient pc = session();
		TDevNodeInfor info = new TDevNodeInfor();
		info.pDevId = CAM;
		info.pDevUser = "admin";
		info.pDevPwd = "1";
		info.sNodeName = "Door";
		info.iChNo = 1;
		// Because the parent is null, the camera is added at the top of the tree, so the device
		// list shows it as its only row.
		pc.AddDevNode(null, info);
		// This helper session signs out so that only the app's session, opened by signIn, is left.
		pc.Logout();
		return signIn("u", "pw");
	}

	private static Intent awaitStarted(final Activity a) throws Exception {
		// The started intent is only peeked at here, so it stays queued until nextStarted takes
		// it.
		idleUntil("next screen", () -> shadowOf(a).peekNextStartedActivity() != null);
		return nextStarted(a);
	}

	private static String ticker(NotificationManager nm) {
		// The service posts under id 1, so each new alarm replaces the earlier notification, and
		// the ticker shows the latest one. When nothing has been posted, this returns null.
		Notification n = shadowOf(nm).getNotification(1);
		return n == null ? null : n.tickerText.toString();
	}

	@Test
	public void alarmSettingsSendOnlyChangedValues() throws Exception {
		AcLogin login = signInWithCamera();
		final PlayerClient pc = app.getPlayerclient();
		// Alarm type "1" is set on the camera, so the arm toggle should start checked. No push is
		// registered for this phone, so the notify toggle should start unchecked.
		pc.SetAlarm(CAM, "1");
		// The list screen is built from the intent that the sign-in screen left queued.
		AcLiveListNew list = Robolectric.buildActivity(AcLiveListNew.class, nextStarted(login)).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.lvLive);
		idleUntil("list", () -> lv.getAdapter().getCount() == 1);
		// The row is built fresh from the adapter, and clicking its settings button is still
		// expected to open AcModifyDevice.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.item_stting).performClick();
		AcModifyDevice modify = Robolectric.buildActivity(AcModifyDevice.class, awaitStarted(list)).setup().get();
		modify.findViewById(R.id.tv_modify_alarm).performClick();
		AcAlertSettings s = Robolectric.buildActivity(AcAlertSettings.class, nextStarted(modify)).setup().get();
		final TextView level = (TextView) s.findViewById(R.id.tv_sensor);
		// The settings load on a worker thread; the level text changing to "2" shows that loading
		// has finished.
		idleUntil("settings loaded", () -> "2".equals(level.getText().toString()));
		ToggleButton arm = (ToggleButton) s.findViewById(R.id.toggle_action_switch);
		ToggleButton notify = (ToggleButton) s.findViewById(R.id.toggle_notify);
		assertTrue(arm.isChecked());
		assertFalse(notify.isChecked());

		// Saving with nothing changed should close the progress dialog but keep the screen open,
		// and the server should still hold alarm type table "1".
		s.findViewById(R.id.save_btn).performClick();
		idleFor(300);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(s.isFinishing());
		assertEquals("1", pc.GetAlarmSetting(CAM).sAlarmTypeTable);

		// Arming is turned off and pushes are turned on. In the picker, item 4 gives level "5", as
		// the next assertion confirms.
		arm.performClick();
		notify.performClick();
		s.findViewById(R.id.rl_sensor_level).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.ptz)).setCurrentItem(4);
		picker.findViewById(R.id.btn_sure).performClick();
		assertEquals("5", level.getText().toString());
		s.findViewById(R.id.save_btn).performClick();
		// After the save, the camera is expected to hold motion level 5, one notify target and no
		// alarm (bIfSetAlarm 0).
		idleUntil("saved", () -> StandIn.camera(CAM).motionLevel == 5 && pc.GetAlarmSetting(CAM).iNotifyNum == 1
				&& pc.GetAlarmSetting(CAM).bIfSetAlarm == 0);
		idleUntil("closed", s::isFinishing);
		assertEquals(s.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());

		// a load that fails ends the progress and says so; save then sends nothing
		pc.Logout();
		AcAlertSettings failed = Robolectric.buildActivity(AcAlertSettings.class, s.getIntent()).setup().get();
		// The progress dialog closing is taken as the sign that the failed load has ended.
		idleUntil("load failed", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(s.getString(R.string.get_parameters_failed), ShadowToast.getTextOfLatestToast());
		failed.findViewById(R.id.save_btn).performClick();
		assertFalse(failed.isFinishing());
	}

	@Test
	public void alarmPushFollowsLocalSettings() throws Exception {
		signInWithCamera();
		final PlayerClient pc = app.getPlayerclient();
		// Arming all alarm types and registering a push for this phone's IMSI lets alarms on CAM1
		// reach the push service.
		pc.SetAlarm(CAM, "1,2,3,4,5");
		pc.SetAlarmPush(CAM, Utils.getImsi(app));
		// Both static check-box states are set to 0 before the settings screen is built, so it
		// starts from a known state. The first click on cbwurao then turns on the mode that
		// suppresses notifications and vibration.
		AcNativeSetting.ckwurao = AcNativeSetting.ckvoice = 0;
		AcNativeSetting settings = Robolectric.buildActivity(AcNativeSetting.class).setup().get();
		settings.findViewById(R.id.cbwurao).performClick();
		// Media info is registered for the alarm sound so the service's MediaPlayer can prepare
		// it: 1000 ms long, with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.alarm),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Calling startCommand on the built service starts its push loop, which picks up alarms
		// raised on StandIn.
		final PushService service = Robolectric.buildService(PushService.class).create().startCommand(0, 1).get();
		final NotificationManager nm = app.getSystemService(NotificationManager.class);
		Vibrator vibrator = app.getSystemService(Vibrator.class);

		StandIn.raiseAlarm(CAM, 1, "motion");
		// Even with notifications suppressed, the alarm still lands in the app's alarm list.
		idleUntil("alarm taken", () -> app.getAlarmList().size() == 1);
		assertEquals(0, shadowOf(nm).size());
		assertFalse(shadowOf(vibrator).isVibrating());

		// Clicking cbwurao a second time lets notifications and vibration through. Sound stays off
		// until cbvoice is clicked.
		settings.findViewById(R.id.cbwurao).performClick();
		StandIn.raiseAlarm(CAM, 1, "motion");
		idleUntil("notification", () -> shadowOf(nm).size() == 1);
		assertEquals("motion", ticker(nm));
		assertTrue(shadowOf(vibrator).isVibrating());
		assertFalse(service.mediaPlayerAlarm.isPlaying());

		settings.findViewById(R.id.cbvoice).performClick();
		StandIn.raiseAlarm(CAM, 1, "fire");
		idleUntil("sound", () -> service.mediaPlayerAlarm.isPlaying());
		assertEquals("fire", ticker(nm));

		// A different session changes the account password; the app's client is then expected to
		// sign out and post the re-login notice.
		session().ModifyUserPwd("u", "pw", "new");
		idleUntil("client released", () -> !pc.IsLogin());
		assertEquals(app.getString(R.string.re_login_error), ticker(nm));
		// All notifications are cleared first, so the next ticker check can only see a notice
		// posted by the reconnect.
		nm.cancelAll();
		// Because the password has changed, this attempt fails, and the same notice has to be
		// posted again.
		service.reconnetClient(new PlayerClient()); // signs in again with the password it knew
		idleUntil("re-login notice", () -> ticker(nm) != null);
		assertEquals(app.getString(R.string.re_login_error), ticker(nm));
	}
}

/*
 * Robolectric tests of the single-camera player AcLivePlay opened from AcLiveListNew, plus
 * PlayLayout's reconnect rules driven directly. deviceList seeds account "u" through a separate
 * PlayerClient and signs in. open clicks a row, builds the player from the intent it started and
 * waits until tvState reads playing. fromMore reaches the settings, image and statistics screens
 * through the list's more menu. Tests read and set StandIn camera fields (lastPtzCmd, probe,
 * online), and the @After stops PlayLayout's polling threads that open started.
 */
package net.sy110.vcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Core.StandIn;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TLoginParam;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.sy110.vcloud.entity.Config;
import net.sy110.vcloud.entity.PlayLayout;
import net.sy110.vcloud.entity.PlayNode;
import net.sy110.vcloud.ui.wheelview.WheelView;
import net.sy110.vcloud.utils.ApplicationUtils;
import net.sy110.vcloud.utils.CommonData;
import net.sy110.vcloud.utils.ReadRecord;
import net.sy110.vcloud.utils.StreamData;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class LivePlayTest extends AppTestBase {
	/**
	 * Set by deviceList; open and fromMore start their screens from it.
	 */
	private AcLiveListNew list;
	/**
	 * Set by open; null when a test never plays, which stopPolling checks.
	 */
	private AcLivePlay live;

	@After
	public void stopPolling() {
		if (live != null) {
			live.playLayout.stopRun();
		}
	}

	/** Signs in as "u" holding one camera per UMID (made unless the test made it); returns the device list once shown. */
	static AcLiveListNew deviceList(AppTestBase test, final String... umids) throws Exception {
		StandIn.addAccount(SERVER, "u", "pw", "u@x");
		PlayerClient other = new PlayerClient();
		other.InitParam("server.example", 8300, "u", "pw", "", new TLoginParam());
		other.LoginEx();
		for (String umid : umids) {
			// A camera the test added beforehand keeps its own probe or online value.
			if (StandIn.camera(umid) == null) {
				StandIn.addCamera(umid, "admin", "1", 1);
			}
			TDevNodeInfor info = new TDevNodeInfor();
			info.pDevId = umid;
			info.pDevUser = "admin";
			info.pDevPwd = "1";
			info.sNodeName = umid;
			info.iChNo = 1;
			other.AddDevNode(null, info);
		}
		// The seeding client logs out before the app signs in with its own.
		other.Logout();
		AcLiveListNew list = Robolectric.buildActivity(AcLiveListNew.class, nextStarted(test.signIn("u", "pw"))).setup().get();
		final ListView rows = list.findViewById(R.id.lvLive);
		idleUntil("device list", () -> rows.getCount() == umids.length);
		return list;
	}

	static Intent awaitStarted(final Activity from) throws Exception {
		// One-element array so the lambda can hand back the intent it polled for.
		final Intent[] next = new Intent[1];
		idleUntil("next screen", () -> (next[0] = nextStarted(from)) != null);
		return next[0];
	}

	private void play(String... umids) throws Exception {
		list = deviceList(this, umids);
		open(0);
	}

	/** Plays the camera in the given row of the list; returns the player's controller once playing. */
	private ActivityController<AcLivePlay> open(int row) throws Exception {
		((ListView) list.findViewById(R.id.lvLive)).performItemClick(null, row, row);
		// Both are set before the player is built, because setup runs its lifecycle at once.
		PushService.playClientIsAlive = app.getPlayerclient().IsLogin();
		ApplicationUtils.netState(app);
		ActivityController<AcLivePlay> player = Robolectric.buildActivity(AcLivePlay.class, nextStarted(list)).setup();
		live = player.get();
		waitState(R.string.playing);
		return player;
	}

	private <T extends Activity> T fromMore(int row, Class<T> screen) {
		list.findViewById(R.id.menu_btn_more).performClick();
		// Each screen is built from the intent the previous one started: list to AcMoreNew to the
		// row's screen.
		Activity more = Robolectric.buildActivity(AcMoreNew.class, nextStarted(list)).setup().get();
		more.findViewById(row).performClick();
		return Robolectric.buildActivity(screen, nextStarted(more)).setup().get();
	}

	private void waitState(final int res) throws Exception {
		idleUntil(app.getString(res), () -> text(R.id.tvState).equals(app.getString(res)));
	}

	private String text(int id) {
		return ((TextView) live.findViewById(id)).getText().toString();
	}

	private int color(int id) {
		return ((TextView) live.findViewById(id)).getCurrentTextColor();
	}

	private void click(int id) {
		live.findViewById(id).performClick();
	}

	private static void touch(View v, int action, int x, int y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * A down at fromX and an up at toX on y 300, with no move events; 315 to 10 is a leftward
	 * swipe.
	 */
	private void swipe(int fromX, int toX) {
		touch(live.playLayout, MotionEvent.ACTION_DOWN, fromX, 300);
		touch(live.playLayout, MotionEvent.ACTION_UP, toX, 300);
	}

	/**
	 * Checks the command and length the camera last received, while the button is still held.
	 */
	private void press(int button, int cmd, int len) {
		touch(live.findViewById(button), MotionEvent.ACTION_DOWN, 5, 5);
		assertEquals(cmd, StandIn.camera("CAM1").lastPtzCmd);
		assertEquals(len, StandIn.camera("CAM1").lastPtzLen);
	}

	/** True once every PlayLayout polling thread waits for the camera model's lock. */
	private static boolean pollersBlocked() {
		// Pollers are recognised by "PlayLayout$" in their stacks; with none found it returns
		// false, so a wait cannot pass before they start.
		boolean any = false;
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (Arrays.toString(t.getValue()).contains("PlayLayout$")) {
				any = true;
				if (t.getKey().getState() != Thread.State.BLOCKED) {
					return false;
				}
			}
		}
		return any;
	}

	@Test
	public void clickOnCameraPlaysItStopAndPlayAgain() throws Exception {
		// Lower bound for the last-play time recorded when playing resumes.
		long start = System.currentTimeMillis();
		play("CAM1");
		assertEquals("CAM1", text(R.id.tvshowName));
		click(R.id.tv_play);
		waitState(R.string.stop);
		assertEquals(app.getString(R.string.play), text(R.id.tv_play));
		// holding the model's lock makes the next report come before the camera answers
		synchronized (standInLock()) {
			// Waiting until every poller is parked on the lock means connecting is the first state
			// shown after the click.
			idleUntil("pollers waiting", LivePlayTest::pollersBlocked);
			click(R.id.tv_play);
		}
		waitState(R.string.connecting);
		waitState(R.string.playing);
		assertEquals(app.getString(R.string.paused), text(R.id.tv_play));
		// One last-time record, for this device, no earlier than the test's start.
		List<PlayNode> times = ReadRecord.readLastTimes(StreamData.lastTimeXmlname);
		assertEquals(1, times.size());
		assertEquals(AcLivePlay.playNode.getDeviceID(), times.get(0).getdevID());
		assertTrue(times.get(0).getLasttime() >= start);
	}

	@Test
	public void ptzPadPresetsAndZoomSendTheirCommands() throws Exception {
		list = deviceList(this, "CAM1");
		fromMore(R.id.rl_settings, AcNativeSetting.class).findViewById(R.id.layout_ptz).performClick();
		Dialog speed = ShadowDialog.getLatestDialog();
		((WheelView) speed.findViewById(R.id.ptz)).setCurrentItem(6);
		speed.findViewById(R.id.btn_sure).performClick();
		open(0);
		// A tap at (15,40) on the play area shows the PTZ deck.
		touch(live.playLayout, MotionEvent.ACTION_DOWN, 15, 40);
		touch(live.playLayout, MotionEvent.ACTION_UP, 15, 40);
		assertEquals(View.VISIBLE, live.findViewById(R.id.cloud_deck).getVisibility());
		press(R.id.btn_up, AcLivePlay.MD_UP, 7);
		touch(live.findViewById(R.id.btn_up), MotionEvent.ACTION_UP, 5, 5);
		assertEquals(AcLivePlay.MD_STOP, StandIn.camera("CAM1").lastPtzCmd);
		press(R.id.btn_book_3, AcLivePlay.ACTION_GOTO_PRESET_POSITION, 3);
		press(R.id.btn_zoomin, AcLivePlay.ACTION_Circle_Add, 10);
		press(R.id.btn_zoomout, AcLivePlay.ACTION_Circle_Reduce, 11);
		press(R.id.btn_Changing, AcLivePlay.ACTION_ZOOMADD, 12);
		press(R.id.btn_AperTure, AcLivePlay.ACTION_FOCUSADD, 13);
	}

	@Test
	public void snapshotRecordAndThumbnail() throws Exception {
		play("CAM1");
		// Half a second of looper time lets the thumbnail be written, named after the UMID and a
		// dash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(new File(Config.ThumbDir).list()[0].startsWith("CAM1-"));
		click(R.id.tv_cloud_snap);
		File[] snaps = new File(Config.SnapDir).listFiles();
		assertEquals(1, snaps.length);
		byte[] jpeg = Files.readAllBytes(snaps[0].toPath());
		// A snapshot must start with the JPEG start-of-image bytes FF D8.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		ListView images = fromMore(R.id.rl_image, AcImageList.class).findViewById(R.id.lv_image);
		assertEquals(1, images.getCount());
		TextView name = images.getAdapter().getView(0, null, images).findViewById(R.id.tv_image_name);
		assertEquals(snaps[0].getName(), name.getText().toString());
		// The blue text colour marks an active button, so recording start and end are detected by
		// colour.
		final int blue = app.getResources().getColor(R.color.menu_bule);
		click(R.id.tv_cloud_record);
		idleUntil("recording shown", () -> color(R.id.tv_cloud_record) == blue);
		click(R.id.tv_cloud_record);
		idleUntil("recording ended", () -> color(R.id.tv_cloud_record) != blue);
		assertTrue(new File(Config.RecordDir).list()[0].startsWith("CAM1-"));
	}

	@Test
	public void soundAndTalkExcludeEachOtherQualityOnlyWhilePlaying() throws Exception {
		play("CAM1");
		int blue = app.getResources().getColor(R.color.menu_bule);
		click(R.id.tv_cloud_sound);
		assertTrue(live.playLayout.getAudio());
		assertEquals(blue, color(R.id.tv_cloud_sound));
		// Talk turns audio off, and sound turns talk off again; only the active button stays blue.
		click(R.id.tv_cloud_talk);
		assertTrue(live.playLayout.isPPT());
		assertFalse(live.playLayout.getAudio());
		assertEquals(blue, color(R.id.tv_cloud_talk));
		assertFalse(blue == color(R.id.tv_cloud_sound));
		click(R.id.tv_cloud_sound);
		assertFalse(live.playLayout.isPPT());
		assertTrue(live.playLayout.getAudio());
		assertFalse(blue == color(R.id.tv_cloud_talk));
		click(R.id.tv_video_quality);
		assertEquals(app.getString(R.string.vieoq_h), text(R.id.tv_video_quality));
		// The high-quality stream is confirmed by tvState1 starting with 25fps.
		idleUntil("main stream", () -> text(R.id.tvState1).startsWith("25fps"));
		// Once stopped, a quality change is refused with a toast and the label stays on high.
		click(R.id.tv_play);
		click(R.id.tv_video_quality);
		assertEquals(app.getString(R.string.vieoq_alarm), ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.vieoq_h), text(R.id.tv_video_quality));
	}

	@Test
	public void alarmButtonArmsAndDisarmsTheCamera() throws Exception {
		// Every sound the player loads gets a 100 ms duration with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// probe starts at 1; disarming sets it to 0 and arming back to 1.
		StandIn.addCamera("CAM1", "admin", "1", 1).probe = 1;
		play("CAM1");
		// the player asks the camera on every 15th state report (about 12 s)
		idleUntil("arm state", () -> text(R.id.tv_cloud_alarm).equals(app.getString(R.string.alarm_bufang)));
		click(R.id.tv_cloud_alarm);
		idleUntil("disarmed", () -> app.getString(R.string.alarm_chefang_ok).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, StandIn.camera("CAM1").probe);
		assertEquals(app.getString(R.string.alarm_chefang), text(R.id.tv_cloud_alarm));
		click(R.id.tv_cloud_alarm);
		idleUntil("armed", () -> app.getString(R.string.alarm_bufang_ok).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, StandIn.camera("CAM1").probe);
	}

	@Test
	public void dataStatisticsAddUpEveryPlay() throws Exception {
		list = deviceList(this, "CAM1", "CAM2");
		long sum = 0;
		for (int i = 0; i < 2; i++) {
			// Each of the two cameras is played briefly, then destroyed and its polling stopped;
			// its own data count must be positive. The app total must equal the sum, and the
			// statistics screen shows changeValue of it.
			ActivityController<AcLivePlay> player = open(i);
			idleFor(50);
			player.pause().stop().destroy();
			live.playLayout.stopRun();
			assertTrue(live.getDataCount() > 0);
			sum += live.getDataCount();
		}
		assertEquals(sum, app.getDataCount());
		AcStatistics s = fromMore(R.id.rl_data_count, AcStatistics.class);
		assertEquals(s.changeValue(sum), ((TextView) s.findViewById(R.id.tv_data)).getText().toString());
	}

	@Test
	public void swipePlaysNextOrPreviousOnlineCamera() throws Exception {
		// CAM2 is offline, so swipes from CAM1 skip it both ways.
		StandIn.addCamera("CAM2", "admin", "1", 1).online = false;
		play("CAM1", "CAM2", "CAM3");
		swipe(315, 10);
		assertEquals(app.getString(R.string.play_next) + " CAM3", ShadowToast.getTextOfLatestToast());
		assertEquals("CAM3", text(R.id.tvshowName));
		assertEquals("CAM3", live.playLayout.canvas.DevId);
		swipe(10, 315);
		assertEquals(app.getString(R.string.play_last) + " CAM1", ShadowToast.getTextOfLatestToast());
		assertEquals("CAM1", text(R.id.tvshowName));
		// the camera shown and every one after it offline: the swipe stays where it is
		StandIn.camera("CAM1").online = StandIn.camera("CAM3").online = false;
		// The node list is reloaded so the app sees the new online flags.
		CommonData.GetDataFromServer(app.getPlayerclient(), app.getNodeList());
		swipe(315, 10);
		assertEquals(app.getString(R.string.camera_offline_last), ShadowToast.getTextOfLatestToast());
		swipe(10, 315);
		assertEquals(app.getString(R.string.can_not_play_next) + " CAM1", ShadowToast.getTextOfLatestToast());
		assertEquals("CAM1", text(R.id.tvshowName));
	}

	@Test
	public void reconnetStateRules() throws Exception {
		PlayLayout l = new PlayLayout(app);
		// PlayLayout is driven without an activity: prepared for CAM1 and played directly.
		l.initeView(app, true);
		l.canvas.Prepare("CAM1", "CAM1", true, 0, 1);
		l.playAll();
		l.reconnet(0); // a play is timed from its own start, not from the layout's last change
		// From connecting with state 0 the limit is 20 s: 19 s still connecting, 20.001 s fails.
		assertEquals(PlayLayout.CONNECTTING, after(l, 19000, 0));
		assertEquals(PlayLayout.CONNECTTING_FAIL, after(l, 20001, 0));
		l.playAll();
		// With CONNECTTING reported the limit is 30 s; a reported failure sticks at once.
		assertEquals(PlayLayout.CONNECTTING, after(l, 29000, PlayLayout.CONNECTTING));
		assertEquals(PlayLayout.CONNECTTING_FAIL, after(l, 30001, PlayLayout.CONNECTTING));
		l.playAll();
		assertEquals(PlayLayout.CONNECTTING_FAIL, after(l, 0, PlayLayout.CONNECTTING_FAIL));
		l.playAll();
		assertEquals(PlayLayout.PLAYING, after(l, 0, PlayLayout.PLAYING));
		// While playing, an unknown report of -9 fails only after 10 s; a report of STOP after
		// playing fails at once.
		assertEquals(PlayLayout.PLAYING, after(l, 9000, -9));
		assertEquals(PlayLayout.CONNECTTING_FAIL, after(l, 10001, -9));
		l.playAll();
		after(l, 0, PlayLayout.PLAYING);
		assertEquals(PlayLayout.CONNECTTING_FAIL, after(l, 0, PlayLayout.STOP));
		// These codes stick even when PLAYING is reported a minute later.
		for (int code : new int[] { -101, -102, -111 }) {
			l.playAll();
			assertEquals(code, after(l, 0, code));
			assertEquals(code, after(l, 60000, PlayLayout.PLAYING));
		}
		l.playAll();
		// After stopChannel every later report leaves the flow at STOP.
		l.stopChannel();
		assertEquals(PlayLayout.STOP, after(l, 60000, PlayLayout.PLAYING));
		assertEquals(PlayLayout.STOP, after(l, 0, -101));
	}

	/** The play flow state after a poll that reports the player state the given time after the last change. */
	private static int after(PlayLayout l, long millis, int state) throws Exception {
		// Sets the private reconnectTime to now minus millis by reflection, so reconnet sees that
		// much time elapsed; it then reads iPlayFlowState.
		Field since = PlayLayout.class.getDeclaredField("reconnectTime");
		Field flow = PlayLayout.class.getDeclaredField("iPlayFlowState");
		since.setAccessible(true);
		flow.setAccessible(true);
		since.setLong(l, System.currentTimeMillis() - millis);
		l.reconnet(state);
		return flow.getInt(l);
	}
}

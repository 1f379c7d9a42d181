/*
 * Robolectric tests of the signed-in home screen AcMain. They cover the sliding-menu rows that
 * swap the fragment in main_content, the device tree, the play fragment's controls, favourites,
 * and the "more" rows ending in logout. HomeScreens builds the shared fixture: openHome seeds the
 * account through a separate PlayerClient, signs in, then opens AcLiveListNew and AcMain from the
 * intents each screen started, so it must run before any helper that reads main. Helpers that act
 * drain the main looper, so fragment swaps and toasts are done before the next assertion. Rows and
 * player states arrive asynchronously, so the wait helpers poll through idleUntil.
 */
package net.sy110.vcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Core.StandIn;
import com.Player.Source.TDevNodeInfor;

import java.io.File;
import java.util.concurrent.Callable;

import net.sy110.vcloud.entity.Config;
import net.sy110.vcloud.fragment.FgListManagerNew;
import net.sy110.vcloud.fragment.FgPlay;
import net.sy110.vcloud.utils.CommonData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** AcMain after sign-in, with the helpers HomeTest and AlertsTest share. */
abstract class HomeScreens extends AppTestBase {
	/**
	 * Kept so playFragmentControls can drive configuration changes through it; main is its
	 * activity until that test replaces it with a fresh AcMain.
	 */
	ActivityController<AcMain> home;
	AcMain main;
	/**
	 * The device list AcMain was opened from; loggedOut requires it to finish as well.
	 */
	AcLiveListNew devices;

	/**
	 * Account "ann" with armed camera Door (CAM1) and DVR Shop (4 channels, CH3 and CH4 offline), signed in; AcMain,
	 * opened by the device list's menu button, on its list.
	 */
	void openHome() throws Exception {
		StandIn.addAccount(SERVER, "ann", "secret", "ann@example.com");
		StandIn.addCamera("CAM1", "admin", "pw", 1);
		StandIn.addCamera("DVR1", "admin", "pw", 2);
		// The server side is seeded by this separate client, which logs in, adds both nodes, arms
		// CAM1 and is released before the app signs in with its own client.
		PlayerClient pc = new PlayerClient();
		pc.InitParam("server.example", 8300, "ann", "secret", "", null);
		pc.LoginEx();
		pc.AddDevNode(null, device("Door", "CAM1", 1));
		pc.AddDevNode(null, device("Shop", "DVR1", 4));
		// Only Door is armed, so Shop's channels stay unarmed, which
		// playFragmentRefusesOfflineUnarmedAndStopped relies on.
		pc.SetAlarm("CAM1", "1");
		pc.RealseClient();
		AcLogin login = signIn("ann", "secret");
		PushService.playClientIsAlive = true;
		// setup() runs create, start and resume on the screen built from the intent the sign-in
		// started.
		devices = Robolectric.buildActivity(AcLiveListNew.class, nextStarted(login)).setup().get();
		devices.findViewById(R.id.menu_btn).performClick();
		// The menu button on the device list started AcMain; nextStarted(devices) hands that
		// intent to the builder.
		home = Robolectric.buildActivity(AcMain.class, nextStarted(devices)).setup();
		main = home.get();
		// The top level lists devices, not channels: two rows, Door and Shop.
		waitRows(2);
	}

	/**
	 * Builds a cloud-connected node with the same admin/pw credentials given to addCamera.
	 */
	private static TDevNodeInfor device(String name, String umid, int channels) {
		TDevNodeInfor info = new TDevNodeInfor();
		info.sNodeName = name;
		info.pDevId = umid;
		info.pDevUser = "admin";
		info.pDevPwd = "pw";
		info.iChNo = channels;
		info.iConnMode = PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD;
		return info;
	}

	/**
	 * Searches only inside main_content, so views of fragments not currently shown come back null;
	 * menuRowsSwitchFragmentAndDevicesRootBackLogsOut relies on that.
	 */
	View shown(int id) {
		return main.findViewById(R.id.main_content).findViewById(id);
	}

	ListView list() {
		return (ListView) shown(R.id.lvLive);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Searches the whole decor view, so it also finds title views outside main_content such as
	 * title_tv and tv_title.
	 */
	String text(int id) {
		return text(main.getWindow().getDecorView(), id);
	}

	/**
	 * getChildAt counts laid-out children, not adapter positions; the lists here are short enough
	 * that both agree.
	 */
	String row(int position, int id) {
		return text(list().getChildAt(position), id);
	}

	void pick(AdapterView<?> view, int position) {
		shadowOf(view).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Compares the adapter's count, so it passes once the data is loaded, even before the rows are
	 * laid out.
	 */
	void waitRows(final int count) throws Exception {
		idleUntil(count + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return list().getAdapter().getCount() == count;
			}
		});
	}

	void waitState(final int state) throws Exception {
		idleUntil(main.getString(state), new Callable<Boolean>() {
			public Boolean call() {
				return text(R.id.tvState).equals(main.getString(state));
			}
		});
	}

	void click(int id) {
		shown(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A single event at (0,0) with no looper drain, so callers assert the press or release right
	 * after it.
	 */
	void touch(int id, int action) {
		shown(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/**
	 * Returns the resource id the ImageView's drawable was created from, for comparison with
	 * R.drawable ids.
	 */
	int icon(int id) {
		return shadowOf(((ImageView) shown(id)).getDrawable()).getCreatedFromResId();
	}

	void menu(int row) {
		// The menu is opened first so the row is clicked as a user would; a completed switch
		// closes it again.
		main.getSlidingMenu().showMenu();
		main.findViewById(row).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}

public class HomeTest extends HomeScreens {

	/** Waits for a logout to finish AcMain; it must also close the device list and sign the client out. */
	private Intent loggedOut() throws Exception {
		// Waits on main finishing; only after that is the AcLogin intent checked, and the looper
		// is drained once more before the device list and the client are checked.
		idleUntil("logout", new Callable<Boolean>() {
			public Boolean call() {
				return main.isFinishing();
			}
		});
		Intent login = nextStarted(main);
		assertEquals(AcLogin.class.getName(), login.getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(devices.isFinishing());
		assertFalse(app.getPlayerclient().IsLogin());
		return login;
	}

	/** Presses a logout button, then leaves its progress and switches screens before the sign-out is done. */
	private void logOutAndSwitch(int button) throws Exception {
		// With the lock held the sign-out cannot complete, so the progress dialog is dismissed and
		// the screen switched while it is still pending; loggedOut runs after the lock is
		// released.
		synchronized (standInLock()) {
			shown(button).performClick();
			ShadowDialog.getLatestDialog().onBackPressed();
			menu(R.id.main_menu_favorite);
		}
	}

	/**
	 * Only an FgPlay after menu(R.id.main_menu_play); any other fragment makes the cast throw.
	 */
	private FgPlay play() {
		return (FgPlay) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	@Test
	public void menuRowsSwitchFragmentAndDevicesRootBackLogsOut() throws Exception {
		openHome();
		// Each menu row is paired with a view that only its fragment contains.
		int[][] rows = { { R.id.main_menu_play, R.id.play_layout }, { R.id.main_menu_favorite, R.id.lvLive },
				{ R.id.main_menu_more, R.id.more_logout }, { R.id.main_menu_alert, R.id.rb_alarm },
				{ R.id.main_menu_devices, R.id.backto_btn } };
		for (int[] r : rows) {
			menu(r[0]);
			assertNotNull(shown(r[1]));
			assertFalse(main.getSlidingMenu().isMenuShowing());
		}
		// After the last switch, neither the play nor the alert view is found, so fragments are
		// replaced, not stacked.
		assertTrue(shown(R.id.play_layout) == null && shown(R.id.rb_alarm) == null);
		// Reached from the menu, the devices fragment's menu_btn reads menu_title; in
		// choose-to-play mode it reads back instead.
		assertEquals(main.getString(R.string.menu_title), text(main.findViewById(R.id.main_content), R.id.menu_btn));
		logOutAndSwitch(R.id.backto_btn);
		loggedOut();
	}

	@Test
	public void devicesTreeDrillsIntoDvrAndPlaysChosenCamera() throws Exception {
		openHome();
		menu(R.id.main_menu_play);
		// menu_btn1 opens the device tree in choose-to-play mode.
		click(R.id.menu_btn1);
		assertTrue(main.isChooseToPlay);
		assertEquals(main.getString(R.string.back), text(main.findViewById(R.id.main_content), R.id.menu_btn));
		waitRows(2);
		assertEquals("Door", row(0, R.id.show_name));
		assertEquals("Shop", row(1, R.id.show_name));
		// Shop has 4 channels, so drilling in gives 4 rows; row 2 is CH3, which is offline, hence
		// the toast.
		pick(list(), 1);
		waitRows(4);
		assertEquals("Shop", text(R.id.title_tv));
		assertEquals("Shop CH3", row(2, R.id.show_name));
		pick(list(), 2);
		assertEquals(main.getString(R.string.camera_offline), ShadowToast.getTextOfLatestToast());
		// Switching to favourites and back keeps the tree at Shop's level.
		menu(R.id.main_menu_favorite);
		menu(R.id.main_menu_devices);
		waitRows(4);
		assertEquals("Shop", text(R.id.title_tv));
		shown(R.id.backto_btn).performClick();
		waitRows(2);
		assertEquals(main.getString(R.string.live), text(R.id.title_tv));
		// In choose mode a top-level pick plays Door in the play fragment.
		pick(list(), 0);
		waitState(R.string.playing);
		assertEquals("Door", text(R.id.tv_title));

		// a tap while the list reloads opens the row shown
		menu(R.id.main_menu_devices);
		waitRows(2);
		PlayerClient pc = app.getPlayerclient();
		// Door is deleted on the server and the node list is reloaded, but the list still draws
		// Door and Shop. The pick at position 1 must open Shop, the row drawn there, which has 4
		// channels.
		pc.DeleteNode(pc.GetNodeList().get(0));
		CommonData.GetDataFromServer(pc, app.getNodeList());
		final FgListManagerNew devicesFragment = (FgListManagerNew) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
		awaitResultPosted(() -> devicesFragment.RefreshListView(0, 0));
		pick(list(), 1);
		waitRows(4);
		assertEquals("Shop", text(R.id.title_tv));
	}

	@Test
	public void playFragmentControls() throws Exception {
		openHome();
		menu(R.id.main_menu_play);
		Gallery gallery = (Gallery) shown(R.id.viewGroup);
		// Five entries: Door's single channel plus Shop's four; index 0 is Door, 1 Shop CH1, 2
		// Shop CH2.
		assertEquals(5, gallery.getAdapter().getCount());
		assertEquals("Shop CH2", text(gallery.getChildAt(2), R.id.tv_play_name));
		pick(gallery, 0);
		waitState(R.string.playing);
		assertEquals("Door", text(R.id.tv_title));
		// The stop button toggles: the first click stops and resets the title to
		// main_category_live, the second plays again.
		click(R.id.playview_cloud_stop);
		waitState(R.string.stop);
		assertEquals(main.getString(R.string.main_category_live), text(R.id.tv_title));
		click(R.id.playview_cloud_stop);
		waitState(R.string.playing);

		click(R.id.btn_snap);
		// Exactly one snapshot file; record then toggles the checkbox on and, on the second click,
		// off, leaving one recording.
		assertEquals(1, new File(Config.SnapDir).list().length);
		click(R.id.btn_record);
		assertTrue(((CheckBox) shown(R.id.btn_record)).isChecked());
		click(R.id.btn_record);
		assertEquals(1, new File(Config.RecordDir).list().length);
		click(R.id.playview_cloud_sound);
		assertEquals(R.drawable.playview_cloud_sound_h, icon(R.id.playview_cloud_sound));

		FgPlay play = play();
		// Talk mode hides the gallery; PPT holds only while the talk button is pressed.
		click(R.id.playview_cloud_talk);
		assertEquals(View.GONE, gallery.getVisibility());
		touch(R.id.talk, MotionEvent.ACTION_DOWN);
		assertTrue(play.playLayout.isPPT());
		touch(R.id.talk, MotionEvent.ACTION_UP);
		assertFalse(play.playLayout.isPPT());
		click(R.id.playview_cloud_talk);
		assertEquals(View.VISIBLE, gallery.getVisibility());

		// CAM1 is armed, so the alarm button turns notification on; the icon changes
		// asynchronously, hence the wait.
		click(R.id.playview_cloud_alarm);
		idleUntil("notify on", new Callable<Boolean>() {
			public Boolean call() {
				return icon(R.id.playview_cloud_alarm) == R.drawable.playview_cloud_alarm_h;
			}
		});
		assertEquals(1, app.getPlayerclient().GetAlarmSetting("CAM1").iNotifyNum);

		click(R.id.playview_cloud_control);
		assertEquals(View.VISIBLE, shown(R.id.btn_up).getVisibility());
		touch(R.id.btn_up, MotionEvent.ACTION_DOWN);
		// Pressing sends MD_UP with length 3, since this test sets no PTZ speed; releasing sends
		// MD_STOP.
		assertEquals(FgPlay.MD_UP, StandIn.camera("CAM1").lastPtzCmd);
		assertEquals(3, StandIn.camera("CAM1").lastPtzLen);
		touch(R.id.btn_up, MotionEvent.ACTION_UP);
		assertEquals(FgPlay.MD_STOP, StandIn.camera("CAM1").lastPtzCmd);

		click(R.id.rb_prew4);
		// The 4-way split is stored as ROW_TOTAL in preferences named after FgPlay, so the fresh
		// AcMain at the end restores it.
		assertEquals(4, play.playLayout.total);
		assertEquals(4, main.getSharedPreferences(FgPlay.class.getName(), 0).getInt("ROW_TOTAL", 0));

		click(R.id.add_device);
		// The add screen is started for a result with FgPlay.requestCode.
		ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(AcAddP2PDevice.class.getName(), add.intent.getComponent().getClassName());
		assertEquals(FgPlay.requestCode, add.requestCode);

		// Landscape hides the title and menu bars and sets the fullscreen window flag; portrait
		// restores both.
		RuntimeEnvironment.setQualifiers("+land");
		home.configurationChange(app.getResources().getConfiguration());
		assertEquals(View.GONE, shown(R.id.title_layout).getVisibility());
		assertEquals(View.GONE, shown(R.id.menu_layout).getVisibility());
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		RuntimeEnvironment.setQualifiers("+port");
		home.configurationChange(app.getResources().getConfiguration());
		assertEquals(View.VISIBLE, shown(R.id.title_layout).getVisibility());
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
		// The fresh AcMain has no intent; its play fragment still reads 4 from preferences.
		main = Robolectric.buildActivity(AcMain.class).setup().get();
		menu(R.id.main_menu_play);
		assertEquals(4, play().playLayout.total);
	}

	@Test
	public void playFragmentRefusesOfflineUnarmedAndStopped() throws Exception {
		openHome();
		menu(R.id.main_menu_play);
		Gallery gallery = (Gallery) shown(R.id.viewGroup);
		// Gallery index 3 is Shop CH3, which is offline; index 1 is Shop CH1, online but unarmed.
		pick(gallery, 3);
		assertEquals(main.getString(R.string.camera_offline), ShadowToast.getTextOfLatestToast());
		pick(gallery, 1);
		waitState(R.string.playing);
		click(R.id.playview_cloud_alarm);
		idleUntil("not armed", new Callable<Boolean>() {
			public Boolean call() {
				return "设备没有布防".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The alarm icon stays plain after the refusal.
		assertEquals(R.drawable.playview_cloud_alarm, icon(R.id.playview_cloud_alarm));
		click(R.id.playview_cloud_stop);
		waitState(R.string.stop);
		click(R.id.btn_record);
		// While stopped, record does not check and snap only toasts; the toast is reset first so
		// the assertion sees the snap's own toast.
		assertFalse(((CheckBox) shown(R.id.btn_record)).isChecked());
		ShadowToast.reset();
		click(R.id.btn_snap);
		assertEquals(main.getString(R.string.only_play_snap), ShadowToast.getTextOfLatestToast());
		assertEquals(0, new File(Config.SnapDir).list().length);
	}

	@Test
	public void favouriteTickedInListIsShownAndPlays() throws Exception {
		openHome();
		// Ticking Door's box stores CAM1 under the "favorite" preferences, so favourites then list
		// one row.
		list().getChildAt(0).findViewById(R.id.ck_favorite).performClick();
		assertTrue(main.getSharedPreferences("favorite", 0).contains("CAM1"));
		menu(R.id.main_menu_favorite);
		waitRows(1);
		assertEquals("Door", row(0, R.id.tv_fav_name));
		pick(list(), 0);
		waitState(R.string.playing);
		assertEquals("Door", text(R.id.tv_title));
	}

	@Test
	public void moreRowsOpenScreensAndLogoutReleasesClient() throws Exception {
		openHome();
		menu(R.id.main_menu_more);
		Object[][] rows = { { R.id.rl_image, AcImageList.class }, { R.id.rl_settings, AcNativeSetting.class },
				{ R.id.rl_account, AcAccountManage.class }, { R.id.rl_data_count, AcStatistics.class },
				{ R.id.rl_wifi_settings, AcWifiTool.class }, { R.id.rl_update, AcCheckUpdate.class },
				{ R.id.rl_test, AcTest.class }, { R.id.rl_about, AcHelp.class }, { R.id.rl_help_about, AcHelpAbout.class } };
		// nextStarted consumes each intent, so each check sees only the screen its own row
		// started.
		for (Object[] r : rows) {
			click((Integer) r[0]);
			assertEquals(((Class<?>) r[1]).getName(), nextStarted(main).getComponent().getClassName());
		}
		logOutAndSwitch(R.id.more_logout);
		Intent login = loggedOut();
		// Logging out from more marks the login intent isFromLogout, empties the node list and
		// stops PushService.
		assertTrue(login.getBooleanExtra("isFromLogout", false));
		assertTrue(app.getNodeList().isEmpty());
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}

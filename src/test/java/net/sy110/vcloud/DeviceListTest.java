/*
 * Tests the device list screen and the tree helpers in CommonData. Devices are added through
 * DeviceTestBase's second session pc, and the app signs in as "ann" to show them. The tests check
 * rows, thumbnails and last-view times, entering a recorder's channels and going back, the two
 * ways to exit, following tree changes pushed while the list is open, and a tap made while a
 * reload is pending. Two tests work without the screen: one drives DeviceManagerAdapter's rows
 * directly, and one walks and reloads the node tree with CommonData.
 */
package net.sy110.vcloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Core.StandIn;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import net.sy110.vcloud.adapter.DeviceManagerAdapter;
import net.sy110.vcloud.entity.PlayNode;
import net.sy110.vcloud.fragment.FgFavorite;
import net.sy110.vcloud.utils.CommonData;
import net.sy110.vcloud.utils.StreamData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class DeviceListTest extends DeviceTestBase {

	@Test
	public void deviceListShowsTreeAndOpensDevices() throws Exception {
		int cam = addDevice(null, "Front", "CAM1", 1);
		addDevice(null, "Back", "CAM2", 1);
		addDevice(null, "Recorder", "DVR1", 2);
		// An offline camera and a two-channel recorder cover the remaining row states.
		StandIn.camera("CAM2").online = false;
		PlayNode last = new PlayNode();
		// A last-view time is recorded for Front only, so only its row shows one.
		last.setdevID(cam);
		last.setLasttime(1700000000000L);
		// The thumbnail is stored under the server host and user name, with the file name the list
		// is expected to look up for Front.
		File thumbs = new File(Environment.getExternalStorageDirectory(), "vcloud/server.example/ann/thumb");
		thumbs.mkdirs();
		// A 40 by 30 picture is narrower than THUMB_WIDTH, so it is expected to come back at its
		// full width of 40.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90,
				new FileOutputStream(new File(thumbs, "CAM1-1.jpg")));
		Intent signedIn = nextStarted(signIn("ann", "pw"));
		StreamData.lastTimes = Arrays.asList(last);
		final AcLiveListNew list = Robolectric.buildActivity(AcLiveListNew.class, signedIn).setup().get();
		awaitRows(list, 3);
		idleUntil("thumbnail", new Callable<Boolean>() {
			public Boolean call() {
				return ((BitmapDrawable) thumb(list, 0)).getBitmap().getWidth() == 40;
			}
		});
		assertEquals("Front,Back,Recorder", names(list));
		// The last-view time is expected in "yyyy-MM-dd HH:mm:ss" form, in the default time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(1700000000000L), text(list, 0, R.id.show_alarm));

		// Tapping an offline row only shows a toast.
		click(list, 1);
		assertEquals(list.getString(R.string.camera_offline), ShadowToast.getTextOfLatestToast());
		click(list, 0);
		assertEquals(AcLivePlay.class.getName(), nextStarted(list).getComponent().getClassName());
		assertEquals("Front", AcLivePlay.playNode.getName());
		// Tapping the recorder replaces the rows with its channels and hides the add button; back
		// returns to the top level.
		click(list, 2);
		awaitRows(list, 2);
		assertEquals("Recorder CH1,Recorder CH2", names(list));
		assertEquals(View.GONE, list.findViewById(R.id.btn_add).getVisibility());
		back(list);
		awaitRows(list, 3);
		assertEquals(View.VISIBLE, list.findViewById(R.id.btn_add).getVisibility());
		assertEquals("Devices", ((TextView) list.findViewById(R.id.title_tv)).getText().toString());
	}

	@Test
	public void deviceListExitsByBackTwiceOrMenu() throws Exception {
		addDevice(null, "Front", "CAM1", 1);
		AcLiveListNew list = openList(1);
		// The first back press only shows a toast.
		back(list);
		assertEquals(list.getString(R.string.confirm_exit), ShadowToast.getTextOfLatestToast());
		// After 2100 ms, the second back press is treated as a new first press, and only a third
		// press made right after it closes the list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		back(list);
		assertFalse(list.isFinishing());
		back(list);
		assertTrue(list.isFinishing());

		// Kills and service stops left over from signing in are cleared, so the checks below only
		// see what Exit does.
		ShadowProcess.clearKilledProcesses();
		// The loop body is empty on purpose; it only drains the queue of stopped services.
		while (shadowOf(app).getNextStoppedService() != null) { // sign-in's own stops
		}
		final AcLiveListNew other = Robolectric.buildActivity(AcLiveListNew.class).setup().get();
		RoboMenu menu = new RoboMenu(other);
		other.onCreateOptionsMenu(menu);
		// Menu item 17 is Exit. It closes the screen, stops PushService, kills the process and
		// signs the app out.
		assertEquals("Exit", menu.findItem(17).getTitle().toString());
		other.onOptionsItemSelected(menu.findItem(17));
		assertTrue(other.isFinishing());
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		idleUntil("exit", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowProcess.wasKilled(android.os.Process.myPid());
			}
		});
		assertFalse(app.getPlayerclient().IsLogin());
	}

	@Test
	public void listFollowsTreeChangesPushedByOtherSessions() throws Exception {
		addDevice(null, "Front", "CAM1", 1);
		final AcLiveListNew list = openList(1);
		// Every media source gets default info, so the push service's MediaPlayer can prepare
		// whatever it loads.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// A running push service is what lets the open list pick up a device that the other
		// session adds.
		Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		addDevice(null, "Garage", "CAM3", 1);
		awaitRows(list, 2);
		assertEquals("Front,Garage", names(list));
	}

	@Test
	public void tapWhileListReloadsOpensTheRowShown() throws Exception {
		int front = addDevice(null, "Front", "CAM1", 1);
		addDevice(null, "Garage", "CAM3", 1);
		final AcLiveListNew list = openList(2);
		pc.DeleteNode(folder(front));
		// Front is deleted elsewhere, and a reload is started but stopped while its result is
		// still unhandled. The tap on row 1 must still open Garage, the row on screen, before the
		// list drops to one row.
		awaitResultPosted(() -> list.RefreshListView(0, 0, true));
		click(list, 1);
		assertEquals("Garage", AcLivePlay.playNode.getName());
		awaitRows(list, 1);
	}

	@Test
	public void oldAdapterRowsShowStateIconsIndentAndFavourite() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DeviceManagerAdapter adapter = new DeviceManagerAdapter(activity);
		PlayNode dir = node(TFileListNode.NODE_DIR, "Home", 0, 0, 0);
		// A folder row shows its child count in its caption, here "Home(2)".
		dir.node.iChildCount = 2;
		PlayNode dvr = node(TFileListNode.NODE_DVR, "Recorder", 2, 1, 1);
		dvr.node.bDefence = 1;
		adapter.setNodeList(Arrays.asList(dir, dvr, node(TFileListNode.NODE_CAMERA, "Back", 3, 0, 2)));
		ListView parent = new ListView(activity);

		View row = adapter.getView(0, null, parent);
		assertEquals("Home(2)", ((TextView) row.findViewById(R.id.tvCaption)).getText().toString());
		assertEquals(R.drawable.camera_file, iconOf(row, R.id.imgCamera));
		assertEquals(View.GONE, row.findViewById(R.id.img_is_defence).getVisibility());
		row = adapter.getView(1, row, parent);
		assertEquals(R.drawable.dvr_online, iconOf(row, R.id.imgCamera));
		assertEquals(R.drawable.list_defence_h, iconOf(row, R.id.img_is_defence));
		assertEquals(R.drawable.list_ptz, iconOf(row, R.id.img_is_ptz));
		// The left padding grows by 30 per level: level 1 gives 30 and level 2 gives 60.
		assertEquals(30, row.getPaddingLeft());
		row.findViewById(R.id.imgArrow).performClick();
		assertEquals(2, nextStarted(activity).getIntExtra("position", 0));
		row = adapter.getView(2, row, parent);
		assertEquals(R.drawable.camera_offline, iconOf(row, R.id.imgCamera));
		assertEquals(View.GONE, row.findViewById(R.id.img_is_ptz).getVisibility());
		assertEquals(60, row.getPaddingLeft());

		row.findViewById(R.id.ck_favorite).performClick();
		assertTrue(adapter.getNodeList().get(2).isFavorite);
		// Favourites are stored under the device id, which node() derives from "Back" as "B".
		assertTrue(activity.getSharedPreferences(FgFavorite.fileName, 0).contains("B"));
	}

	@Test
	public void treeWalksAndReloads() throws Exception {
		// Builds a folder "Home" holding CamA, a two-channel recorder and CamB. The flat list then
		// holds Home, CamA, Dvr, its two channels and CamB, which is 6 nodes, with CamA at index
		// 1.
		int home = pc.AddDirNode(null, "Home");
		int camA = addDevice(folder(home), "CamA", "A", 1);
		int dvr = addDevice(null, "Dvr", "D", 2);
		addDevice(null, "CamB", "B", 1);
		List<PlayNode> list = app.getNodeList();
		// GetDataFromServer returns true when the list changed. A second call with nothing changed
		// returns false but still replaces the node objects.
		assertTrue(CommonData.GetDataFromServer(pc, list));
		assertEquals(6, list.size());
		list.get(1).isFavorite = true;
		list.get(1).setLasttime(5);
		PlayNode before = list.get(1);
		assertFalse(CommonData.GetDataFromServer(pc, list));
		assertNotSame(before, list.get(1));
		pc.UMEye_ModifyP2pCloudCamera(folder(camA), "CamA2", "A", "admin", "", 1, 0, 1);
		// After the rename, the reload reports a change, and the favourite flag and last-view time
		// set earlier are carried over to the new node.
		assertTrue(CommonData.GetDataFromServer(pc, list));
		assertEquals("CamA2", list.get(1).getName());
		assertTrue(list.get(1).isFavorite);
		assertEquals(5, list.get(1).getLasttime());
		// A null client or one that is not signed in returns false and leaves the list as it was.
		assertFalse(CommonData.GetDataFromServer(null, list));
		assertFalse(CommonData.GetDataFromServer(new PlayerClient(), list));
		assertEquals(6, list.size());

		// GetList takes a level and a parent id: 0 and 0 give the top level, while a folder's or
		// recorder's id at level 1 gives its children.
		assertEquals("Home,Dvr,CamB", join(CommonData.GetList(0, 0, list)));
		assertEquals("CamA2", join(CommonData.GetList(1, home, list)));
		assertEquals("Dvr CH1,Dvr CH2", join(CommonData.GetList(1, dvr, list)));
		assertEquals("Home", CommonData.GetParent(camA, list).getName());
		// A top-level node has no parent, and an unknown id also gives null.
		assertNull(CommonData.GetParent(home, list));
		assertNull(CommonData.GetParent(999, list));
		assertNull(CommonData.GetCurrentParent(0, list));
		assertNull(CommonData.GetCurrentParent(999, list));
		assertEquals("Dvr", CommonData.GetCurrentParent(dvr, list).getName());
		// With parent id 0, the supplied name is returned unchanged.
		assertEquals("Root", CommonData.GetCurrentParentName("Root", 0, list));
		assertEquals("Home", CommonData.GetCurrentParentName("Root", home, list));
		assertEquals("D", CommonData.getPlayNode(list, dvr).getDeviceId());
		assertNull(CommonData.getPlayNode(list, 999));
		// The flat child list holds only cameras and channels, with no folders or the recorder
		// itself.
		assertEquals("CamA2,Dvr CH1,Dvr CH2,CamB", join(app.getAllChildNodeList()));
	}

	private static PlayNode node(int type, String name, int id, int online, int level) {
		TFileListNode n = new TFileListNode();
		n.iNodeType = type;
		n.sNodeName = name;
		// The device id is the first letter of the name; for example, "Back" gives "B".
		n.sDevId = name.substring(0, 1);
		n.dwNodeId = id;
		n.bOnline = online;
		n.iLevel = level;
		return new PlayNode(n);
	}

	private static int iconOf(View row, int id) {
		// Returns the resource id that the view's background drawable was created from, so tests
		// can compare icons by id.
		return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static Object thumb(AcLiveListNew list, int i) {
		return ((ImageView) row(list, i).findViewById(R.id.item_img)).getDrawable();
	}

	private static void back(Activity activity) {
		// Only the key-down event is sent, which is enough for the list's back handling.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static void click(AcLiveListNew list, int i) {
		ListView lv = (ListView) list.findViewById(R.id.lvLive);
		// The click is made on a freshly built row at the given position.
		lv.performItemClick(row(list, i), i, i);
	}

	private static String join(List<PlayNode> nodes) {
		List<String> names = new ArrayList<String>();
		for (PlayNode n : nodes) {
			names.add(n.getName());
		}
		return String.join(",", names);
	}
}

/** A signed-up account "ann" with a second session on the stand-in, and the device list helpers. */
abstract class DeviceTestBase extends AppTestBase {
	protected PlayerClient pc;

	@org.junit.Before
	public void addAccount() {
		// This runs after AppTestBase's @Before, so the account is added to an already reset
		// server.
		StandIn.addAccount(SERVER, "ann", "pw", "ann@example.com");
		pc = new PlayerClient();
		// This second session uses its own client id and no login parameters. It adds and changes
		// devices, playing the part of another phone.
		pc.InitParam("server.example", 8300, "ann", "pw", "other", null);
		pc.LoginEx();
	}

	protected int addDevice(TFileListNode parent, String name, String umid, int channels) {
		TDevNodeInfor info = new TDevNodeInfor();
		// Devices are added in cloud connection mode, with user "admin" and an empty password.
		info.iConnMode = PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD;
		info.sNodeName = name;
		info.pDevId = umid;
		info.pDevUser = "admin";
		info.pDevPwd = "";
		info.iChNo = channels;
		// The camera is registered on the server with the same credentials, so the app can reach
		// it.
		StandIn.addCamera(umid, "admin", "", channels);
		// Returns the new node's id, which folder() turns back into a node for later calls.
		return pc.AddDevNode(parent, info);
	}

	protected static TFileListNode folder(int id) {
		// A node holding only an id is enough for the calls here that look nodes up by id.
		TFileListNode n = new TFileListNode();
		n.dwNodeId = id;
		return n;
	}

	protected AcLiveListNew openList(int rows) throws Exception {
		Intent it = nextStarted(signIn("ann", "pw"));
		AcLiveListNew list = Robolectric.buildActivity(AcLiveListNew.class, it).setup().get();
		awaitRows(list, rows);
		return list;
	}

	protected static void awaitRows(final AcLiveListNew list, final int rows) throws Exception {
		idleUntil(rows + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// The adapter's count is polled because rows change only when a worker's result
				// has been handled on the main looper.
				return list.deviceManagerAdapter.getCount() == rows;
			}
		});
	}

	protected static View row(AcLiveListNew list, int i) {
		// Each call builds a new row from the adapter rather than returning the child shown in the
		// ListView.
		return list.deviceManagerAdapter.getView(i, null, (ListView) list.findViewById(R.id.lvLive));
	}

	protected static String text(AcLiveListNew list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}

	protected static String names(AcLiveListNew list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.deviceManagerAdapter.getCount(); i++) {
			names.add(text(list, i, R.id.show_name));
		}
		return String.join(",", names);
	}

	protected static Intent awaitStarted(final Activity activity) throws Exception {
		// nextStarted takes the intent out of the queue, so the one found by the successful poll
		// must be kept in this holder.
		final Intent[] started = new Intent[1];
		idleUntil("next screen", new Callable<Boolean>() {
			public Boolean call() {
				started[0] = nextStarted(activity);
				return started[0] != null;
			}
		});
		return started[0];
	}
}

/*
 * Tests the device add, edit and delete screens against the StandIn server, using the second
 * session pc from DeviceTestBase to check what was saved. Sub-screens such as the LAN search, the
 * code screen and the stream selector are built from the intent that the caller started. Their
 * result is then handed back through answer, which stands in for the normal activity-result round
 * trip. save and awaitClosed wait until a form closes itself after its worker thread reports, and
 * the test then reads the device from the server.
 */
package net.sy110.vcloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Player.Core.StandIn;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DeviceEditTest extends DeviceTestBase {

	@Test
	public void addDeviceFromLanSearchAndScanner() throws Exception {
		// An existing "Front" device makes the new one the second row.
		addDevice(null, "Front", "CAM1", 1);
		// An eight-channel camera marked as on the LAN and named "Yard" should be the only result
		// the search lists.
		StandIn.Camera lan = StandIn.addCamera("LAN8", "admin", "", 8);
		lan.onLan = true;
		lan.name = "Yard";
		AcLiveListNew list = openList(1);
		list.findViewById(R.id.btn_add).performClick();
		AcAddP2PDevice add = Robolectric.buildActivity(AcAddP2PDevice.class, nextStarted(list)).setup().get();

		add.findViewById(R.id.btn_add_device_search).performClick();
		// The request intent is kept so that the search screen's result can be matched back to it.
		Intent request = nextStarted(add);
		final AcSearchDevice search = Robolectric.buildActivity(AcSearchDevice.class, request).setup().get();
		final ListView found = (ListView) search.findViewById(R.id.lv_search_device);
		idleUntil("LAN search", new Callable<Boolean>() {
			public Boolean call() {
				return found.getAdapter().getCount() == 1;
			}
		});
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		answer(add, request, search);
		assertEquals("Yard", text(add, R.id.et_user_alias));
		assertEquals("LAN8", text(add, R.id.et_umid));
		// Eight channels should tick the multi-channel box and select the eight-channel choice.
		assertTrue(((CheckBox) add.findViewById(R.id.ck_dvrORnvr)).isChecked());
		assertTrue(((RadioButton) add.findViewById(R.id.ck_eightC)).isChecked());

		add.findViewById(R.id.erweima).performClick();
		request = nextStarted(add);
		Activity code = Robolectric.buildActivity(com.zijunlin.Zxing.Demo.AcCode.class, request).setup().get();
		// The code screen's form has no ids. Child 1 takes the device id, child 2 the name, and
		// the first child of the row at index 3 confirms.
		ViewGroup form = (ViewGroup) ((ViewGroup) code.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(1)).setText("CAM9");
		((EditText) form.getChildAt(2)).setText("Porch");
		((ViewGroup) form.getChildAt(3)).getChildAt(0).performClick();
		answer(add, request, code);
		assertEquals("CAM9", text(add, R.id.et_umid));
		assertEquals("Porch", text(add, R.id.et_user_alias));

		chooseStream(add, R.id.rb_main_stream);
		// Choosing the main stream shows the maintype text in the form; main stream is saved as
		// streamtype 0.
		assertEquals(add.getString(R.string.maintype), text(add, R.id.et_stream));

		// Sixteen channels are chosen, so the saved node is expected to hold channel count 16 and
		// streamtype 0.
		add.findViewById(R.id.ck_sixteenC).performClick();
		type(add, R.id.et_user_name, "admin");
		type(add, R.id.et_user_password, "secret");
		save(add);
		assertEquals(add.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
		awaitRows(list, 2);
		assertEquals("Front,Porch", names(list));
		TDevNodeInfor info = pc.QueryDevNodeInfo(pc.GetNodeList().get(1));
		assertEquals("CAM9 admin secret 16 0", info.pDevId + " " + info.pDevUser + " " + info.pDevPwd + " " + info.iChNo
				+ " " + info.streamtype);
	}

	@Test
	public void addFormChecksInputs() throws Exception {
		app.setPlayerclient(pc);
		AcAddP2PDevice add = Robolectric.buildActivity(AcAddP2PDevice.class).setup().get();
		// Each row gives the alias, device id, user name and the name of the string the toast
		// should show. An empty alias or an empty id gives input_not_empty, and a missing user
		// name gives enter_user_name.
		String[][] steps = { { "", "", "", "input_not_empty" }, { "Hall", "", "", "input_not_empty" },
				{ "Hall", "CAM5", "", "enter_user_name" } };
		for (int i = 0; i < steps.length; i++) {
			type(add, R.id.et_user_alias, steps[i][0]);
			type(add, R.id.et_umid, steps[i][1]);
			type(add, R.id.et_user_name, steps[i][2]);
			add.findViewById(R.id.btn_add_device).performClick();
			// Each click must add exactly one toast; for example, the second step expects a count
			// of 2.
			assertEquals(i + 1, ShadowToast.shownToastCount());
			// getIdentifier turns the string name in the row into its resource id.
			assertEquals(add.getString(add.getResources().getIdentifier(steps[i][3], "string", add.getPackageName())),
					ShadowToast.getTextOfLatestToast());
		}
		// No failed step may have saved anything.
		assertTrue(pc.GetNodeList().isEmpty());

		CheckBox multi = (CheckBox) add.findViewById(R.id.ck_dvrORnvr);
		// Ticking the multi-channel box shows the channel choices with four channels preselected;
		// unticking it hides them again.
		multi.performClick();
		assertEquals(View.VISIBLE, add.findViewById(R.id.dev_channel).getVisibility());
		assertTrue(((RadioButton) add.findViewById(R.id.ck_fourC)).isChecked());
		multi.performClick();
		assertEquals(View.GONE, add.findViewById(R.id.dev_channel).getVisibility());
		type(add, R.id.et_user_name, "admin");
		// The form still holds "Hall" and "CAM5", so adding a user name is enough to save a single
		// camera, which is stored with streamtype 1.
		save(add);
		TFileListNode node = pc.GetNodeList().get(0);
		assertEquals(TFileListNode.NODE_CAMERA, node.iNodeType);
		assertEquals(1, pc.QueryDevNodeInfo(node).streamtype);
	}

	@Test
	public void editDevice() throws Exception {
		int id = addDevice(null, "Front", "CAM1", 1);
		AcLiveListNew list = openList(1);
		ActivityController<AcModifyDevice> modify = openSettings(list, 0);
		assertEquals("Front", text(modify.get(), R.id.tv_device_name));
		modify.get().findViewById(R.id.tv_modify_edit).performClick();
		AcAddP2PDevice edit = Robolectric.buildActivity(AcAddP2PDevice.class, nextStarted(modify.get())).setup().get();
		assertEquals("CAM1", text(edit, R.id.et_umid));
		// When editing, the device id is shown but cannot be changed.
		assertFalse(edit.findViewById(R.id.et_umid).isEnabled());

		type(edit, R.id.et_user_alias, "");
		// In edit mode, an empty field gets an error on the field itself, and nothing is saved.
		edit.findViewById(R.id.btn_add_device).performClick();
		assertNotNull(((EditText) edit.findViewById(R.id.et_user_alias)).getError());
		type(edit, R.id.et_user_alias, "Gate");
		type(edit, R.id.et_user_name, "");
		edit.findViewById(R.id.btn_add_device).performClick();
		assertNotNull(((EditText) edit.findViewById(R.id.et_user_name)).getError());
		assertEquals("Front", pc.QueryDevNodeInfo(folder(id)).sNodeName);

		type(edit, R.id.et_user_name, "root");
		type(edit, R.id.et_user_password, "pw2");
		assertEquals(edit.getString(R.string.maintype), text(edit, R.id.et_stream));
		// Choosing the sub stream is saved as streamtype 1, as the later assertion on the saved
		// device shows.
		chooseStream(edit, R.id.rb_sub_stream);
		save(edit);
		assertEquals(edit.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
		TDevNodeInfor info = pc.QueryDevNodeInfo(folder(id));
		assertEquals("Gate root pw2 1", info.sNodeName + " " + info.pDevUser + " " + info.pDevPwd + " " + info.streamtype);
		// Pausing and resuming the settings screen makes it show the new name.
		modify.pause().resume();
		assertEquals("Gate", text(modify.get(), R.id.tv_device_name));
	}

	@Test
	public void deleteDevice() throws Exception {
		addDevice(null, "Front", "CAM1", 1);
		addDevice(null, "Back", "CAM2", 1);
		AcLiveListNew list = openList(2);
		// The settings of the second row, "Back", are opened so that the remaining row can be
		// checked.
		final AcModifyDevice modify = openSettings(list, 1).get();
		modify.findViewById(R.id.tv_modify_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitClosed(modify);
		assertEquals(modify.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		awaitRows(list, 1);
		assertEquals("Front", names(list));
		assertEquals(1, pc.GetNodeList().size());
	}

	private ActivityController<AcModifyDevice> openSettings(AcLiveListNew list, int i) throws Exception {
		row(list, i).findViewById(R.id.item_stting).performClick();
		// The settings screen is polled for, since it may be started only after work that follows
		// the row click.
		return Robolectric.buildActivity(AcModifyDevice.class, awaitStarted(list)).setup();
	}

	/** Chooses a stream in the form's stream selector. */
	private static void chooseStream(Activity form, int button) {
		form.findViewById(R.id.et_stream).performClick();
		Intent request = nextStarted(form);
		Activity stream = Robolectric.buildActivity(AcStreamSelect.class, request).setup().get();
		stream.findViewById(button).performClick();
		answer(form, request, stream);
	}

	private static void answer(Activity caller, Intent request, Activity callee) {
		// The callee must already have finished, which means it has set its result.
		assertTrue(callee.isFinishing());
		// Delivers the callee's result code and data to the caller as the answer to request, so
		// that the caller handles it as a returning result.
		shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** Clicks the save button and waits until the screen closes itself after its worker thread reported. */
	private static void save(final Activity activity) throws Exception {
		// If saving fails and the form never closes, awaitClosed times out and the test fails.
		activity.findViewById(R.id.btn_add_device).performClick();
		awaitClosed(activity);
	}

	private static void awaitClosed(final Activity activity) throws Exception {
		idleUntil("screen closed", new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}

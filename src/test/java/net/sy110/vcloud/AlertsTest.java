/*
 * Tests the alerts screen, which has an alarm tab and a system-message tab fed from the StandIn
 * server. openAlerts raises two alarms on camera CAM1 ("Door") and posts one system message, then
 * opens the screen. The tests check row contents, the unread markers kept in the stored records,
 * playback started from an alarm, deleting one alarm or all of them, the unread badges on each
 * tab, and the toast shown when there is nothing at all.
 */
package net.sy110.vcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.Player.Core.StandIn;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import net.sy110.vcloud.entity.MessageInfo;
import net.sy110.vcloud.utils.ReadRecord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AlertsTest extends HomeScreens {

	/** Two alarms of Door (Motion, then Probe) and one system message, the alerts screen open. */
	private void openAlerts() throws Exception {
		openHome();
		// "Probe" is raised after "Motion", so it is expected to appear as the first row.
		StandIn.raiseAlarm("CAM1", 1, "Motion");
		StandIn.raiseAlarm("CAM1", 2, "Probe");
		// The message is addressed with the app's custom_name string, so it is delivered to this
		// app.
		StandIn.postSystemMessage(SERVER, app.getString(R.string.custom_name), "Notice", "Update tonight");
		menu(R.id.main_menu_alert);
		// Only the two alarm rows count here, because the screen opens on the alarm tab.
		waitRows(2);
	}

	private void confirm() {
		// Presses the positive button of the latest alert dialog, which confirms a pending delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static List<MessageInfo> record(String file) {
		// Reads a stored event record from the app folder: MsgList.xml holds system messages and
		// AlarmList.xml holds alarms.
		return ReadRecord.readEventRecord(new File(DATA_DIR, file).getPath());
	}

	private int alarmsOnServer() {
		// Counts the alarms the server still holds for the signed-in account, so the test can
		// check that deletes reach the server.
		return app.getPlayerclient().GetAlarmRecords("").size();
	}

	@Test
	public void alarmAndSystemTabsListReadPlayAndDelete() throws Exception {
		openAlerts();
		assertEquals(main.getString(R.string.modify_device_name) + "Door", row(0, R.id.show_name));
		assertEquals(main.getString(R.string.alarm_type) + "Probe", row(0, R.id.tv_message));
		// The second row, "Motion", is still marked as new.
		assertEquals(View.VISIBLE, list().getChildAt(1).findViewById(R.id.item_new).getVisibility());

		// Switching to the system tab changes the title and hides menu_btn1, the delete-all
		// button, because that button belongs to the alarm tab.
		click(R.id.rb_system);
		assertEquals(main.getString(R.string.event_system), text(R.id.title_name));
		assertEquals(View.GONE, shown(R.id.menu_btn1).getVisibility());
		assertEquals("Notice", row(0, R.id.tv_sys_title));
		assertEquals("Update tonight", row(0, R.id.tv_sys_message));
		// Opening the system tab marks the stored message as read.
		assertFalse(record("MsgList.xml").get(0).isNew());

		click(R.id.rb_alarm);
		assertEquals(main.getString(R.string.event_alarm), text(R.id.title_name));
		assertEquals(View.VISIBLE, shown(R.id.menu_btn1).getVisibility());
		// Playing the second row ("Motion") opens live play of Door and marks the second stored
		// alarm record as read.
		list().getChildAt(1).findViewById(R.id.item_play).performClick();
		waitState(R.string.playing);
		assertEquals("Door", text(R.id.tv_title));
		assertFalse(record("AlarmList.xml").get(1).isNew());

		// Reopening the screen rebuilds the rows from the records, so the new marker on the played
		// alarm is now gone.
		menu(R.id.main_menu_alert);
		waitRows(2);
		assertEquals(View.GONE, list().getChildAt(1).findViewById(R.id.item_new).getVisibility());
		ListView lv = list();
		// A long press on row 0 ("Probe") asks for confirmation. Once confirmed, that alarm is
		// removed both from the list and from the server.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		confirm();
		waitRows(1);
		assertEquals(main.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, alarmsOnServer());
		assertEquals(main.getString(R.string.alarm_type) + "Motion", row(0, R.id.tv_message));

		// On the alarm tab, menu_btn1 deletes every alarm after confirmation, leaving the list and
		// the server empty.
		click(R.id.menu_btn1);
		confirm();
		waitRows(0);
		assertEquals(0, alarmsOnServer());
	}

	@Test
	public void tabBadgesCountUnreadUntilRead() throws Exception {
		openAlerts();
		assertEquals(View.VISIBLE, shown(R.id.tv_alarm).getVisibility());
		// The badges count unread items: 2 alarms and 1 system message.
		assertEquals("2", text(R.id.tv_alarm));
		assertEquals("1", text(R.id.tv_system));
		click(R.id.rb_system);
		assertEquals(View.GONE, shown(R.id.tv_system).getVisibility());
		// A fresh AcMain must show the same read state, which shows the state is kept beyond the
		// first screen.
		main = Robolectric.buildActivity(AcMain.class).setup().get();
		menu(R.id.main_menu_alert);
		// The alarm badge is waited for because the counts are filled in after the screen opens.
		idleUntil("alarm badge", new Callable<Boolean>() {
			public Boolean call() {
				return shown(R.id.tv_alarm).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, shown(R.id.tv_system).getVisibility());
		assertEquals("2", text(R.id.tv_alarm));
	}

	@Test
	public void noAlarmsNorMessagesToastsNoMessages() throws Exception {
		openHome();
		menu(R.id.main_menu_alert);
		// With no alarms and no messages, the screen shows the nodataerro toast and an empty list.
		idleUntil("toast", new Callable<Boolean>() {
			public Boolean call() {
				return app.getString(R.string.nodataerro).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(0, list().getCount());
	}
}

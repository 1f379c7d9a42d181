/*
 * Writes records, last times and the local config into files under the app's files folder, then
 * reads them back and compares every field. Missing, truncated and non-numeric files are used to
 * pin down the readers' fallbacks. Settings are checked for how int and long values mix under one
 * key.
 */
package net.sy110.vcloud;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sy110.vcloud.entity.MessageInfo;
import net.sy110.vcloud.entity.PlayNode;
import net.sy110.vcloud.utils.ReadRecord;
import net.sy110.vcloud.utils.ReadXML;
import net.sy110.vcloud.utils.SaveRecord;
import net.sy110.vcloud.utils.SharedPrefsUtil;

import org.junit.Test;

public class StorageTest extends AppTestBase {

	@Test
	public void recordsSurviveSaveAndRead() throws Exception {
		String events = path("events.xml");
		// The name holds &, < and >, so an equal read-back shows these are escaped on save and
		// restored on read.
		MessageInfo motion = message("CAM1", "7", "Door & <hall>", 2, true);
		assertTrue(SaveRecord.saveEventXml(events, Arrays.asList(motion, message("CAM2.1", "8", "Yard", 3, false))));
		List<MessageInfo> read = ReadRecord.readEventRecord(events);
		assertEquals(2, read.size());
		assertEquals(describe(motion), describe(read.get(0)));
		// The literal follows describe(): seven fields joined by '|', with the message "text Yard"
		// and the fixed time set by message().
		assertEquals("CAM2.1|8|Yard|3|text Yard|2024-05-01 10:00:00|false", describe(read.get(1)));

		String times = path("LastTimeXml.xml");
		PlayNode last = new PlayNode();
		last.setdevID(12);
		last.setLasttime(1700000000123L);
		// The second node is left at its defaults; a read-back size of 2 shows such nodes are
		// still written and read.
		assertTrue(SaveRecord.saveLastTime(times, Arrays.asList(last, new PlayNode())));
		List<PlayNode> nodes = ReadRecord.readLastTimes(times);
		// 1700000000123 is beyond int range, so this shows the time is kept as a long.
		assertEquals("12 1700000000123", nodes.get(0).getdevID() + " " + nodes.get(0).getLasttime());
		assertEquals(2, nodes.size());
		// Saving an empty list still succeeds and replaces the two nodes written before.
		assertTrue(SaveRecord.saveLastTime(times, new ArrayList<PlayNode>()));
		assertTrue(ReadRecord.readLastTimes(times).isEmpty());

		String config = path("LocalConfig.xml");
		SaveRecord.saveLocalConfig(7, config);
		assertEquals(7, ReadXML.ReadLocalConfig(new FileInputStream(config)));
	}

	@Test
	public void readersFallBackOnMissingOrBrokenFiles() throws Exception {
		assertTrue(ReadRecord.readEventRecord(path("none.xml")).isEmpty());
		assertTrue(ReadRecord.readLastTimes(path("none.xml")).isEmpty());
		// Both a truncated document and the text "fast" give 5, the reader's fallback value.
		assertEquals(5, ReadXML.ReadLocalConfig(new FileInputStream(write("bad.xml", "<LocalConfig><ptzStep>"))));
		assertEquals(5, ReadXML.ReadLocalConfig(new FileInputStream(write("nan.xml",
				"<LocalConfig><ptzStep>fast</ptzStep></LocalConfig>"))));
		List<PlayNode> nodes = ReadRecord.readLastTimes(write("t.xml",
				"<LastTimes><LastTime><ID>x</ID><Time>9</Time></LastTime></LastTimes>"));
		// The bad ID reads as 0 while the entry's Time of 9 is still kept, so one unparsable field
		// does not drop the entry.
		assertEquals("0 9", nodes.get(0).getdevID() + " " + nodes.get(0).getLasttime());
	}

	@Test
	public void settingsReadIntsAsLongs() {
		SharedPrefsUtil.putValue(app, "total", 7);
		assertEquals(7, SharedPrefsUtil.getValue(app, "total", 0));
		// The value was stored by putValue, yet the long reader returns it as 7L.
		assertEquals(7L, SharedPrefsUtil.getLongValue(app, "total", 0));
		// 1L << 40 is 1099511627776, which does not fit an int.
		SharedPrefsUtil.putLongValue(app, "total", 1L << 40);
		assertEquals(1L << 40, SharedPrefsUtil.getLongValue(app, "total", 0));
		assertEquals(9L, SharedPrefsUtil.getLongValue(app, "none", 9));
		assertEquals(3, SharedPrefsUtil.getValue(app, "none", 3));
	}

	private static MessageInfo message(String id, String alarmId, String name, int type, boolean isNew) {
		MessageInfo m = new MessageInfo();
		m.setId(id);
		m.setAlarmId(alarmId);
		m.setName(name);
		m.setType(type);
		m.setMessage("text " + name);
		m.setTime("2024-05-01 10:00:00");
		m.setNew(isNew);
		return m;
	}

	/**
	 * One string per record, so a single assertEquals covers all seven fields and a mismatch shows
	 * which one differs.
	 */
	private static String describe(MessageInfo m) {
		return m.getId() + "|" + m.getAlarmId() + "|" + m.getName() + "|" + m.getType() + "|" + m.getMessage() + "|"
				+ m.getTime() + "|" + m.isNew();
	}

	private String path(String name) {
		return new File(app.getFilesDir(), name).getPath();
	}

	/**
	 * Writes raw text so that tests can hand the readers broken or odd XML; it returns the same
	 * path that path(name) gives.
	 */
	private String write(String name, String xml) throws Exception {
		FileWriter out = new FileWriter(path(name));
		out.write(xml);
		out.close();
		return path(name);
	}
}

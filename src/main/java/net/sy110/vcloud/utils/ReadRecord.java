/*
 * Opens a record file, hands the stream to a ReadXML parser and closes the stream afterwards. One
 * method reads play history and one reads event messages. Both check that the file exists first
 * and turn read errors into an empty list.
 */
package net.sy110.vcloud.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sy110.vcloud.entity.MessageInfo;
import net.sy110.vcloud.entity.PlayNode;

/**
 * Reads the app's local record files through ReadXML. A missing or unreadable file gives an empty
 * list, never null.
 */
public class ReadRecord {

	/**
	 * The play history (node id and last play time of each entry).
	 */
	public static List<PlayNode> readLastTimes(String path) {
		File file = new File(path);
		// A missing file returns an empty list without opening anything.
		if (!file.exists()) {
			return new ArrayList<PlayNode>();
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			return ReadXML.ReadLastTime(in);
		} catch (IOException e) {
			e.printStackTrace();
			return new ArrayList<PlayNode>();
		} finally {
			// Runs on every path, so the stream is closed even after ReadXML has closed it;
			// closing a closed FileInputStream has no effect.
			close(in);
		}
	}

	/**
	 * Saved alarm or message records.
	 */
	public static List<MessageInfo> readEventRecord(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return new ArrayList<MessageInfo>();
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			return ReadXML.ReadoutEventXML(in);
		} catch (IOException e) {
			e.printStackTrace();
			return new ArrayList<MessageInfo>();
		} finally {
			close(in);
		}
	}

	/**
	 * ReadXML closes the stream only when parsing succeeds.
	 */
	private static void close(FileInputStream in) {
		// in stays null when the FileInputStream constructor throws.
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Holds the app-wide state that every Activity reaches through getApplication(): one PlayerClient
 * made at start, the device tree, the current user, the message lists and the running traffic
 * count. The getters hand out the live objects, not copies, so screens share and change them.
 * nodeList also serves as the lock while it is walked. getWriteLogThread builds one WriteLogThread
 * on first use, and that thread copies logcat into a timestamped file until it is told to stop.
 */
package net.sy110.vcloud;

import android.app.Application;
import android.os.Environment;

import com.Player.Core.PlayerClient;
import com.Player.Source.TFileListNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sy110.vcloud.entity.MessageInfo;
import net.sy110.vcloud.entity.PlayNode;
import net.sy110.vcloud.entity.UserInfo;

/**
 * Application object shared by every screen: the player client, the device tree, the signed-in
 * user, the alarm and system message lists and the traffic count of this run.
 */
public class AppMain extends Application {
	private PlayerClient playerclient;
	/**
	 * The whole device tree. CommonData.GetDataFromServer replaces its content in place, so the
	 * screens may keep this object.
	 */
	private List<PlayNode> nodeList = new ArrayList<PlayNode>();
	private UserInfo userInfo;
	/**
	 * Alarm records and system messages. Empty (not null) before the first search, since
	 * FgAlertEvent hands the alarm list to its adapter before the search has finished.
	 */
	private List<MessageInfo> alarmList = new ArrayList<MessageInfo>();
	private List<MessageInfo> msgList = new ArrayList<MessageInfo>();
	/**
	 * Bytes received by the players in this run, not yet added to the stored totals.
	 */
	private long dataCount = 0;
	private WriteLogThread writeLogThread;

	@Override
	public void onCreate() {
		super.onCreate();
		// Screens such as the forgotten-password one use the client before any sign-in.
		playerclient = new PlayerClient();
	}

	public List<PlayNode> getNodeList() {
		return nodeList;
	}

	public void setNodeList(List<PlayNode> nodeList) {
		// Screens that kept the previous list object go on reading that object after this call.
		this.nodeList = nodeList;
	}

	/**
	 * Cameras and DVR channels only, in tree order. A new list on every call.
	 */
	public List<PlayNode> getAllChildNodeList() {
		List<PlayNode> list = new ArrayList<PlayNode>();
		// The reference is copied once, so the loop locks and reads the same list even if
		// setNodeList runs meanwhile.
		List<PlayNode> all = nodeList;
		synchronized (all) {
			for (int i = 0; i < all.size(); i++) {
				PlayNode node = all.get(i);
				// Nodes without a wrapped TFileListNode, such as play-history entries, are
				// skipped; folders and DVRs fail the type test.
				if (node.node != null
						&& node.node.iNodeType == TFileListNode.NODE_CAMERA) {
					list.add(node);
				}
			}
		}
		return list;
	}

	public PlayerClient getPlayerclient() {
		return playerclient;
	}

	public void setPlayerclient(PlayerClient playerclient) {
		this.playerclient = playerclient;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public List<MessageInfo> getAlarmList() {
		return alarmList;
	}

	public void setAlarmList(List<MessageInfo> alarmList) {
		this.alarmList = alarmList;
	}

	public List<MessageInfo> getMsgList() {
		return msgList;
	}

	public void setMsgList(List<MessageInfo> msgList) {
		this.msgList = msgList;
	}

	public long getDataCount() {
		return dataCount;
	}

	public void setDataCount(long dataCount) {
		this.dataCount = dataCount;
	}

	/**
	 * The log thread is made on the first call and the same one is returned afterwards, so a
	 * second start() throws IllegalThreadStateException (AcLogin catches it).
	 */
	public synchronized WriteLogThread getWriteLogThread() {
		// Synchronized on the application, so two callers cannot each create a thread.
		if (writeLogThread == null) {
			writeLogThread = new WriteLogThread();
		}
		return writeLogThread;
	}

	/**
	 * Copies the output of "logcat -v time" into a new file under
	 * &lt;external storage&gt;/vcloud/log/ until setRun(false). Any error ends it quietly.
	 */
	public static class WriteLogThread extends Thread {
		/**
		 * Volatile because setRun is called from a thread other than the one running run.
		 */
		private volatile boolean isRun = true;
		private volatile Process process;

		public void setRun(boolean isRun) {
			this.isRun = isRun;
			// readLine blocks while logcat is silent; ending the process lets the loop see the flag.
			if (!isRun && process != null) {
				process.destroy();
			}
		}

		@Override
		public void run() {
			FileWriter writer = null;
			BufferedReader reader = null;
			try {
				File dir = new File(Environment.getExternalStorageDirectory(),
						"vcloud/log");
				dir.mkdirs();
				// Each run gets its own file, named yyyyMMdd_HHmmss.log from the start time;
				// Locale.US keeps the digits the same whatever the phone's language.
				String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
						.format(new Date()) + ".log";
				File file = new File(dir, name);
				// The file is made first, so it exists even where logcat cannot run.
				file.createNewFile();
				// Append mode: the file was just created, so it starts empty unless a file from
				// the same second already existed.
				writer = new FileWriter(file, true);
				// If setRun(false) came before this point, logcat is never started.
				if (!isRun) {
					return;
				}
				process = Runtime.getRuntime().exec(
						new String[] { "logcat", "-v", "time" });
				reader = new BufferedReader(new InputStreamReader(
						process.getInputStream()));
				String line;
				// The flag is checked before every read, so stopping takes effect at the next
				// line, or when destroy ends the stream.
				while (isRun && (line = reader.readLine()) != null) {
					writer.write(line);
					writer.write("\n");
					// Each line is flushed, so the file holds everything up to the moment the
					// process is killed.
					writer.flush();
				}
			} catch (Exception e) {
				// Errors end the log quietly.
			} finally {
				try {
					if (reader != null) {
						reader.close();
					}
				} catch (Exception e) {
				}
				try {
					if (writer != null) {
						writer.close();
					}
				} catch (Exception e) {
				}
				// The process is also destroyed here, so logcat does not outlive the thread when
				// the loop ends by error or by end of stream.
				if (process != null) {
					process.destroy();
				}
			}
		}
	}
}

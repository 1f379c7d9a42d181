/*
 * Registers one device node through the PlayerClient on a background thread and reports the result
 * to the caller's Handler as message 0 or 1. All inputs are stored as fields by the constructor,
 * so run needs nothing from the UI; the caller must call start(). On success, the shared node list
 * held by AppMain is reloaded before the message is sent, so the handler already sees the new
 * device.
 */
package net.sy110.vcloud.utils;

import android.content.Context;
import android.os.Handler;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;

import net.sy110.vcloud.AppMain;

/**
 * Adds a cloud (P2P) device under parent (null = root) off the UI thread. On success it reloads
 * the app's node list and sends 0; on failure it sends 1.
 */
public class AddThread extends Thread {
	AppMain appMain;
	PlayerClient pc;
	boolean isSingle;
	TFileListNode parent;
	Handler handler;
	String name;
	String umid;
	int channels;
	String user;
	String password;
	int streamType;

	/**
	 * isSingle: a single camera (one channel); otherwise a DVR/NVR with channels channels.
	 */
	public AddThread(Context context, PlayerClient pc, boolean isSingle,
			TFileListNode parent, Handler handler, String name, String umid,
			int channels, String user, String password, int streamType) {
		// Keeps the application context rather than the passed one.
		this.appMain = (AppMain) context.getApplicationContext();
		this.pc = pc;
		this.isSingle = isSingle;
		this.parent = parent;
		this.handler = handler;
		this.name = name;
		this.umid = umid;
		this.channels = channels;
		this.user = user;
		this.password = password;
		this.streamType = streamType;
	}

	@Override
	public void run() {
		TDevNodeInfor info = new TDevNodeInfor();
		info.iConnMode = PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD;
		info.pDevId = umid;
		info.pDevUser = user;
		info.pDevPwd = password;
		info.sNodeName = name;
		// A single device always gets one channel, whatever channels holds.
		info.iChNo = isSingle ? 1 : channels;
		info.streamtype = streamType;
		// Only a result above zero counts as success; zero or negative sends 1.
		if (pc.AddDevNode(parent, info) > 0) {
			// The reload runs on this thread and takes the node list's lock inside
			// GetDataFromServer.
			CommonData.GetDataFromServer(pc, appMain.getNodeList());
			handler.sendEmptyMessage(0);
		} else {
			handler.sendEmptyMessage(1);
		}
	}
}

/*
 * Cancels the alarm for one device on a background thread. Success reloads the app's node list
 * from the server and sends what 2, and failure sends what 3, codes distinct from the push-cancel
 * thread's 0 and 1.
 */
package net.sy110.vcloud.utils;

import android.content.Context;
import android.os.Handler;

import com.Player.Core.PlayerClient;

import net.sy110.vcloud.AppMain;

public class CancelAlarmThread extends Thread {
	String deviceId;
	Handler handler;
	AppMain appMain;
	PlayerClient pc;

	public CancelAlarmThread(Context mcontext, PlayerClient pc,
			String deviceid, Handler handler) {

		appMain = (AppMain) mcontext.getApplicationContext();
		this.deviceId = deviceid;
		this.handler = handler;
		this.pc = pc;

	}

	@Override
	public void run() {
		if (CommonData.CancelAlarm(pc, deviceId)) {
			CommonData.GetDataFromServer(pc, appMain.getNodeList());
			handler.sendEmptyMessage(2);

		} else {
			handler.sendEmptyMessage(3);
		}

	}

}

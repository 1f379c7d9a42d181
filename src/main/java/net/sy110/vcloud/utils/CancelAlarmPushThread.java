/*
 * Runs CommonData.CancelAlarmPush for one device off the UI thread and reports the result through
 * the handler. On success it reloads the app's node list with GetDataFromServer and sends what 0;
 * on failure it sends what 1.
 */
package net.sy110.vcloud.utils;

import android.content.Context;
import android.os.Handler;

import com.Player.Core.PlayerClient;

import net.sy110.vcloud.AppMain;

public class CancelAlarmPushThread extends Thread {
	String deviceId;
	String parameters;
	Handler handler;
	AppMain appMain;
	PlayerClient pc;

	public CancelAlarmPushThread(Context mcontext, PlayerClient pc,
			String deviceid, String parameters, Handler handler) {

		appMain = (AppMain) mcontext.getApplicationContext();
		this.deviceId = deviceid;
		this.handler = handler;
		this.parameters = parameters;
		this.pc = pc;

	}

	@Override
	public void run() {
		if (CommonData.CancelAlarmPush(pc, deviceId, parameters)) {
			CommonData.GetDataFromServer(pc, appMain.getNodeList());
			handler.sendEmptyMessage(0);

		} else {
			handler.sendEmptyMessage(1);
		}

	}

}

/*
 * Runs a single alarm setting call for a device on a background thread. It reports to the caller's
 * Handler with empty message 2 on success or 3 on failure, codes distinct from the push thread's 0
 * and 1.
 */
package net.sy110.vcloud.utils;

import android.content.Context;
import android.os.Handler;

import com.Player.Core.PlayerClient;

import net.sy110.vcloud.AppMain;

public class SetAlarmThread extends Thread {

	Handler handler;
	PlayerClient pc;
	String deviceId;
	String parameters;
	AppMain appMain;

	public SetAlarmThread(Context context, PlayerClient pc, String deviceId,
			String parameters, Handler handler) {

		appMain = (AppMain)context.getApplicationContext();
		this.deviceId = deviceId;
		this.handler = handler;
		this.parameters = parameters;
		this.pc = pc;
	}

	@Override
	public void run() {

		if(CommonData.SetAlarmEx(pc, deviceId, parameters)){
			handler.sendEmptyMessage(2);
		}else{
			handler.sendEmptyMessage(3);
		}
	}
}

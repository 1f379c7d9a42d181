/*
 * Fetches a device's alarm settings on a background thread and posts them to the handler as the
 * message object, using what 1 when bIfSetAlarm is 1 and what 2 otherwise.
 */
package net.sy110.vcloud.utils;

import android.os.Handler;
import android.os.Message;

import com.Player.Core.PlayerClient;
import com.Player.Source.TAlarmSetInfor;

public class GetAlarmSettingThread extends Thread {
	String deviceId;
	private TAlarmSetInfor alarmInfo;
	Handler handler;
	PlayerClient pc;
	int ok = 1;
	int erro = 2;

	public GetAlarmSettingThread(String deviceId,PlayerClient pc, Handler handler) {
		this.deviceId = deviceId;
		this.handler = handler;
		this.pc=pc;
	}

	@Override
	public void run() {
		alarmInfo = CommonData.GetAlarm(pc, deviceId);
		// A null result sends no message at all.
		if (alarmInfo != null) {
			if (alarmInfo.bIfSetAlarm == 1) {
				handler.sendMessage(Message.obtain(handler, ok, alarmInfo));
			} else {
				handler.sendMessage(Message.obtain(handler, erro, alarmInfo));
			}
		}

	}

}

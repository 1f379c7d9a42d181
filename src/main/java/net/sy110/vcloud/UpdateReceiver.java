/*
 * Broadcast receiver whose onReceive ignores every intent it receives.
 */
package net.sy110.vcloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}

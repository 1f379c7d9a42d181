/*
 * Checks connectivity through ConnectivityManager and caches the last answer in a static flag.
 */
package net.sy110.vcloud.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ApplicationUtils {
	/**
	 * Result of the last netState call; PlayLayout's polling reads it.
	 */
	public static boolean netOK = false;

	/**
	 * Whether the active network is connected. Also stores the answer in netOK.
	 */
	public static boolean netState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service or no active network both count as disconnected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		netOK = info != null && info.isConnected();
		return netOK;
	}
}

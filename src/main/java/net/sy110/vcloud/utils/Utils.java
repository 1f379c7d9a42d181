/*
 * Small helpers for phone identity and alarm settings. They return the subscriber id that the
 * alarm push uses as this client's id, the app's own version name, and whether a device's alarm
 * setting sends pushes to any phone.
 */
package net.sy110.vcloud.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.Player.Source.TAlarmSetInfor;

public class Utils {
	/**
	 * The phone's subscriber id (IMSI), used as this client's id for alarm pushes; "" when the
	 * phone has none or does not allow reading it.
	 */
	public static String getImsi(Context context) {
		try {
			// A missing phone service or a missing subscriber id both give "", the same as a
			// refused permission.
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm == null ? null : tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * Returns the versionName from the app's own package info. A NameNotFoundException is passed
	 * on to the caller.
	 */
	public static String getVersionName(Context context)
			throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0).versionName;
	}

	/**
	 * Alarm pushes of the device reach at least one phone (iNotifyNum 0 = off).
	 */
	public static boolean showIfNotify(Context context, TAlarmSetInfor info) {
		// Only the count matters: 2 gives true, while 0 or a negative count gives false.
		return info.iNotifyNum > 0;
	}
}

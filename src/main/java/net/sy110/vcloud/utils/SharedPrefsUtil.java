/*
 * Reads and writes int and long values in one private SharedPreferences file. Each call fetches
 * the preferences from the Context, and each put commits synchronously before returning.
 */
package net.sy110.vcloud.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's common settings file (alarm sound switches, PTZ step, traffic totals).
 */
public class SharedPrefsUtil {
	/**
	 * The file name; changing it would leave earlier saved settings unread.
	 */
	public static final String SETTINGS = "vcloud_settings";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
	}

	public static int getValue(Context context, String key, int defValue) {
		return getPreferences(context).getInt(key, defValue);
	}

	public static void putValue(Context context, String key, int value) {
		// commit() writes on the calling thread, and its boolean result is ignored.
		getPreferences(context).edit().putInt(key, value).commit();
	}

	/**
	 * Also reads a value that was stored as int (AcStatistics resets the totals with the int
	 * putValue).
	 */
	public static long getLongValue(Context context, String key, long defValue) {
		// getAll() returns the stored object as it is, so its type can be checked where getLong
		// would throw ClassCastException on an int entry; e.g. a stored int 500 comes back as
		// 500L.
		Object value = getPreferences(context).getAll().get(key);
		if (value instanceof Long) {
			return (Long) value;
		} else if (value instanceof Integer) {
			return (Integer) value;
		}
		// Missing keys and values of other types, such as strings, give defValue.
		return defValue;
	}

	public static void putLongValue(Context context, String key, long value) {
		getPreferences(context).edit().putLong(key, value).commit();
	}
}

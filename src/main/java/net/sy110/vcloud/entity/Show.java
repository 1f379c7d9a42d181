/*
 * Toast helpers: the two toast overloads take a string resource id or a text and show it briefly
 * at the default place, while toastG centres it.
 */
package net.sy110.vcloud.entity;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class Show {
	public static void toast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The same toast, in the middle of the screen.
	 */
	public static void toastG(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		// Zero offsets keep the toast exactly centred.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}

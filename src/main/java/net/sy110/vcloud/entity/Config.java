/*
 * Holds the three per-user media folder paths as static strings, which InitUserDir sets together
 * once the address and the user are known.
 */
package net.sy110.vcloud.entity;

import android.os.Environment;

import java.io.File;

/**
 * Per-user folders on external storage: thumbnails of the device list, snapshots and recordings.
 * Empty until InitUserDir runs.
 */
public class Config {
	/**
	 * Thumbnails, named "&lt;deviceId&gt;-&lt;time&gt;.jpg".
	 */
	public static String ThumbDir = "";
	/**
	 * Snapshots taken with the snapshot button.
	 */
	public static String SnapDir = "";
	/**
	 * Video recordings.
	 */
	public static String RecordDir = "";

	/**
	 * Creates &lt;external storage&gt;/vcloud/&lt;address&gt;/&lt;user&gt;/{thumb,snapshot,record}/ and
	 * sets the three folder fields (each ends with "/"). The third argument is not used; callers
	 * pass "".
	 */
	public static void InitUserDir(String address, String user, String x) {
		// Address and user become path parts exactly as given, so the same user name on another
		// server gets separate folders.
		File userDir = new File(Environment.getExternalStorageDirectory(),
				"vcloud/" + address + "/" + user);
		ThumbDir = makeDir(new File(userDir, "thumb"));
		SnapDir = makeDir(new File(userDir, "snapshot"));
		RecordDir = makeDir(new File(userDir, "record"));
	}

	private static String makeDir(File dir) {
		// The path is returned whether or not mkdirs made the folder; mkdirs also returns false
		// when the folder already exists.
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}
}

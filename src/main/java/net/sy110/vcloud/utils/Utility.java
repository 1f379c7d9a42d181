/*
 * Builds the sign-in parameters the player library needs, checks whether the phone is set to
 * Chinese, decodes thumbnails at a reduced size, and moves traffic counted in memory into stored
 * daily, monthly and lifetime totals. initeLogin relies on isZh to choose the client language.
 * isDayOrMonthFirstStart reads the application's in-memory counter and adds it to three stored
 * keys through addLong. It then compares the stored last-start time with the current time and
 * resets the day and month totals as needed. Every call writes a new last-start time, so the
 * result depends on when the previous call was made.
 */
package net.sy110.vcloud.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.Player.Source.TLoginParam;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import net.sy110.vcloud.AppMain;

public class Utility {
	/**
	 * Thumbnails are decoded down to about this width in pixels.
	 */
	private static final int THUMB_WIDTH = 200;

	/**
	 * Sign-in parameters, for the sign-in screen and PushService.initeLogin.
	 */
	public static TLoginParam initeLogin(Context con) {
		// Every field is fixed except the client language, which follows the phone's locale.
		TLoginParam tmpLoginParam = new TLoginParam();
		tmpLoginParam.iClientType = 3;
		tmpLoginParam.sDevModel = "Android";
		tmpLoginParam.sDevVersion = "v1.0.1";
		// The owner and the custom flag are both set from the same StreamData.CustomName value.
		tmpLoginParam.sClientOwner = StreamData.CustomName;
		tmpLoginParam.sClientCustomFlag = StreamData.CustomName;

		// Any language other than Chinese falls back to English; for example, a locale with
		// language "fr" gives "English".
		tmpLoginParam.sClientLanguage = isZh(con) ? "SimpChinese" : "English";

		return tmpLoginParam;
	}

	/**
	 * The system language is Chinese.
	 */
	public static boolean isZh(Context context) {
		// A missing locale counts as not Chinese, so the method returns false rather than
		// throwing.
		Locale locale = context.getResources().getConfiguration().locale;
		return locale != null && "zh".equals(locale.getLanguage());
	}

	/**
	 * The picture at path decoded at a reduced size (a power-of-two inSampleSize that keeps it at
	 * least THUMB_WIDTH wide), or null when the file is missing or not a picture.
	 */
	public static Bitmap GetThumbImage(String path) {
		// A null path, a missing file or a directory all return null before any decoding is tried.
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight and allocates no pixels. If the file is
		// not a picture, outWidth stays -1, so the loop below leaves the sample size at 1 and the
		// second decode returns null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// The size is doubled while the halved width still reaches THUMB_WIDTH. For a
		// 1000-pixel-wide picture, 1000/2=500 gives 2, 1000/4=250 gives 4, and 1000/8=125 stops
		// the loop, so the picture decodes about 250 pixels wide. Any picture narrower than 400
		// pixels keeps a sample size of 1.
		while (options.outWidth / (sampleSize * 2) >= THUMB_WIDTH) {
			sampleSize *= 2;
		}
		// This flag must be cleared, because otherwise the second decode would again return only
		// bounds and no bitmap.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Moves the traffic counted in memory (appMain's data count) into the stored "day_data",
	 * "month_data" and "history_data" totals and clears it. Then, on the first start of a new day
	 * "day_data" is zeroed, and on the first start of a new month "month_data" too; today is
	 * remembered. Returns true on the first start of a day (or the first start ever).
	 */
	public static boolean isDayOrMonthFirstStart(Context context) {
		AppMain appMain = (AppMain) context.getApplicationContext();
		long count = appMain.getDataCount();
		// The same count goes into all three totals before the resets below. On the first start of
		// a new day, the count just added to day_data is therefore zeroed with it, while
		// month_data and history_data keep it unless the month also changed.
		addLong(context, "day_data", count);
		addLong(context, "month_data", count);
		addLong(context, "history_data", count);
		// The in-memory counter is cleared right after it is added, so a second call does not add
		// the same traffic again.
		appMain.setDataCount(0L);

		Calendar today = Calendar.getInstance();
		// A stored value of 0 means no earlier start was recorded. In that case newDay stays true
		// and no total is reset.
		long last = SharedPrefsUtil.getLongValue(context, "last_start_date", 0L);
		boolean newDay = true;
		if (last > 0) {
			Calendar lastDay = Calendar.getInstance();
			lastDay.setTimeInMillis(last);
			// The month comparison includes the year, so the same month in a different year counts
			// as a new month.
			boolean sameMonth = lastDay.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& lastDay.get(Calendar.MONTH) == today.get(Calendar.MONTH);
			// If the last start was on the 31st and this one is on the 1st of the next month,
			// sameMonth is false, so both totals are reset. If both starts fall on the 5th of the
			// same month, nothing is reset and false is returned. The same day number in a
			// different month counts as a new day.
			newDay = !sameMonth
					|| lastDay.get(Calendar.DAY_OF_MONTH) != today.get(Calendar.DAY_OF_MONTH);
			if (newDay) {
				SharedPrefsUtil.putLongValue(context, "day_data", 0L);
			}
			if (!sameMonth) {
				SharedPrefsUtil.putLongValue(context, "month_data", 0L);
			}
		}
		// This is written on every call, so a second start on the same day returns false.
		SharedPrefsUtil.putLongValue(context, "last_start_date",
				today.getTimeInMillis());
		return newDay;
	}

	/**
	 * Reads the stored value for key, counting a missing key as 0, adds count and writes the sum
	 * back.
	 */
	private static void addLong(Context context, String key, long count) {
		SharedPrefsUtil.putLongValue(context, key,
				SharedPrefsUtil.getLongValue(context, key, 0L) + count);
	}
}

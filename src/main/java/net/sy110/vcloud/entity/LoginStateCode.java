/*
 * Maps the three known sign-in error codes to their string resources; any other code gets the
 * generic connect_fail text.
 */
package net.sy110.vcloud.entity;

import android.content.Context;

import net.sy110.vcloud.R;

/**
 * Text for a sign-in error code (PlayerClient.GetLastErrorEx()).
 */
public class LoginStateCode {
	public static final int USERID_ERROR = -101;
	public static final int USERPWD_ERROR = -102;
	public static final int REJECT_ACCESS = -111;

	public static String GetDes(int code, Context ctx) {
		switch (code) {
		case USERID_ERROR:
			return ctx.getString(R.string.usererro);
		case USERPWD_ERROR:
			return ctx.getString(R.string.passworderro);
		case REJECT_ACCESS:
			return ctx.getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
		default:
			// Every code not listed above ends up here; for example, -103 gives connect_fail.
			return ctx.getString(R.string.connect_fail);
		}
	}
}

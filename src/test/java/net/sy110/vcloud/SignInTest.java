/*
 * Covers the sign-in and account screens: AcLogin, AcRegister, AcForgetPassword, AcAccountManage,
 * AcChangPassword, AcTest and the logout paths. Every test starts with the account ann/secret1 on
 * SERVER registered in StandIn. Tests walk from screen to screen by building each one from the
 * Intent the previous one started, checked with next(). Outcomes arrive as toasts, finishing
 * screens or started Intents, which toast() and finished() poll for. StreamData.Password and
 * StreamData.ServerAddress hold session values in memory, so tests overwrite them to prove that a
 * value came from storage.
 */
package net.sy110.vcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.Player.Core.StandIn;

import java.io.File;
import java.util.Arrays;

import net.sy110.vcloud.entity.LoginStateCode;
import net.sy110.vcloud.utils.StreamData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Sign-in and account jobs (JOBS.md 1-9) and the input rules they rest on. */
public class SignInTest extends AppTestBase {

	@Before
	public void account() {
		StandIn.addAccount(SERVER, "ann", "secret1", "ann@mail.example");
		// AcMain.mContext is static and is cleared before each test, so nothing from an earlier
		// test remains in it.
		AcMain.mContext = null;
	}

	private static <T extends Activity> T open(Class<T> type, Intent it) {
		// login() passes no Intent, which builds the screen as a plain launch.
		return Robolectric.buildActivity(type, it).setup().get();
	}

	private static AcLogin login() {
		return open(AcLogin.class, null);
	}

	/** The Intent the activity started, which must be for the given screen. */
	private static Intent next(Activity a, Class<?> type) {
		Intent it = nextStarted(a);
		assertEquals(type.getName(), it.getComponent().getClassName());
		return it;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void toast(int res) throws Exception {
		String text = app.getString(res);
		idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Resetting after a match stops the next toast() from matching this same toast again.
		ShadowToast.reset();
	}

	private static <T extends Activity> T finished(T a) throws Exception {
		idleUntil("finish", a::isFinishing);
		return a;
	}

	private static AcLogin submit(AcLogin a, String user, String password) {
		type(a, R.id.et_user, user);
		type(a, R.id.et_password, password);
		click(a, R.id.btn_login);
		return a;
	}

	private AcLiveListNew list() throws Exception {
		// signIn must land on the device list.
		return open(AcLiveListNew.class, next(signIn("ann", "secret1"), AcLiveListNew.class));
	}

	private static AcMoreNew more(AcLiveListNew list) {
		click(list, R.id.menu_btn_more);
		return open(AcMoreNew.class, next(list, AcMoreNew.class));
	}

	@Test
	public void signInOpensListStartsPushAndRemembers() throws Exception {
		AcLogin a = login();
		((CheckBox) a.findViewById(R.id.ck_login_remenber)).setChecked(true);
		// With remember checked, a good sign-in finishes the login screen and starts both the list
		// and PushService.
		finished(submit(a, "ann", "secret1"));
		next(a, AcLiveListNew.class);
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Clearing the in-memory password means the field below can only be filled from what was
		// remembered.
		StreamData.Password = "";
		// The new login screen refills the password and finishes on its own.
		assertEquals("secret1", text(finished(login()), R.id.et_password));
	}

	@Test
	public void signInRefusals() throws Exception {
		AcLogin a = submit(login(), "", "secret1");
		toast(R.string.enter_user_name);
		submit(a, "ann", "");
		toast(R.string.enter_password);
		submit(a, "ann", "wrong");
		toast(R.string.passworderro);
		// None of the refusals starts another screen, and the client stays logged out.
		assertNull(nextStarted(a));
		assertFalse(app.getPlayerclient().IsLogin());
	}

	@Test
	public void serverAddressIsSavedAndUsed() throws Exception {
		// bob exists only on cam.example:8300, so the sign-in below works only if the saved
		// address reaches that account.
		StandIn.addAccount("cam.example:8300", "bob", "bob123", "");
		AcLogin a = login();
		click(a, R.id.server_btn);
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		EditText address = popup.findViewById(R.id.server_id);
		// A blank address counts as empty.
		address.setText(" ");
		popup.findViewById(R.id.button1_sure).performClick();
		toast(R.string.input_not_empty);
		// Typed without a port; the test expects it to reach the account registered under
		// cam.example:8300.
		address.setText("cam.example");
		popup.findViewById(R.id.button1_sure).performClick();
		// An accepted address closes the popup.
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
		StreamData.ServerAddress = SERVER; // as after a restart: only the saved file knows the address
		next(finished(submit(login(), "bob", "bob123")), AcLiveListNew.class);
	}

	private AcAccountManage accountManage() throws Exception {
		AcMoreNew more = more(list());
		click(more, R.id.rl_account);
		return open(AcAccountManage.class, next(more, AcAccountManage.class));
	}

	@Test
	public void autoSignInAfterSwitchButNotAfterLogout() throws Exception {
		// Turns auto sign-in on from the account screen.
		click(accountManage(), R.id.tb_auto_login);
		AcLogin out = open(AcLogin.class, new Intent(app, AcLogin.class).putExtra("isFromLogout", true));
		// After a logout, nothing starts even after 300 ms.
		idleFor(300);
		assertNull(nextStarted(out));
		// A plain launch then signs in by itself.
		next(finished(login()), AcLiveListNew.class);
	}

	private AcRegister register(String... fields) {
		AcLogin a = login();
		click(a, R.id.txt_register);
		return fill(open(AcRegister.class, next(a, AcRegister.class)), fields);
	}

	private static AcRegister fill(AcRegister r, String... f) {
		type(r, R.id.et_user, f[0]);
		type(r, R.id.et_pass, f[1]);
		type(r, R.id.et_pass_confirm, f[2]);
		type(r, R.id.et_email, f[3]);
		click(r, R.id.btn_register);
		return r;
	}

	@Test
	public void registerCreatesAccountOnce() throws Exception {
		AcRegister r = register("carl", "carl123", "carl123", "carl@mail.example");
		toast(R.string.register_success);
		assertTrue(r.isFinishing());
		// The same name with a new password is refused as already existing.
		register("carl", "other12", "other12", "c@mail.example");
		toast(R.string.user_name_already_exists);
		// The first password still works, so the refused attempt changed nothing.
		finished(submit(login(), "carl", "carl123"));
	}

	@Test
	public void registerInputChecks() throws Exception {
		// The email field is left empty.
		AcRegister r = register("dan", "dan123", "dan123", "");
		toast(R.string.input_not_empty);
		fill(r, "", "dan123", "dan123", "d@x");
		toast(R.string.input_not_empty);
		// A four-character password is refused on the field, while the six-character ones here are
		// accepted.
		fill(r, "dan", "dan1", "dan1", "d@x");
		assertEquals(app.getString(R.string.error_invalid_password), r.password.getError().toString());
		fill(r, "dan", "dan123", "dan124", "d@x");
		assertEquals(app.getString(R.string.pass_not_match), r.confirm.getError().toString());
		// An address without @ is refused.
		fill(r, "dan", "dan123", "dan123", "dx");
		assertEquals(app.getString(R.string.error_invalid_email), r.email.getError().toString());
		// None of the attempts created dan.
		submit(login(), "dan", "dan123");
		toast(R.string.usererro);
	}

	@Test
	public void forgottenPasswordMailsKnownAccountOnly() throws Exception {
		AcLogin a = login();
		type(a, R.id.et_user, "ann");
		click(a, R.id.txt_forget);
		AcForgetPassword f = open(AcForgetPassword.class, next(a, AcForgetPassword.class));
		// The name typed on the login screen carries over into this one.
		assertEquals("ann", text(f, R.id.et_user));
		type(f, R.id.et_user, "");
		click(f, R.id.btn_find_pass);
		toast(R.string.input_not_empty);
		type(f, R.id.et_user, "nobody");
		click(f, R.id.btn_find_pass);
		// An unknown name gets connectserverfail, and the screen stays open.
		toast(R.string.connectserverfail);
		assertFalse(f.isFinishing());
		type(f, R.id.et_user, "ann");
		click(f, R.id.btn_find_pass);
		toast(R.string.commited);
		assertTrue(f.isFinishing());
		// Exactly one mail is recorded, for ann's known address on SERVER.
		assertEquals(Arrays.asList(SERVER + " ann ann@mail.example"), StandIn.sentMails());
	}

	private static AcChangPassword change(AcChangPassword c, String old, String pw, String again) {
		type(c, R.id.old_password, old);
		type(c, R.id.new_password, pw);
		type(c, R.id.again_password, again);
		click(c, R.id.btnSave);
		return c;
	}

	@Test
	public void changedPasswordWorksAtNextSignIn() throws Exception {
		AcAccountManage m = accountManage();
		click(m, R.id.rl_change_password);
		AcChangPassword c = open(AcChangPassword.class, next(m, AcChangPassword.class));
		finished(change(c, "secret1", "newpass1", "newpass1"));
		// Saving finishes the screen and returns to login.
		AcLogin a = open(AcLogin.class, next(c, AcLogin.class));
		submit(a, "ann", "secret1");
		// The old password is now refused.
		toast(R.string.passworderro);
		next(finished(submit(a, "ann", "newpass1")), AcLiveListNew.class);
	}

	@Test
	public void changePasswordInputChecks() throws Exception {
		// The old-password field is checked against StreamData.Password.
		StreamData.Password = "secret1";
		AcChangPassword c = change(open(AcChangPassword.class, null), "wrong", "n1", "n1");
		toast(R.string.password_error);
		change(c, "secret1", "", "");
		// An empty new password gets the same password_error.
		toast(R.string.password_error);
		change(c, "secret1", "n1", "n2");
		toast(R.string.different_password);
		assertFalse(c.isFinishing());
	}

	@Test
	public void demoSignsInLocally() throws Exception {
		AcLogin a = login();
		click(a, R.id.login_demo);
		// AcTest finishes after starting the list, and the session runs in local mode.
		next(finished(open(AcTest.class, next(a, AcTest.class))), AcLiveListNew.class);
		assertTrue(app.getUserInfo().isLocalMode());
	}

	@Test
	public void logoutFromMoreAndFromListTop() throws Exception {
		AcMoreNew more = more(list());
		click(more, R.id.more_logout);
		Intent out = next(finished(more), AcLogin.class);
		// The logout Intent carries isFromLogout, which holds back auto sign-in.
		assertTrue(out.getBooleanExtra("isFromLogout", false));
		assertFalse(app.getPlayerclient().IsLogin());
		AcLogin a = finished(submit(open(AcLogin.class, out), "ann", "secret1"));
		AcLiveListNew list = open(AcLiveListNew.class, next(a, AcLiveListNew.class));
		// The list's top back button also logs out and returns to login.
		click(list, R.id.backto_btn);
		a = open(AcLogin.class, next(finished(list), AcLogin.class));
		assertFalse(app.getPlayerclient().IsLogin());
		// The password field is still filled after logging out.
		assertEquals("secret1", text(a, R.id.et_password));
	}

	@Test
	public void writeLogCreatesLogFile() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "vcloud/log");
		click(login(), R.id.log_btn);
		// Waits until vcloud/log holds exactly one file.
		idleUntil("log file", () -> dir.list() != null && dir.list().length == 1);
		// Stops the writer thread, so it does not keep writing after the test.
		app.getWriteLogThread().setRun(false);
	}

	@Test
	public void loginErrorTexts() {
		assertEquals(app.getString(R.string.usererro), LoginStateCode.GetDes(-101, app));
		assertEquals(app.getString(R.string.passworderro), LoginStateCode.GetDes(-102, app));
		// Each code maps to its own string; -1 gives connect_fail.
		assertEquals(app.getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS), LoginStateCode.GetDes(-111, app));
		assertEquals(app.getString(R.string.connect_fail), LoginStateCode.GetDes(-1, app));
	}
}

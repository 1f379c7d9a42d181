/*
 * Sets up and tears down the shared state that every app test depends on, and provides helpers for
 * waiting on the app's worker threads. Before each test, resetApp clears the StandIn server and
 * the app folder, puts the static fields of StreamData and Config back to start values, and waits
 * until no push loop from an earlier test is still running. A subclass's own @Before runs after
 * this one, so it starts from a clean server. idleUntil, idleFor and awaitResultPosted repeatedly
 * run the main looper while worker threads post their results to it. signIn drives the real
 * sign-in screen and leaves the intent it started queued for the caller.
 */
package net.sy110.vcloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.Player.Core.StandIn;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import net.sy110.vcloud.entity.Config;
import net.sy110.vcloud.entity.PlayNode;
import net.sy110.vcloud.utils.StreamData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Shared set-up for the app's tests: a fresh stand-in server, an empty app folder and the app's
 * static state back at its start values; helpers that wait for the app's worker threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Kept in "host:port" form to match StreamData.ServerAddress, while the sessions pass the host
	 * and port separately.
	 */
	protected static final String SERVER = "server.example:8300";
	/**
	 * The folder where the app writes its files; the alerts tests read event records from here.
	 */
	protected static final File DATA_DIR = new File("/data/data/net.sy110.vcloud");

	protected AppMain app;

	@Before
	public void resetApp() throws Exception {
		// Reset first, so that accounts, cameras and alarms from earlier tests are gone.
		StandIn.reset();
		DATA_DIR.mkdirs();
		// listFiles returns null when the folder cannot be listed, which the loop guard handles.
		// Only direct entries are deleted, and a subfolder that still has content stays in place.
		File[] files = DATA_DIR.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
		// These static fields keep their values across tests, so each one is set back here.
		StreamData.ServerAddress = SERVER;
		StreamData.UserName = "";
		StreamData.Password = "";
		StreamData.isRemenber = false;
		StreamData.lastTimes = new ArrayList<PlayNode>();
		Config.ThumbDir = "";
		Config.SnapDir = "";
		Config.RecordDir = "";
		// This must finish before the test starts, so that no loop from an earlier test sees this
		// test's server.
		endPushLoops();
		app = (AppMain) RuntimeEnvironment.getApplication();
		// Setting the log stream to null stops log output from being echoed.
		ShadowLog.stream = null;
	}

	@After
	public void stopWorkers() {
		// Ends the push loops of this test; the next test starts its own.
		PushService.isrun = false;
		PushService.playClientIsAlive = false;
	}

	/** Waits until no push loop of an earlier test is left to report its client to the players. */
	private static void endPushLoops() throws Exception {
		// Clearing the flag first lets the running loops see it and end.
		PushService.isrun = false;
		idleUntil("push loops to end", new Callable<Boolean>() {
			public Boolean call() {
				// Searches the stacks of all live threads for frames of any class nested in
				// PushService. One such frame means a loop is still running.
				for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
					for (StackTraceElement e : stack) {
						if (e.getClassName().startsWith(PushService.class.getName() + "$")) {
							return false;
						}
					}
				}
				return true;
			}
		});
		// This flag is cleared only once the loops have gone, so that no loop still running can
		// set it again.
		PushService.playClientIsAlive = false;
	}

	/** Runs the main looper until the condition holds (worker threads run meanwhile). */
	protected static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
		// Allows 15 seconds of real time. After that, the test fails with a message naming what it
		// was waiting for.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Tasks that worker threads posted to the main looper are run before the condition is
			// checked, so results handled on the main thread are visible to it.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// The short sleep gives worker threads time to make progress between rounds.
			Thread.sleep(20);
		}
	}

	/** Runs the main looper for the given real time. */
	protected static void idleFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// Always runs at least one round, however small millis is.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		// A last idle after the deadline runs anything posted during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs start, then waits until a worker it began has posted its result to the main looper, not yet run. */
	protected static void awaitResultPosted(Runnable start) throws Exception {
		// Earlier work is drained first so the looper is idle before start runs. That way, any
		// task found afterwards must come from start.
		idleFor(200);
		start.run();
		long end = System.currentTimeMillis() + 15000;
		// Waits without idling, so the posted result stays unhandled and the test can act before
		// the app handles it.
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			assertTrue("timed out waiting for a posted result", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** The stand-in's lock: while the test holds it, the app's calls into the stand-in wait. */
	protected static Object standInLock() throws Exception {
		// Reads StandIn's private static LOCK by reflection. Synchronizing on it holds up the
		// app's calls into StandIn.
		Field lock = StandIn.class.getDeclaredField("LOCK");
		lock.setAccessible(true);
		return lock.get(null);
	}

	/** The next activity the given one started, or null. */
	protected static Intent nextStarted(android.app.Activity activity) {
		// Takes the next started intent out of the queue, so a second call returns the following
		// one, or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Signs in through the sign-in screen as a user does and returns it once it has opened the
	 * device list; the account must exist on SERVER.
	 */
	protected AcLogin signIn(String user, String password) throws Exception {
		final ActivityController<AcLogin> login = Robolectric.buildActivity(AcLogin.class).setup();
		type(login.get(), R.id.et_user, user);
		type(login.get(), R.id.et_password, password);
		login.get().findViewById(R.id.btn_login).performClick();
		// The sign-in screen finishes itself once sign-in succeeds. The intent it started is left
		// queued for nextStarted.
		idleUntil("sign-in", new Callable<Boolean>() {
			public Boolean call() {
				return login.get().isFinishing();
			}
		});
		return login.get();
	}
}

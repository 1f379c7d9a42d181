/*
 * Starts the app the way the launcher would and records its first screen. The launch intent comes
 * from the package manager, and its component class is loaded by name and built through
 * Robolectric's activity controller. The main looper is then drained, so work posted during
 * start-up shows before the screen is read. Finally the decor view's tree is walked for its texts
 * and drawn into a bitmap that is written as PNG.
 */
package net.sy110.vcloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): opens the app from its launcher as Android would (manifest, AppMain, the
 * MAIN/LAUNCHER activity), prints the texts of the first screen and saves it as
 * target/start-screen.png. Not part of the test run; started with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// When the manifest declares no MAIN/LAUNCHER activity this gives null, and the next line
		// then fails with a NullPointerException.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the launcher component is not an Activity.
		Class<? extends Activity> first = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and visible, and it receives
		// the same launch intent Android would deliver.
		Activity activity = Robolectric.buildActivity(first, launch).setup().get();
		// Runs the tasks posted to the main looper (Handler posts, for example) so their results
		// are on screen before it is printed and drawn.
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView().getRootView();
		System.out.println("Application: " + app.getClass().getName() + ", first screen: " + first.getName());
		printTexts(root);
		// Uses the laid-out size of the root; createBitmap throws when either side is 0, so the
		// window must have been laid out by setup().
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// Relative to the working directory; FileOutputStream throws FileNotFoundException if the
		// target folder does not exist.
		File png = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		try {
			// PNG is lossless, so Android ignores the quality value 100.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("Screen saved to " + png.getAbsolutePath());
	}

	/**
	 * Depth-first, parents before children. A view that is not VISIBLE (INVISIBLE or GONE) cuts
	 * off its whole subtree, even children that are VISIBLE themselves.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields are TextViews too; views with empty text print nothing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}

/*
 * Finds the launcher activity the package manager reports for this app and sets it up with that
 * intent. It then walks the window's view tree depth-first, printing every TextView with its text
 * and any hint. Buttons and EditTexts extend TextView, so they are printed too.
 */
package mig.app.lock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Starts the app's launcher screen in Robolectric and prints what it shows: mvn -q test -Dtest=StartApp
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the launcher class is not an Activity, which
		// keeps the type passed to buildActivity sound.
		Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		System.out.println("Started " + screen.getSimpleName());
		show(Robolectric.buildActivity(screen, launch).setup().get().getWindow().getDecorView());
	}

	static void show(View view) {
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// A null hint is left out of the line; the text is printed as it is.
			System.out.println(view.getClass().getSimpleName() + " \"" + text.getText() + "\""
					+ (text.getHint() == null ? "" : " hint \"" + text.getHint() + "\""));
		}
		// Children are visited in index order right after their parent, so the output follows the
		// layout from top to bottom.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				show(((ViewGroup) view).getChildAt(i));
	}
}

/*
 * Robolectric tests that drive the app from outside. Each test fakes the foreground task through
 * the shadowed ActivityManager and lets the services' timers run in real time. It then checks
 * which activity, toast or saved value results. device() puts a launcher task on top before each
 * test. onTop changes the package of that one shared task object, so the next timer tick sees the
 * new app. opened() combines that with a wait and then pops the next queued activity start.
 */
package mig.app.lock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.EditTextPreference;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
	Application app = RuntimeEnvironment.getApplication();
	ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
	/**
	 * The one task object registered with the shadow; onTop mutates it in place, so the task list
	 * never has to be set again.
	 */
	ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();

	@Before
	public void device() {
		Lockservice.password_enable = true;
		onTop("com.android.launcher");
		shadowOf(am).setTasks(Arrays.asList(top));
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.pkgList = new String[] { "mig.app.lock" };
		shadowOf(am).setProcesses(Arrays.asList(process));
	}

	@After
	public void stopTimers() throws InterruptedException {
		shadowOf(am).setTasks(Collections.emptyList()); // their next tick fails and ends them
		// Gives any pending tick time to hit the empty task list before the next test reuses the
		// shadows.
		Thread.sleep(300);
	}

	void onTop(String pkg) {
		top.baseActivity = new ComponentName(pkg, pkg + ".Main");
	}

	SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	// what the services open while pkg stays on top for some timer ticks
	Intent opened(String pkg) throws InterruptedException {
		onTop(pkg);
		// next() returns the oldest start still queued, so tests drain earlier starts with next()
		// before relying on this result.
		Thread.sleep(600);
		return next();
	}

	/**
	 * Fills the three registration fields and taps save; passing empty strings is how the prompt
	 * cases are driven.
	 */
	LoginUser register(String password, String qn, String ans) {
		LoginUser screen = Robolectric.setupActivity(LoginUser.class);
		((EditText) screen.findViewById(R.id.enter_password)).setText(password);
		((EditText) screen.findViewById(R.id.hint_question)).setText(qn);
		((EditText) screen.findViewById(R.id.hint_answer)).setText(ans);
		screen.findViewById(R.id.save).performClick();
		return screen;
	}

	ApplicationLaunchActivity mainScreen() {
		register("pw", "q", "a");
		// Registration queues the main-screen intent, which is popped here and used to build
		// ApplicationLaunchActivity the way the app starts it.
		return Robolectric.buildActivity(ApplicationLaunchActivity.class, next()).setup().get();
	}

	void startLockservice(String... locked) {
		// The list is written to file before the service is created, so Lockservice loads it when
		// created.
		new ApplicationList().serializedArrayList(app, new ArrayList<String>(Arrays.asList(locked)));
		Robolectric.buildService(Lockservice.class).create();
	}

	@Test
	public void registerSavesDetailsAndOpensMainScreen() {
		assertTrue(register("pw", "pet?", "rex").isFinishing());
		// Registration joins password, question and answer with # into the one string that
		// EnterPassword3 splits.
		assertEquals("pw#pet?#rex", prefs("user_details").getString("user_details", null));
		assertEquals(ApplicationLaunchActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void emptyFieldPromptsForTheFirstOneAndSavesNothing() {
		// Each row holds password, question, answer and the word expected in the prompt; exactly
		// one field is empty per row.
		String[][] cases = { { "", "q", "a", "Password" }, { "p", "", "a", "Quesetion" }, { "p", "q", "", "Answer" } };
		LoginUser screen = null;
		for (String[] c : cases) {
			screen = register(c[0], c[1], c[2]);
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Please Enter " + c[3], shadowOf(prompt).getMessage());
		}
		assertFalse(prefs("user_details").contains("user_details"));
		assertNull(next());
		// Pressing the negative button of the last prompt, then idling the main looper so its
		// handler runs, is expected to finish the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void returningUserGoesStraightToMainScreen() {
		register("pw", "q", "a");
		// Drains the start queued by registration so the assertion below sees only the one from
		// the second LoginUser.
		next();
		assertTrue(Robolectric.setupActivity(LoginUser.class).isFinishing());
		assertEquals(ApplicationLaunchActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void cancelClosesRegistrationAndBackGoesHome() {
		LoginUser screen = Robolectric.setupActivity(LoginUser.class);
		screen.findViewById(R.id.cancel).performClick();
		assertTrue(screen.isFinishing());
		screen = Robolectric.setupActivity(LoginUser.class);
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(next().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void lockedAppOnTopOpensLockScreen() throws Exception {
		startLockservice("com.example.a");
		// A package not on the list opens nothing, so the next intent can only come from
		// com.example.a.
		assertNull(opened("com.example.b"));
		Intent lock = opened("com.example.a");
		assertEquals(EnterPassword3.class.getName(), lock.getComponent().getClassName());
		assertEquals("0", lock.getStringExtra("data"));
	}

	@Test
	public void rightPasswordUnlocksWrongOneStaysBackGoesHome() {
		register("pw", "q", "a");
		next();
		EnterPassword3 screen = Robolectric.setupActivity(EnterPassword3.class);
		EditText password = screen.findViewById(R.id.password);
		password.setText("q");
		screen.findViewById(R.id.ok).performClick();
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		password.setText("pw");
		screen.findViewById(R.id.ok).performClick();
		assertTrue(screen.isFinishing());
		// A correct password writes the unlock time under ltime, so a value above 0 shows
		// setTimeZero ran.
		assertTrue(prefs("ltime").getLong("ltime", 0) > 0);

		// ShowPassWordDialog inherits the Back handling, so it is checked through the subclass.
		screen = Robolectric.setupActivity(ShowPassWordDialog.class);
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(next().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void autoLockTimeSkipsLockScreenAfterRecentUnlock() throws Exception {
		EditTextPreference time = (EditTextPreference) Robolectric.setupActivity(Settings.class)
				.findPreference("auto_lock_time");
		// Writes auto_lock_time as the string "5", which Settings.getAutoLockTime parses to 5.
		time.setText("5");
		// A fresh unlock time keeps the next launch inside the five-unit window, so no lock screen
		// opens.
		new Lockservice().setTimeZero(app);
		startLockservice("com.example.a");
		assertNull(opened("com.example.a"));

		// Visiting another app first makes the return to com.example.a a new launch.
		opened("com.example.b");
		// 6 * 60000 ms is six minutes ago, one past the five set above, so the window has passed
		// and the lock must open.
		prefs("ltime").edit().putLong("ltime", System.currentTimeMillis() - 6 * 60000).commit();
		assertNotNull(opened("com.example.a"));
	}

	@Test
	public void leavingTheAppOrTheScreenGoingOffRearmsTheLock() throws Exception {
		startLockservice("com.example.a");
		assertNotNull(opened("com.example.a"));
		// The lock opens once per visit: the app's own screen and a second look at the same app
		// open nothing, while passing through another app rearms it.
		assertNull(opened("mig.app.lock"));
		assertNull(opened("com.example.a"));
		assertNull(opened("com.example.b"));
		assertNotNull(opened("com.example.a"));

		// Screen off then on is expected to rearm the lock without leaving the app; idling the
		// looper delivers the broadcasts.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		ShadowLooper.idleMainLooper();
		assertNotNull(opened("com.example.a"));
	}

	@Test
	public void contactsAreLockedWhenStateIsOn() throws Exception {
		ApplicationLaunchActivity main = mainScreen();
		// Two starts on one instance plus a second instance destroyed at once must leave exactly
		// one Timer thread, as counted below.
		Robolectric.buildService(Listservice2.class).create().startCommand(0, 0).startCommand(0, 0);
		Robolectric.buildService(Listservice2.class).create().startCommand(0, 0).destroy();
		Thread.sleep(4900);
		assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer")).count());
		// With state still off, contacts on top opens nothing; after the switch is set and the
		// wait passes, the password dialog opens.
		assertNull(opened("com.android.contacts"));
		main.state_switch.setChecked(true);
		Thread.sleep(5400);
		assertEquals(ShowPassWordDialog.class.getName(), opened("com.android.contacts").getComponent().getClassName());
	}

	@Test
	public void stoppingLockserviceShowsToast() throws Exception {
		// Besides the toast, the later list change must open nothing once the service is
		// destroyed.
		Robolectric.buildService(Lockservice.class).create().destroy();
		assertEquals("servcie is stoped", ShadowToast.getTextOfLatestToast());
		Lockservice.locked_app_list.add("com.example.a");
		assertNull(opened("com.example.a"));
	}

	@Test
	public void checkedAppsAreSavedAndHandedToLockservice() {
		for (String pkg : new String[] { "com.example.a", "com.example.b" }) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = pkg;
			info.activityInfo.name = pkg + ".Main";
			// Two launcher entries become rows 0 and 1 of the main screen, in this order.
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
		}
		ListView list = mainScreen().app_list;
		// Each click is expected to toggle the row's check before the listener reads it: a and b
		// get checked, then the third click unchecks a.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 0);
		assertEquals(Arrays.asList("com.example.a", "com.example.b"), Lockservice.locked_app_list);
		list.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("com.example.b"), Lockservice.locked_app_list);
		assertEquals(Arrays.asList("com.example.b"), new ApplicationList().deserializedArrayList(app));

		// A new main screen restores the checks from the file, with row 0 off and row 1 on.
		list = mainScreen().app_list;
		assertFalse(list.isItemChecked(0));
		assertTrue(list.isItemChecked(1));
		// Clearing the static list and creating the service again shows that Lockservice reloads
		// it from file.
		Lockservice.locked_app_list = new ArrayList<String>();
		Robolectric.buildService(Lockservice.class).create();
		assertEquals(Arrays.asList("com.example.b"), Lockservice.locked_app_list);
	}

	@Test
	public void openingMainScreenStartsBothServices() {
		mainScreen();
		// Lockservice is expected first and Listservice2 second, the order of the startService
		// calls in onCreate.
		assertEquals(Lockservice.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(Listservice2.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void stateSwitchSavesOnOffAndShowsItOnReopen() {
		ApplicationLaunchActivity main = mainScreen();
		main.state_switch.setChecked(true);
		assertEquals("on", prefs("state").getString("state", null));
		main.state_switch.setChecked(false);
		assertEquals("off", prefs("state").getString("state", null));
		main.state_switch.setChecked(true);
		// The value is read back through a new main screen, so it must have been saved, not just
		// kept in the old view.
		assertTrue(mainScreen().state_switch.isChecked());
	}

	@Test
	public void settingsButtonOpensSettings() {
		mainScreen().settings.performClick();
		assertEquals(Settings.class.getName(), next().getComponent().getClassName());
	}
}

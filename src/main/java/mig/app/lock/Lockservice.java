/*
 * Every 100 ms a Timer reads the top task's package. If that package is in the static
 * locked_app_list, the lock is armed (password_enable) and show_password_dialog allows it,
 * EnterPassword3 is launched and the package is saved as current_package. Once the top package is
 * neither current_package nor this app, the lock re-arms. onCreate loads the list, registers
 * LockReciver for screen events and then starts the timer. The "ltime" preference holds the
 * timestamp written by setTimeZero, from which the auto-lock interval is measured.
 */
package mig.app.lock;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Lockservice extends Service {

	String topPackage;
	public boolean is_correct_package = false;
	/**
	 * "abpk" is the marker for "no package currently unlocked"; it is restored when the lock
	 * re-arms.
	 */
	public String current_package = "abpk";

	public static long last_time = 0;
	/**
	 * Set in onCreate before setArrayList runs, because setArrayList reads it statically.
	 */
	static Context ctx;
	public static ArrayList<String> locked_app_list = new ArrayList<String>();

	/**
	 * Static, so setTrue called on LockReciver's separate instance still affects the running
	 * service's timer.
	 */
	public static boolean password_enable = true;
	ArrayList<String> stalkList = new ArrayList<String>();
	ComponentName component;
	SharedPreferences state, app_list;
	public static Lockservice lockservice;
	Timer timer;
	BroadcastReceiver mReceiver;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public static Lockservice data() {
		if (lockservice == null) {
			lockservice = new Lockservice();
		}
		return lockservice;

	}

	@Override
	public void onCreate() {
		ctx = getApplicationContext();
		state = getSharedPreferences("state", MODE_PRIVATE);
		app_list = getSharedPreferences("app", MODE_PRIVATE);
		// An exception while loading the list or registering the receiver is swallowed, and the
		// timer is still started.
		try {
			setArrayList();
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			mReceiver = new LockReciver();
			registerReceiver(mReceiver, filter);
		} catch (Exception e) {
		}

		start_Service();

		super.onCreate();
	}

	public void start_Service() {
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				ActivityManager am = (ActivityManager) Lockservice.this
						.getSystemService(Context.ACTIVITY_SERVICE);

				List<ActivityManager.RunningTaskInfo> RunningTask = am
						.getRunningTasks(Integer.MAX_VALUE);
				topPackage = RunningTask.get(0).baseActivity.getPackageName();

				// Because of the order here, show_password_dialog, which may rewrite "ltime", runs
				// only for a locked app while the lock is armed.
				if (check_package()
						&& password_enable) {
					if (show_password_dialog(getApplicationContext())) {
						password_enable = false;
						current_package = topPackage;
						Intent intent = new Intent(Lockservice.this,
								EnterPassword3.class);
						intent.putExtra("data", "0");
						// NO_HISTORY drops the password screen once it is left, and
						// EXCLUDE_FROM_RECENTS keeps it out of the recents list.
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
								| Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						startActivity(intent);
					}

				}
				// Re-arm the lock once the user has left the locked app
				if (!topPackage.equals(current_package)
						&& !RunningTask.get(0).baseActivity.getPackageName()
								.equals("mig.app.lock")) {
					// Example: after app X is unlocked, current_package is X; ticks with X or this
					// app's password screen on top change nothing, but the launcher on top re-arms
					// the lock.
					password_enable = true;
					current_package = "abpk";
				}

				List<ActivityManager.RunningAppProcessInfo> pids = am
						.getRunningAppProcesses();
				for (int i = 0; i < pids.size(); i++) {
					ActivityManager.RunningAppProcessInfo info = pids.get(i);
					String[] pkgList = info.pkgList;
					ArrayList<String> list = new ArrayList<String>(Arrays
							.asList(pkgList));

				}
			}

		}, 100, 100);
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		unregisterReceiver(mReceiver);
		Toast.makeText(getApplicationContext(), "servcie is stoped",
				Toast.LENGTH_LONG).show();
		super.onDestroy();
	}

	public void setTrue(boolean flag) {
		password_enable = flag;
	}

	/**
	 * Returns true only when topPackage is in locked_app_list; a null list gives false.
	 */
	public boolean check_package() {
		boolean flag = false;
		if (locked_app_list != null) {
			for (int i = 0; i < locked_app_list.size(); i++) {

			}
			if (locked_app_list.contains(topPackage))
				flag = true;

			return flag;

		} else
			return flag;
	}

	/**
	 * The old list object is cleared and then alist itself is adopted without a copy, so the
	 * caller's later changes show up in check_package.
	 */
	public static void updatedArrayList(ArrayList<String> alist) {
		locked_app_list.clear();
		locked_app_list = alist;
		System.out.println("APP locker array list updaton "
				+ locked_app_list.size());

	}

	/**
	 * The list is deserialized twice, once for the log line and once for the assignment; ctx must
	 * already be set by onCreate.
	 */
	public static void setArrayList() {
		System.out.println("getting Array List 0");
		System.out
				.println("getting Array List "
						+ new ApplicationList().deserializedArrayList(ctx)
								.size());
		locked_app_list.clear();
		locked_app_list = new ApplicationList().deserializedArrayList(ctx);
		System.out.println("APP locker array list setting "
				+ locked_app_list.size());

	}

	/**
	 * Stores the current time in milliseconds under "ltime"; a null context writes nothing.
	 */
	public void setTimeZero(Context context) {
		if (context != null) {
			System.out.println("App set time zero");
			SharedPreferences l_time = context.getSharedPreferences("ltime",
					MODE_PRIVATE);
			SharedPreferences.Editor l_time_editor = l_time.edit();
			l_time_editor.putLong("ltime", System.currentTimeMillis());
			l_time_editor.commit();
		}
	}

	/**
	 * Elapsed time is in whole minutes and compared with Settings.getAutoLockTime. For example,
	 * with a value of 5 and the last write 3 minutes ago, 3 < 5, so "ltime" is reset to now and
	 * false is returned; each check inside the window pushes the window forward. With no stored
	 * time (0) it returns true.
	 */
	public boolean show_password_dialog(Context ctx) {
		boolean check = true;
		SharedPreferences l_time = ctx.getSharedPreferences("ltime",
				MODE_PRIVATE);
		long last_time = l_time.getLong("ltime", 0);
		// minutes since the last successful unlock
		long current_diff = (System.currentTimeMillis() - last_time) / 60000;

		System.out.println("last_time = " + last_time);

		System.out.println(" current diff = " + current_diff + " real diff = "
				+ Settings.getAutoLockTime(ctx) + "and LastTime = " + last_time);
		if (last_time == 0
				|| current_diff >= Settings.getAutoLockTime(ctx))
			check = true;
		else {
			setTimeZero(ctx);
			check = false;
		}
		return check;
	}

}

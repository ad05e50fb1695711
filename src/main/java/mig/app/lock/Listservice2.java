/*
 * Polls the running-task list on a Timer and, when the contacts app is on top while the "state"
 * preference is "on", starts ShowPassWordDialog in a new task. The static password_enable is
 * cleared when that dialog is launched and set again once any other package is on top. Each start
 * command replaces the previous timer, and onDestroy cancels it.
 */
package mig.app.lock;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Listservice2 extends Service {
	/**
	 * Static, so it is shared with every instance; false from a dialog launch until a tick sees a
	 * package other than contacts on top.
	 */
	public static boolean password_enable = true;
	ArrayList<String> stalkList = new ArrayList<String>();
	SharedPreferences state;
	Timer timer;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		state = getSharedPreferences("state", MODE_PRIVATE);

		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Cancelling any earlier timer first means repeated start commands leave only one poller
		// running.
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		// The first run comes after 5000 ms, then one every 6000 ms, on the Timer's own background
		// thread.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				ActivityManager am = (ActivityManager) Listservice2.this
						.getSystemService(Context.ACTIVITY_SERVICE);
				// getRunningTasks lists the most recent task first, so index 0 is the app on top;
				// the get(0) calls below assume at least one task.
				List<ActivityManager.RunningTaskInfo> RunningTask = am
						.getRunningTasks(Integer.MAX_VALUE);

				for (int i = 0; i < stalkList.size(); i++) {
					stalkList.add(RunningTask.get(i).baseActivity
							.getPackageName());
					System.out.println("Pkg = " + stalkList.get(i));
				}

				for (int i = 0; i < RunningTask.size(); i++) {

					System.out.println("current packge = "
							+ RunningTask.get(i).baseActivity.getPackageName()
							+ " state = "
							+ state.getString("state", "off"));

				}
				// the app on top; read before RunningTask is cleared below
				String top = RunningTask.get(0).baseActivity.getPackageName();
				if (top
						.equals("com.android.contacts")
						&& state.getString("state", "off").equalsIgnoreCase("on")) {
					password_enable = false;
					RunningTask.clear();
					Intent intent = new Intent(Listservice2.this,
							ShowPassWordDialog.class);
					// A Service has no task of its own, so starting an activity from it needs
					// FLAG_ACTIVITY_NEW_TASK.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);

				}
				if (!top.equals(
						"com.android.contacts"))
					password_enable = true;
				if (RunningTask.size() > 100) {
					RunningTask.clear();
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

		}, 5000, 6000);
		// START_STICKY asks the system to recreate the service after it is killed, which calls
		// onStartCommand again and so schedules a fresh timer.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}

}

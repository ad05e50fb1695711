/*
 * On screen-off it sets check; on a later screen-on it re-arms Lockservice's static
 * password_enable through setTrue, but only if show_password_dialog reports that the auto-lock
 * interval has passed.
 */
package mig.app.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LockReciver extends BroadcastReceiver {
	boolean check = false;
	Lockservice lockservice;

	@Override
	public void onReceive(Context context, Intent intent) {
		lockservice = new Lockservice();

		if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
			System.out.println(".SCREEN_OFF");
			check = true;

		}
		if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
			System.out.println(".SCREEN_ON");
			// show_password_dialog runs before check is tested, so it may rewrite "ltime" even
			// when no screen-off was seen.
			if (new Lockservice().show_password_dialog(context) && check){
				check = false;
				lockservice.setTrue(true);
			}

		}

		System.out.println("ACTION_PACKAGE_REMOVED is ocuring");
	}
}

/*
 * Shows the preferences from R.xml.settings and reads the auto-lock time, which the default
 * preferences store as a string.
 */
package mig.app.lock;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Settings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}

	public static int getAutoLockTime(Context ctx) {
		String time = PreferenceManager.getDefaultSharedPreferences(ctx)
				.getString("auto_lock_time", "0");
		try {
			return Integer.parseInt(time);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}

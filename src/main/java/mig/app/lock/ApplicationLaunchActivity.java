/*
 * Starts both lock services, then lists one row per launcher activity found by the package
 * manager, with check marks for packages in the saved locked list. Each click rewrites that list
 * to file and hands a copy to Lockservice. The state switch stores "on" or "off" under the key
 * "state" in the "state" preferences. The settings button opens Settings.
 */
package mig.app.lock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import java.util.ArrayList;

// The main screen: starts the lock services, chooses the locked apps
public class ApplicationLaunchActivity extends Activity {
	ListView app_list;
	Switch state_switch;
	Button settings;
	/**
	 * Parallel to the list rows: row i shows packages.get(i), so the click position indexes this
	 * list directly; a package with several launcher activities gets one row per activity.
	 */
	ArrayList<String> packages = new ArrayList<String>();
	ArrayList<String> locked;
	SharedPreferences state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applicationlaunch);

		startService(new Intent(this, Lockservice.class));
		startService(new Intent(this, Listservice2.class));

		app_list = findViewById(R.id.app_list);
		state_switch = findViewById(R.id.state);
		settings = findViewById(R.id.settings);

		Intent launcher = new Intent(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		for (ResolveInfo info : getPackageManager().queryIntentActivities(
				launcher, 0))
			packages.add(info.activityInfo.packageName);
		app_list.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, packages));

		// Loaded before the check marks are set; if the read fails this is an empty list, so
		// nothing starts checked.
		locked = new ApplicationList().deserializedArrayList(this);
		for (int i = 0; i < packages.size(); i++)
			app_list.setItemChecked(i, locked.contains(packages.get(i)));

		app_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String pkg = packages.get(position);
				// Removing first and re-adding only when the row is now checked means a toggle
				// never adds a second copy, whether the row was just checked or unchecked.
				locked.remove(pkg);
				if (app_list.isItemChecked(position))
					locked.add(pkg);
				new ApplicationList().serializedArrayList(
						ApplicationLaunchActivity.this, locked);
				// A fresh copy is passed, so later edits to locked on this screen do not reach the
				// list handed over here.
				Lockservice.updatedArrayList(new ArrayList<String>(locked));
			}
		});

		state = getSharedPreferences("state", MODE_PRIVATE);
		// With no saved value the default "off" leaves the switch unchecked on first run; the
		// comparison ignores case.
		state_switch.setChecked(state.getString("state", "off")
				.equalsIgnoreCase("on"));
		state_switch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton button,
							boolean isChecked) {
						state.edit().putString("state", isChecked ? "on" : "off")
								.commit();
					}
				});

		settings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ApplicationLaunchActivity.this,
						Settings.class));
			}
		});
	}
}

/*
 * Asks for the password over a locked app. A match records the unlock time and finishes the
 * screen; a mismatch shows a toast and stays. Back sends the user to the home screen instead of
 * the app below.
 */
package mig.app.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

// The lock screen that Lockservice puts over a locked app
public class EnterPassword3 extends Activity {
	EditText password;
	Button ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enterpassword3);

		password = findViewById(R.id.password);
		ok = findViewById(R.id.ok);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The saved details have the form password#question#answer, so field 0 is the
				// password; with nothing saved the default "Unreg" is what gets compared.
				String saved = getSharedPreferences("user_details",
						MODE_PRIVATE).getString("user_details", "Unreg")
						.split("#")[0];
				if (password.getText().toString().equals(saved)) {
					// Records the unlock time through Lockservice; the test reads it back under
					// ltime, and it drives the auto-lock window.
					Lockservice.data().setTimeZero(EnterPassword3.this);
					finish();
				} else
					Toast.makeText(getApplicationContext(), "Wrong password",
							Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);

		// Home is started before finish so the user lands on the home screen rather than the
		// locked app; returning false reports Back as not handled.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
		finish();
		return false;
	}
}

/*
 * Runs the first-time registration screen. If the "user_details" preference already holds anything
 * other than "Unreg", it forwards to ApplicationLaunchActivity and finishes. Otherwise Save
 * validates the password, hint question and answer, stores them joined by "#" and forwards the
 * same way. Back opens the home screen.
 */
package mig.app.lock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

public class LoginUser extends Activity {
	EditText enter_password, hint_question, hint_answer;
	Button save, cancel;
	String password_text, hint_qn_text, hint_ans_text;
	SharedPreferences user_details;
	String user_isregistered;
	int password_enter_count = 0;
	String enterd_password = "";
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The loginuser layout must define all five ids looked up below.
		setContentView(R.layout.loginuser);

		enter_password = findViewById(R.id.enter_password);
		hint_question = findViewById(R.id.hint_question);
		hint_answer = findViewById(R.id.hint_answer);
		save = findViewById(R.id.save);
		cancel = findViewById(R.id.cancel);

		user_details = getSharedPreferences("user_details",
				MODE_PRIVATE);
		// "Unreg" is the default meaning nothing has been saved; the comparison ignores case.
		user_isregistered = user_details.getString("user_details", "Unreg");
		if (!user_isregistered.equalsIgnoreCase("Unreg")) {

			Intent intent = new Intent(getApplicationContext(),
					ApplicationLaunchActivity.class);
			startActivity(intent);
			finish();

		}

		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				password_text = enter_password.getText().toString();
				hint_qn_text = hint_question.getText().toString();
				hint_ans_text = hint_answer.getText().toString();
				if (check_blank(password_text, hint_qn_text, hint_ans_text)) {
					SharedPreferences.Editor editor = user_details.edit();
					// Fields are saved as password#question#answer, for example "1234#Pet?#Rex",
					// so a reader that splits on '#' relies on no field containing '#'.
					editor.putString("user_details", password_text + "#"
							+ hint_qn_text + "#" + hint_ans_text);
					// commit writes synchronously, so the value is stored before the next activity
					// starts.
					editor.commit();

					intent = new Intent(getApplicationContext(),
							ApplicationLaunchActivity.class);

					startActivity(intent);
					finish();

				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	/**
	 * Checks the password, then the question, then the answer, and prompts only for the first
	 * empty one. For example, with an empty question and an empty answer, only "Please Enter
	 * Quesetion" is shown. Returns true only when all three are non-empty.
	 */
	public boolean check_blank(String password, String qn, String ans) {
		boolean check = false;
		if (password.equals("") || password == null)
			showPrompt("Please Enter Password");
		else if (qn.equals("") || qn == null)
			showPrompt("Please Enter Quesetion");
		else if (ans.equals("") || ans == null)
			showPrompt("Please Enter Answer");
		else
			check = true;

		return check;
	}

	/**
	 * OK only dismisses the prompt, while Cancel also finishes this activity and abandons
	 * registration.
	 */
	public void showPrompt(String mess) {
		System.out.println("show prompt");
		AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
		AlertDialog prompt = alert_box.create();
		System.out.println("setting title");
		prompt.setTitle("Note:");
		prompt.setMessage(mess);
		prompt.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dia, int arg1) {
				dia.dismiss();

			}
		});

		prompt.setButton2("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dia, int arg1) {
				dia.dismiss();
				finish();
			}
		});

		prompt.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;

		// Back is replaced by a jump to the launcher's home screen in a new task, and this
		// activity is finished.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent("android.intent.action.MAIN");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			getApplicationContext().startActivity(i);
			b = false;
			finish();

		} else {
			b = super.onKeyDown(keyCode, event);

		}

		return b;

	}
}

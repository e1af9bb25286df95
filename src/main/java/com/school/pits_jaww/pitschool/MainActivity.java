/*
 * Shows the login screen and sends the user on to PitsTrackMain. The "notification" or "chat"
 * extra from the incoming intent is reduced to noti_type and passed on unchanged. A saved
 * "hasLogin" flag skips the form entirely. Otherwise the login button trims and validates the
 * fields, shows a progress dialog and runs Login_Firebase off the UI thread. Its result arrives in
 * processFinish and is handed to _callback, which on success saves the credentials and default
 * alert settings before moving on.
 */
package com.school.pits_jaww.pitschool;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.school.pits_jaww.pitschool.Login.AsyncResponseLogin;
import com.school.pits_jaww.pitschool.Login.Login_Firebase;

public class MainActivity extends AppCompatActivity implements View.OnClickListener ,
        AsyncResponseLogin {
	/**
	 * Any extra value other than "notification" or "chat", or no extra at all, leaves this as
	 * "login".
	 */
	private String noti_type="login";

	private String mUserName;
	private String mPassword;
	private String mUrl;

	private EditText txt_name ;
	private EditText txt_password;

	private ProgressDialog _progress;

	private Callback _callback ;
	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Config.getInstance(this).setAppLocale();
		setContentView(R.layout.activity_main);

        final MainActivity activity = this ;

		Intent chat_intent = getIntent();

		String message_from_pitstrack = chat_intent.getStringExtra(PitsTrackMain.IntentExtra);
		Log.d("notification","onCreate: " +message_from_pitstrack);
		if(message_from_pitstrack!=null && message_from_pitstrack.equalsIgnoreCase("notification")){
			noti_type="notification";
		}else if(message_from_pitstrack!=null && message_from_pitstrack.equalsIgnoreCase("chat")){
			noti_type="chat";
		}else{
			noti_type="login";
		}

		// Returning here skips the form setup and the callback, which only the form's login path
		// uses.
		if (hasCredentials() ) {

			loginSuccessful();
			return;
		}else{
			findViewById(R.id.but_login).setOnClickListener(this);
			txt_name = (EditText) findViewById(R.id.txt_username);

			txt_password = (EditText) findViewById(R.id.txt_pass);
			findViewById(R.id.demo).setOnClickListener(this);


			RelativeLayout layout = (RelativeLayout) findViewById(R.id.pagehome);
			// Hide the soft keyboard when the page is touched
			layout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					InputMethodManager imm =  (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);

					if(null!=imm) {
						imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					// Returning false leaves the touch unconsumed, so other handling of the same
					// touch still runs.
					return false;
				}
			});
		}

		_callback = new Callback() {
			@Override
			public void onDone(int result) {
				if (_progress != null) {
					_progress.dismiss();
				}
				// Only a result of 1 counts as success; 0 and any other value show the login
				// error.
				if (result == 1) {
					SharedPreferences.Editor prefs = PreferenceManager
							.getDefaultSharedPreferences(activity).edit();
					prefs.putString("url", mUrl);
					prefs.putString("userName", mUserName);
					prefs.putString("password", mPassword);
					// "hasLogin" is the flag hasCredentials checks on the next launch; the rest
					// set default alerts, with absence alerts on, both arrival alerts off and
					// sound "2".
					prefs.putBoolean("hasLogin", true);
					prefs.putBoolean("alert", true);
					prefs.putBoolean("alert_abs", true);
					prefs.putBoolean("alert_arr", false);
					prefs.putBoolean("alert_barr", false);
					prefs.putString("noti_sound", "2");
					prefs.putString("sound_name", getString(R.string.sound2));
					prefs.apply();

					activity.loginSuccessful();
				} else {
					// The error message and focus change are posted to the UI thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ALL.show_custom_msg(activity, activity,activity.getString(R.string.error_login));
							txt_name.requestFocus();
						}
					});

				}
			}
		};

	}
	private boolean hasCredentials() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Only the flag is checked; the stored user name and password are not read here.
		if (prefs.getBoolean("hasLogin", false)) {
			return true;
		} else {
			return false;
		}
	}


	private void loginSuccessful() {
		Intent i = new Intent(MainActivity.this, PitsTrackMain.class);
		i.putExtra(PitsTrackMain.IntentExtra,noti_type);
		 startActivity(i);
		 // Finishing removes the login screen, so back does not return to it.
		 finish();
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.but_login) {
			mPassword = ((EditText) findViewById(R.id.txt_pass)).getText()
					.toString().trim();
			// Spaces are removed anywhere in the text, not only at the ends, so " a b " becomes
			// "ab".
			mPassword = mPassword.replaceAll(" ", "");

			mUserName = ((EditText) findViewById(R.id.txt_username))
					.getText().toString().trim();
			mUserName = mUserName.replaceAll(" ", "");

			mUrl = "https://school-tracker.example/school/mobile"
					.trim();
			// Connectivity is checked before the fields, so an offline user sees that message even
			// with empty fields.
			if (!Utils.isOnline(getApplicationContext())) {
				Toast.makeText(MainActivity.this, "No Internet connections", Toast.LENGTH_LONG).show();
				return;
			}
			if (mUrl.isEmpty()) {
				return;
			}
			if (mUserName.isEmpty()) {
				Toast.makeText(MainActivity.this, "User name can't be empty",Toast.LENGTH_LONG).show();


				txt_name.requestFocus();
				return;
			}
			if (mPassword.isEmpty()) {
				Toast.makeText(MainActivity.this, "Password can't be empty",Toast.LENGTH_LONG).show();

				txt_password.requestFocus();
				return;
			}


			// Any earlier dialog is dismissed and replaced, so only one progress dialog is shown
			// at a time.
			if (_progress != null) {
				if (_progress.isShowing()) {
					_progress.dismiss();
				}
				_progress = null;
			}
			_progress = new ProgressDialog(MainActivity.this);
			_progress.setMessage("Loading ...");

			Drawable myIcon = this.getResources().getDrawable(
					R.drawable.progress);
			_progress.setIndeterminateDrawable(myIcon);

			if (_progress != null) {
				_progress.show();
			}


			if (Utils.isOnline(this)) {
                    // This activity is passed as the response handler, so the result comes back
                    // through processFinish.
                    new Login_Firebase(mUserName, mPassword,this,this,false ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				ALL.show_custom_msg(this,this,this.getString(R.string.str8));

			}
		}
		if (v.getId() == R.id.demo) {
			dialog2();
		}
	}



    @Override
    public void processFinish(String _output) {


        if(_output!=null){
			// A null result is treated as 0, a failed login; text that is not an integer makes
			// parseInt throw a NumberFormatException.
			_callback.onDone(Integer.parseInt(_output));
		}else{
			_callback.onDone(Integer.parseInt("0"));
		}
    }

	private interface Callback {
		void onDone(int result);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		if (_progress != null) {

			// Dismissing here keeps an open progress dialog from outliving the activity's window.
			_progress.dismiss();
			_progress = null;
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void dialog2() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		String msg = "عزيزي المستخدم, يمكنك التعرف على التطبيق من خلال معلومات الدخول التالية:"
				+ "\n";

		msg = msg + "Username: parent.demo" + "\n";

		msg = msg + "Password: pdemo94" + "\n";
		builder.setMessage(msg);

		EditText __input = new EditText(this);
		__input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		__input.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		__input.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		builder.setPositiveButton("موافق",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.cancel();
					}
				});


		builder.create().show();

	}
}

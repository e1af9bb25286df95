/*
 * Fetches the Firebase instance ID token, then passes it to Login_Firebase along with the stored
 * user name, password and device id, and handles the login result in processFinish. The completion
 * listener runs asynchronously after onHandleIntent has returned. It stores the token in the
 * static field token and keeps the service in the static field c. When HAS_LOGIN is false it also
 * deletes the instance ID on a separate thread and sets SENT_TOKEN_TO_SERVER to true. Each
 * successful token fetch ends with a REGISTRATION_COMPLETE local broadcast. processFinish can open
 * the login dialog on PitsTrackMain and then a dialog driven by the GOOGLE_PLAY_V preference.
 */
package com.school.pits_jaww.pitschool;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.school.pits_jaww.pitschool.Login.AsyncResponseLogin;
import com.school.pits_jaww.pitschool.Login.Login_Firebase;

import java.io.IOException;

public class PitsRegistrationIntentService extends IntentService implements AsyncResponseLogin {


	private static final String TAG = PitsRegistrationIntentService.class.getPackage().getName() + "." + PitsRegistrationIntentService.class.getSimpleName();

	public static Context c;
	public static String token;
	public PitsRegistrationIntentService() {
		// IntentService uses the name passed here for its worker thread.
		super(TAG);

	}

@Override
protected void onHandleIntent(Intent intent) {

	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
	try {
		//get Share
		final boolean hasLogin = sharedPreferences.getBoolean(Preferences.HAS_LOGIN, false);
		// c and token are static, so each run overwrites the values left by the previous one.
		c = this;

		//get Token in Firebase
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(@NonNull Task<InstanceIdResult> task) {
						// On failure the listener returns before sending, deleting or
						// broadcasting, so no REGISTRATION_COMPLETE broadcast goes out.
						if (!task.isSuccessful()) {
							Log.w(TAG, "getInstanceId failed", task.getException());
							return;
						}

						// Get new Instance ID token
						token = task.getResult().getToken();

						// Log
						Log.i(TAG, "GCM Registration Token: " + token);

						// Sending happens before the hasLogin check, so a logged-out run also
						// sends the token, with empty strings for any credential keys that are
						// absent.
						sendRegistrationToServer(token);


						// Not logged in (e.g. after logout): drop the instance ID
						if (!hasLogin) {

							// deleteInstanceId blocks, so it runs on its own thread rather than on
							// the main thread where Task listeners are delivered.
							new Thread(
									new Runnable() {
										@Override
										public void run() {
											try {
												FirebaseInstanceId.getInstance().deleteInstanceId();

											} catch (IOException e) {
												e.printStackTrace();

											}
										}
									}
							).start();

							// This write happens only in the logged-out branch, right after the
							// deletion thread starts, not after it finishes.
							sharedPreferences.edit().putBoolean(Preferences.SENT_TOKEN_TO_SERVER, true).apply();
						}

						Intent registrationComplete = new Intent(Preferences.REGISTRATION_COMPLETE);
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(registrationComplete);

					}
				});
	} catch (Exception e) {
		// Only exceptions from reading the preference or registering the listener land here;
		// failures inside the listener take its own early return.
		sharedPreferences.edit().putBoolean(Preferences.SENT_TOKEN_TO_SERVER, false).apply();
	}


}







	/**
	 * Sends the stored credentials, the device id and the token to the login service.
	 */

	@SuppressLint({"MissingPermission", "HardwareIds"})
	public void sendRegistrationToServer(String token) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		String user_name = sharedPreferences.getString(Preferences.USER_NAME, "");
		String pass = sharedPreferences.getString(Preferences.PASSWORD, "");
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// imei stays null when no TelephonyManager is available and is passed on as null.
		String imei = null;
		if (tm != null) {
			imei = tm.getDeviceId();
		}

		// THREAD_POOL_EXECUTOR runs this task in parallel with other AsyncTasks instead of on the
		// serial default executor; the service is passed both as the context and as the
		// AsyncResponseLogin that receives processFinish.
		new Login_Firebase(user_name, pass, imei, token, this, this,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	@Override
	public void processFinish(String result) {
		Log.d(TAG, "processFinish: result" + result);
		// A result containing the character 0 anywhere triggers the dialog, so "10" matches as
		// well. The dialog opens only while PitsTrackMain is between onStart and onStop.
		if (result != null && result.contains("0"))
			if (PitsTrackMain.active)
				PitsTrackMain.getInstance().show_dialog_login();

		// Runs for every login result, including null.
		show_dialod_android_v();
	}

	public void show_dialod_android_v(){

		try {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

			// The version is stored as a string and defaults to "0". A non-numeric value throws
			// NumberFormatException, which the empty catch swallows, so no dialog appears.
			int v_gogle = Integer.parseInt(sharedPreferences.getString(Preferences.GOOGLE_PLAY_V, "0"));
			if (v_gogle != 0) {
				// Only values of 2 or more open MyDialog, with the number passed as the google_v
				// extra; 1 and negative values do nothing.
				if (v_gogle > 1) {
					Intent dialogIntent = new Intent(this, MyDialog.class);
					dialogIntent.putExtra("google_v", v_gogle);
					// NEW_TASK is needed because startActivity is called from a service context
					// rather than an activity.
					dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(dialogIntent);
				}

			}

		} catch (Exception e) {
		}
	}
}

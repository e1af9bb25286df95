/*
 * Hosts the signed-in screen: a navigation drawer whose eight entries swap fragments into the
 * single container R.id.fragmaent. The logout entry clears stored state and returns to
 * MainActivity. onCreate localizes the drawer labels from the language preference, checks Google
 * Play services, and requests phone, storage and location permissions. It then picks the first
 * fragment from the launch intent's extra and starts fetching group times. If the first permission
 * is granted, onRequestPermissionsResult starts PitsRegistrationIntentService; a denial closes the
 * activity. The static instance and active flag let that service reach this activity to show the
 * authentication dialog.
 */
package com.school.pits_jaww.pitschool;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.school.pits_jaww.pitschool.API.GETGroupTimeWork;
import com.school.pits_jaww.pitschool.API.UniversalCallBack;
import com.school.pits_jaww.pitschool.Chats_Packege.ChatsFragment;
import com.school.pits_jaww.pitschool.Database.Insert_Notification;
import com.school.pits_jaww.pitschool.Database.Insert_groups;
import com.school.pits_jaww.pitschool.Models.GroupTimeValue;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

public class PitsTrackMain extends AppCompatActivity {


	////Declare The Variables

	public static boolean active = false;
	/**
	 * Key of the launch extra read in onCreate. The value has a leading space, so senders must use
	 * this constant rather than retyping the text.
	 */
	public static String IntentExtra = " intentExtra";

	/**
	 * Request code passed to the Play services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Drawer labels, filled in onCreate from the language preference and reused as action bar
	 * titles in selectItemFromDrawer.
	 */
	String setting="";
	String mychildern;
	String map;
	String notif;
	String profile;
	String feedback;
	String Logout;
	String chats;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private RelativeLayout mDrawerPane;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Index i of this list is the drawer row at position i and the position that
	 * selectItemFromDrawer handles.
	 */
	private ArrayList<NavItem> mNavItems = new ArrayList<NavItem>();
	private ArrayList<String> mNavRedirection = new ArrayList<>();
	private TextView username, navication;
	/**
	 * Stored credentials, read once in onCreate and sent with the group time request.
	 */
	private String name, pass;
	@SuppressLint("StaticFieldLeak")
	private static PitsTrackMain instance;
	/**
	 * Position last handled by selectItemFromDrawer; the adapter gives that row the highlight
	 * background.
	 */
	private int _selectedItem = 0;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Called before setContentView, so inflated views use whatever locale Config applies.
		Config.getInstance(this).setAppLocale();

		// requestWindowFeature must come before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.home);


		//set in Action Bar
		getSupportActionBar().setTitle(Html.fromHtml("<font color=\"black\">" + getString(R.string.app_name) + "</font>"));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.school_main);

		instance = this;

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// An empty or unknown value falls through to the English labels via the default case.
		String language = sharedPreferences.getString(Preferences.language1, "");

		name = sharedPreferences.getString(Preferences.USER_NAME, "");
		pass = sharedPreferences.getString(Preferences.PASSWORD, "");

		username = findViewById(R.id.username);

		if (username != null)
			username.setText(name);

		// English unless the language is Arabic ("0"), as in attachBaseContext
		switch (language.trim()) {
			// default shares the body of case "1", so only "0" selects the Arabic labels.
			default:
			case "1":

				mychildern="My Childern";
				map="Map";
				profile="Profile";
				notif="Notifications";
				chats="Chats";
				feedback="Feedback";
				Logout="Logout";
				setting="Setting";

				break;
			case "0":

				mychildern="أبنائي";
				map="الخريطة";
				profile="الصفحه الشخصية";
				notif="الإشعارات";
				chats="المحادثات";
				feedback="التقييم";
				setting="الاعدادات";
				Logout="تسجيل خروج";

				break;
		}

		// The order here fixes positions 0 to 7, which selectItemFromDrawer and the launch-intent
		// routing rely on; for example, Logout must stay at 7 and Setting at 6.
		mNavItems.add(new NavItem(map, R.drawable.map));
		mNavItems.add(new NavItem(mychildern, R.drawable.child));
		mNavItems.add(new NavItem(notif, R.drawable.notification));
		mNavItems.add(new NavItem(chats, R.drawable.chats));
		mNavItems.add(new NavItem(profile, R.drawable.profile));
		mNavItems.add(new NavItem(feedback, R.drawable.rating));
		mNavItems.add(new NavItem(setting, R.drawable.setting));
		mNavItems.add(new NavItem(Logout, R.drawable.logout));

		mNavRedirection.add("map");
		mNavRedirection.add("mychildern");
		mNavRedirection.add("notificatios");
		mNavRedirection.add("profile");
		mNavRedirection.add("feedback");

		mDrawerLayout = findViewById(R.id.drawerLayout);
		mDrawerPane = findViewById(R.id.drawerPane);
		mDrawerList = findViewById(R.id.navList);
		DrawerListAdapter adapter = new DrawerListAdapter(this, mNavItems);
		mDrawerList.setAdapter(adapter);

		// Drawer Item click listeners

		mDrawerList.setOnItemClickListener((parent, view, position, id) -> selectItemFromDrawer(position));

		// The toggle drives the action bar icon. Both callbacks invalidate the options menu, and
		// opening the drawer also hides the soft keyboard so it does not cover the list.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {

			public void onDrawerClosed(View view) {

				super.onDrawerClosed(view);
				invalidateOptionsMenu();

			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(drawerView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				invalidateOptionsMenu();
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Permissions are requested only when Play services are available; otherwise
		// checkPlayServices has already shown a resolution dialog or finished the activity. The
		// answer arrives in onRequestPermissionsResult under code 18888.
		if (checkPlayServices()) {

			ActivityCompat.requestPermissions(this, new String[]{

							Manifest.permission.READ_PHONE_STATE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_COARSE_LOCATION

					},
					18888);

		}

		Bundle extras = getIntent().getExtras();
		String messageIntent = null;
		if (extras != null) {
			messageIntent = extras.getString(IntentExtra);
		}

		// A message containing "login" opens the map (0), exactly "notification" opens
		// notifications (2), and anything else, including no extras, opens chats (3).
		if (messageIntent != null && messageIntent.contains("login")) {

			selectItemFromDrawer(0);

		} else if ("notification".equals(messageIntent)) {
			selectItemFromDrawer(2);

		} else {
			selectItemFromDrawer(3);
		}

		// The fetch starts on each onCreate, but the request goes out only when online.
		getGroupTime();
	}


	public void selectItemFromDrawer(int position) {


		// The title stays the app name for position 7 and for any position not handled below.
		String title = getString(R.string.app_name);
			if (position == 0) {

				title=map;

				Map mapo = new Map();
				getSupportFragmentManager().beginTransaction().replace(R.id.fragmaent, mapo).commit();

			} else if (position == 1) {

				title=mychildern;

				Mychildern mychildern = new Mychildern();
				getSupportFragmentManager().beginTransaction().replace(R.id.fragmaent, mychildern).commit();

			} else if (position == 2) {
				title=notif;
				Notifications notifications = new Notifications();
				FragmentManager fragmentManager = getSupportFragmentManager();

				// A separate detach/attach transaction is committed on the new fragment before the
				// replace transaction that puts it into the container.
				getSupportFragmentManager().beginTransaction().detach(notifications).attach(notifications).commit();

				fragmentManager.beginTransaction().replace(R.id.fragmaent, notifications).commit();

			} else if (position == 3) {

				title=this.chats;

				ChatsFragment chatsFragment = new ChatsFragment();
				getSupportFragmentManager().beginTransaction().replace(R.id.fragmaent, chatsFragment).commit();

			} else if (position == 4) {

				title=profile;
				Profile profile = new Profile();
				getSupportFragmentManager().beginTransaction().replace(R.id.fragmaent, profile).commit();

			} else if (position == 5) {

				title=feedback;
				Feedback feedback = new Feedback();
				getSupportFragmentManager().beginTransaction().replace(R.id.fragmaent, feedback).commit();

			} else if (position == 6) {

				title=setting;
				FragmentSetting setting = new FragmentSetting();
				getSupportFragmentManager().beginTransaction().replace(R.id.fragmaent, setting).commit();

			} else if (position == 7) {
				// Logout needs a connection. Offline, it shows the str8 toast and then still runs
				// the title and highlight code below for position 7.
				if(Utils.isOnline(this)) {

					try {
						// Stopping and then starting restarts the registration service; the
						// preference clear below runs immediately afterwards without waiting for
						// it.
						Intent intent = new Intent(this, PitsRegistrationIntentService.class);
						stopService(intent);
						startService(intent);

					}catch (Exception e){}

					// commit writes synchronously, so the cleared preferences are on disk before
					// MainActivity starts.
					PreferenceManager.getDefaultSharedPreferences(this).edit().clear().commit();
					Insert_Notification insert_notification = new Insert_Notification(getApplicationContext());
					try {
						// If deleting the stored notifications throws, the method returns with
						// preferences already cleared, while staying on this screen.
						insert_notification.Deleate_All();
					} catch (Exception e) {
						return;
					}

					remove_notification();

					startActivity(new Intent(this, MainActivity.class));
					finish();
					// Returning here skips the title and drawer updates below for the finishing
					// activity.
					return;
				}else{
					Toast.makeText(this, getResources().getString(R.string.str8), Toast.LENGTH_SHORT).show();

				}
			}

		// The title is wrapped in a font tag so Html.fromHtml renders it in black.
		getSupportActionBar().setTitle(Html.fromHtml("<font color=\"black\">" + title + "</font>"));

		// A new adapter makes the list rebuild its rows, and each row reads _selectedItem when it
		// is drawn.
		DrawerListAdapter adapter = new DrawerListAdapter(this, mNavItems);
		mDrawerList.setAdapter(adapter);

		// Highlight the selected item, update the title, and close the drawer
		mDrawerList.setItemChecked(position, true);

		// mNavItems.get throws for any position outside 0 to 7.
		setTitle(mNavItems.get(position)._title);
		mDrawerLayout.closeDrawer(mDrawerPane);
		_selectedItem = position;

	}

	public void remove_notification() {

		// Cancels every notification this app has posted.
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		if (notificationManager != null)
			notificationManager.cancelAll();
	}


	/**
	 * One drawer row: its label and drawable resource id.
	 */
	private class NavItem {
		private String _title;
		private int _imageSrc;

		NavItem(String _title, int imageSrc) {
			this._title = _title;
			this._imageSrc = imageSrc;
		}
	}


	/**
	 * Builds drawer rows from the shared mNavItems list, reusing convertView when the list
	 * supplies one.
	 */
	private class DrawerListAdapter extends BaseAdapter {

		Context mContext;
		ArrayList<NavItem> mNavItems;

		private DrawerListAdapter(Context context, ArrayList<NavItem> navItems) {
			mContext = context;
			mNavItems = navItems;
		}

		public int getCount() {
			return mNavItems.size();
		}

		public Object getItem(int position) {
			return mNavItems.get(position);
		}

		/**
		 * Every row reports id 0; the click listener uses only the position.
		 */
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflated with a null parent, so the root layout params from drawer_item are not
			// applied.
			if (convertView == null) {

				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (inflater != null) {
					convertView = inflater.inflate(R.layout.drawer_item, null);
				}

			}

			TextView title = null;
			if (convertView != null) {

				title = convertView.findViewById(R.id.title);
				ImageView icon = convertView.findViewById(R.id.icon);


				icon.setImageResource(mNavItems.get(position)._imageSrc);
				title.setText(mNavItems.get(position)._title);

			}

			// Both branches set black text; only the background differs, grey for the selected row
			// and navigationBackground for the others.
			if (position == _selectedItem) {

				if (title != null)
					title.setTextColor(Color.parseColor("#000000"));

				if (convertView != null)

					convertView.setBackgroundColor(Color.parseColor("#E6E6E6"));
			} else {
				if (title != null)
					title.setTextColor(Color.parseColor("#000000"));

				if (convertView != null)
					convertView.setBackgroundColor(getResources().getColor(R.color.navigationBackground));
			}
			return convertView;
		}

	}


	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Calling syncState after restore aligns the toggle icon with the drawer's open or closed
		// state.
		mDrawerToggle.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			// The toggle consumes the home button to open or close the drawer.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Returns true only when Play services report SUCCESS. A resolvable error shows the Play
	 * services fix dialog; an unresolvable one logs and finishes the activity.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability
				= GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability
				.isGooglePlayServicesAvailable(this);

		if (resultCode != ConnectionResult.SUCCESS) {

			if (apiAvailability.isUserResolvableError(resultCode)) {

				apiAvailability
						.getErrorDialog(this, resultCode,
								PLAY_SERVICES_RESOLUTION_REQUEST)
						.show();


			} else {
				Log.i(MainActivity.class.getName(),
						"This device is not supported.");
				finish();
			}

			return false;
		}

		return true;
	}

	/**
	 * Returns null before the first onCreate; the registration service checks active before
	 * calling it.
	 */
	public static PitsTrackMain getInstance() {

		return instance;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		// Only the first entry, READ_PHONE_STATE, decides the outcome; the other three permissions
		// can be denied without effect here.
		if (requestCode == 18888) {
			if (grantResults.length > 0

					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				try {
					Intent intent = new Intent(this, PitsRegistrationIntentService.class);
					// Registration starts only after the phone-state grant, which
					// sendRegistrationToServer needs when it reads the device id.
					startService(intent);
				} catch (Exception e) {
				}

			} else {

				// A denial, or an empty result from a cancelled request, closes the activity.
				finish();
			}
		}

	}

	@Override
	protected void onResume() {
		new Lang().lan();
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {

		new Lang().lan();
		// active is true between onStart and onStop; the registration service checks it before
		// showing the login dialog.
		active=true;

		super.onStart();
	}

	public void show_dialog_login() {

		// The dialog is not cancelable, so the only way out is OK, which opens the settings
		// fragment (position 6).
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setCancelable(false);
		ad.setTitle("Authentication Failed");
		ad.setMessage("It seems like your password has been change. If you didn't change your password, please contact ExampleCo!");

		ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectItemFromDrawer(6);
				dialog.cancel();

			}
		});
		ad.show();
	}


	@Override
	public void onStop() {
		super.onStop();
		active=false;

	}

	@Override
	protected void attachBaseContext(final Context info) {
		// en-US serves both as the default and for "1", while "0" switches to ar, matching the
		// label choice in onCreate.
		Locale locale = new Locale("en-US");
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(info);
		String language = sharedPreferences.getString(Preferences.language1, "");


		if (language.trim().equals("1")) {
			locale = new Locale("en-US");

		} else if (language.trim().equals("0")) {

			locale = new Locale("ar");

		}


		super.attachBaseContext(ContextWrapper.wrap(info, locale));
	}



	private void getGroupTime() {

		// When offline, no request is made.
		if (Utils.isOnline(PitsTrackMain.this)) {

			new GETGroupTimeWork().getGroupTime(PitsTrackMain.this, name, pass, new UniversalCallBack() {

				// Failures and errors are ignored, so nothing is saved for that attempt.
				@Override
				public void onFailure(Object callBack) {

				}

				@Override
				public void onResponse(Object response) {

					Gson gson = new Gson();

					Type dataType = new TypeToken<ArrayList<GroupTimeValue>>() {
					}.getType();
					// The response text is parsed as a JSON array of GroupTimeValue. Gson returns
					// null for empty input, and null skips the save.
					ArrayList<GroupTimeValue> value = gson.fromJson(response.toString(), dataType);

					if (value != null) {
						saveGroupTime(value);
					}
				}

				@Override
				public void OnError(String Message) {

				}

				@Override
				public void onFinish() {

				}
			});

		}


	}


	private void saveGroupTime(ArrayList<GroupTimeValue> value) {

		new Insert_groups(PitsTrackMain.this).insert(value);
	}



}

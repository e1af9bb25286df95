/*
 * Holds string constants. Most are SharedPreferences keys shared by the activity and the services;
 * others are server endpoints and intent action names. The values are the literal keys on disk, so
 * changing one strands any data already saved under the old string. Reads through a key that has
 * no stored value fall back to each caller's own default, for example false for HAS_LOGIN and ""
 * for USER_NAME.
 */
package com.school.pits_jaww.pitschool;

public class Preferences {


	public static final String WORKING_DAYS = "working_days";
	/**
	 * language1 is the key PitsTrackMain reads for the language choice, whose handled values are
	 * "1" and "0"; language is a separate key.
	 */
	public static final String language1 = "E";
	public static final String language = "language";

	public static final String ADDREES = "addrees";
	public static final String NOTIFICATIONSOUND="noti_sound";
	public static final String GROUPID = "groupid";
	public static final String FULL_NAME = "full_name";
	public static final String NUMBER_NOTIFICATION = "0";
	public static final String MOBILE = "mobile";
	public static final String PHONE = "phone";
	public static final String EMAIL = "email";
	public static final String PASSWORD = "password";
	public static final String USER_NAME = "userName";
	public static final String COUNT = "120000";
	public static final String TRY_NUM = "try";
	public static final String IMEI = "imei";
	public static final String ACTIVE = "active";
	public static final String GOOGLE_PLAY_V = "gooele_play_v";
	/**
	 * Set to true by the registration service after a logged-out token run, and to false when its
	 * setup throws.
	 */
	public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
	/**
	 * Action of the local broadcast sent after each successful token fetch.
	 */
	public static final String REGISTRATION_COMPLETE = "registrationComplete";

	public static final String RINGTONE = "ringtone";
	public static final String ALARM_ID_ = "alarm_id";
	public static final String GMT = "gmt";

	/**
	 * Base endpoints for server requests.
	 */
	public static final String URL_ALL="https://tracker.example/school/school-app/school/mobile";
	public static final String URL_ALL2="https://tracker.example/school/school-app/school/teacher_mobile";
	public static final String URL="url";
	public static final String IMG="img";

		public static final String notification = "not";
		/**
		 * Read by the registration service to decide whether to delete the instance ID; an absent
		 * value counts as false.
		 */
		public static final String HAS_LOGIN = "hasLogin";
		public static final String ALERT = "alert";
		public static final String MSG = "msg";
		public static final String ALERTABS = "alert_abs";
		public static final String ALERTARR = "alert_arr";
		public static final String ALERTBARR = "alert_barr";
		public static final String SOUNDNAME = "sound_name";


}

/*
 * Holds the constants the rest of the app shares: keys for bundles, JSON and intents, server
 * endpoint URLs and GeoNames request parameters. When the process starts, it gets the
 * GlobalServices instance and asks its scheduler to schedule a sync.
 */
package com.lordanex.application;

import android.app.Application;

import com.lordanex.global.GlobalServices;

public class App extends Application {

	public static final String MODE_PERSON = "person";
	public static final String MODE_GLOBAL = "global";
	public static final String SERVICE_ANSWER = "answer";
	public static final String SERVICE_PARAMS = "params";
	public static final String SERVICE_EXTERNAL = "external";
	public static final String SERVICE_RID = "rid";
	public static final String SERVICE_RESPONSE = "response";
	public static final String SERVICE_RCODE = "rcode";
	/**
	 * MainActivity reads a screen name stored under this key and passes it to Screen.valueOf.
	 */
	public static String KEY_NAVIGATION = "navigate";	
	public static final String KEY_APP_VERSION = "version";
	public static final String KEY_SCORE = "score";
	public static final String KEY_VALUE = "value";
	public static final String KEY_MESSAGEID = "mid";
	public static final String KEY_NICK = "nick";
	public static final String KEY_MAIL = "mail";
	public static final String KEY_MODE = "mode";
	public static final String KEY_SIGNATURE = "signature";
	public static final String KEY_SHIFT = "shift";
	public static final String KEY_SALT = "salt";
	public static final String KEY_TEXT = "text";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_DATE = "date";
	public static final String KEY_LOCALE = "locale";
	public static final String KEY_TIMEZONE = "timezone";	
	public static final String KEY_USER = "user";
	public static final String KEY_USERID = "id";
	public static final String KEY_SYNC = "sync";
	public static final String KEY_NOTIFICATIONS = "notify";
	public static final String KEY_KARMA = "karma";
	public static final String KEY_ACTIVITY_LOG = "activitylog";
	public static final Integer MAX_DAY_KARMA = 12;
	/**
	 * The system properties karma.url and geonames.url point the server and the timezone lookup
	 * elsewhere, such as the stand-in on this machine.
	 */
	private static final String URL_BASE = System.getProperty("karma.url", "http://203.0.113.10:8080/KarmaWeb/rest");
	private static final String URL_BASE_SECURED = URL_BASE.replace("http", "https").replace("8080", "8443");
	/**
	 * The endpoint URLs below are built once, when the class loads, so changing the property later
	 * has no effect on them.
	 */
	public static final String URL_REGISTER = URL_BASE_SECURED + "/register";
	public static final String URL_SCORE = URL_BASE_SECURED + "/tscore";
	public static final String URL_MESSAGES = URL_BASE_SECURED + "/tmessages";
	public static final String URL_PUT = URL_BASE_SECURED + "/act";
	public static final String URL_USER = URL_BASE_SECURED + "/user";
	public static final String URL_UPDATE = URL_BASE_SECURED + "/update";
	public static final String URL_RATE = URL_BASE_SECURED + "/rate";
	/**
	 * Has its own property and does not go through the secured base.
	 */
	public static final String URL_LOCATION = System.getProperty("geonames.url", "http://api.geonames.org/timezoneJSON");
	public static final Integer APP_VERSION = 3;
	public static final String GEONAMES_USER = "YOUR_GEONAMES_USERNAME";
	/**
	 * Parameter names for the GeoNames timezone request.
	 */
	public static final String GEONAMES_LNG = "lng";
	public static final String GEONAMES_LAT = "lat";
	public static final String GEONAMES_ACCOUNT = "username";
	/**
	 * Codes that tell the internal requests for user notification and data sync apart.
	 */
	public static final int INTERNAL_NOTIFY_USER_REQ = 1;
	public static final int INTERNAL_SYNC_DATA_REQ = 0;
	public static final String KEY_WARNING_EMPTY_TEXT = "empty_text_warning";
	public static String RESPONSE_ACTION = "com.karma.action.RESPONSE_ACTION";
	private GlobalServices globalServices;

	@Override	
    public void onCreate() {
		super.onCreate();
		globalServices = GlobalServices.getInstance(this);
		// Called on every process start, whether or not an activity opens.
		globalServices.getServiceScheduler().scheduleSync();
	}
	
}

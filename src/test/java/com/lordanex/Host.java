package com.lordanex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordanex.activity.MainActivity;
import com.lordanex.application.App;
import com.lordanex.dto.Message;
import com.lordanex.dto.User;
import com.lordanex.global.GlobalServices;
import com.lordanex.network.RestClient;
import com.lordanex.service.HttpService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.List;

import standin.KarmaStandIn;

/**
 * Plays Android's part for the app under Robolectric: it runs the services that the app starts,
 * delivers their broadcasts and reads what the screen shows. The stand-in server runs once a JVM.
 */
public class Host {

	@Before
	public void host() throws Exception {
		startStandIn();
	}

	@After
	public void forget() throws Exception {
		forgetServices();
	}

	public static GlobalServices services() {
		return GlobalServices.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Opens the app as the launcher does, or with the "navigate" extra that the widgets send.
	 */
	public static MainActivity launch(String navigate) {
		Intent intent = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		if (navigate == null) {
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
		} else {
			intent.putExtra(App.KEY_NAVIGATION, navigate);
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		runServices();
		return activity;
	}

	public static Fragment shown(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.mainContentFrame);
	}

	/**
	 * A user registered on the stand-in and stored as the app stores it.
	 */
	public static User register(String timezone) throws Exception {
		RestClient client = new RestClient(RuntimeEnvironment.getApplication());
		client.execute(App.URL_REGISTER, RestClient.RequestMethod.POST, services().getRequestManager().prepareParams("locale", "en", "timezone", timezone));
		User user = services().getGsonParser().fromJson(client.getResponse(), User.class);
		services().getPersistanceManager().saveUser(user);
		return user;
	}

	/**
	 * Deeds queued as the Balance screen queues them.
	 */
	public static void queue(Integer... values) {
		for (Integer value : values) {
			Message message = new Message();
			message.setValue(value);
			message.setText("deed " + value);
			services().getPersistanceManager().saveMessage(message);
		}
	}

	/**
	 * Deeds queued, then sent by the sync that the app schedules.
	 */
	public static void sync(Integer... values) {
		queue(values);
		fire(App.INTERNAL_SYNC_DATA_REQ);
	}

	/**
	 * Runs HttpService as the scheduled alarm with that request id starts it.
	 */
	public static void fire(int rid) {
		Robolectric.buildIntentService(HttpService.class, shadowOf(alarm(rid).operation).getSavedIntent()).handleIntent();
	}

	/**
	 * Stores the user with a salt that the server does not know, or with none (null), so its signed
	 * requests are refused or can't be signed.
	 */
	public static void storeForged(User user, String salt) {
		services().getPersistanceManager().saveUser(services().getGsonParser().fromJson(services().getGsonParser().toJson(user)
				.replace("\"" + user.getSalt() + "\"", services().getGsonParser().toJson(salt)), User.class));
	}

	/**
	 * The scheduled alarm that starts HttpService with that request id, or null.
	 */
	public static ShadowAlarmManager.ScheduledAlarm alarm(int rid) {
		AlarmManager manager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("rid", -1) == rid) {
				return alarm;
			}
		}
		return null;
	}

	public static KarmaStandIn standIn;

	public static synchronized void startStandIn() throws Exception {
		if (System.getProperty("javax.net.ssl.trustStore") == null) {
			standIn = new KarmaStandIn(new File("target/standin"), 18443, 18080);
			System.setProperty("javax.net.ssl.trustStore", standIn.getTrustStore().getAbsolutePath());
			System.setProperty("javax.net.ssl.trustStorePassword", KarmaStandIn.PASSWORD);
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		}
	}

	/**
	 * Robolectric keeps static fields between tests; the next application must build its own
	 * services and its own local broadcasts.
	 */
	public static void forgetServices() throws Exception {
		for (Field instance : new Field[] { GlobalServices.class.getDeclaredField("instance"), LocalBroadcastManager.class.getDeclaredField("mInstance") }) {
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	/**
	 * Runs every service started so far through HttpService, then lets the main looper deliver
	 * what they sent, until nothing more is started.
	 */
	public static void runServices() {
		for (int round = 0; round < 50; round++) {
			Intent intent;
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				Robolectric.buildIntentService(HttpService.class, intent).handleIntent();
			}
			shadowOf(Looper.getMainLooper()).idle();
			if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null) {
				return;
			}
		}
	}

	/**
	 * The texts that the screen shows, the activity's first, then each open dialog's.
	 */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder();
		texts(activity.getWindow().getDecorView(), out);
		for (Dialog dialog : new LinkedHashSet<>(ShadowDialog.getShownDialogs())) {
			if (dialog.isShowing()) {
				out.append("--- dialog ---\n");
				texts(dialog.getWindow().getDecorView(), out);
			}
		}
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
	}

	/**
	 * The visible view with that id, on the activity or in an open dialog.
	 */
	public static View find(Activity activity, int id) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			View view = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
			if (view != null) {
				return view;
			}
		}
		return activity.findViewById(id);
	}

	public static void tap(Activity activity, int id) {
		find(activity, id).performClick();
		runServices();
	}
}

package com.lordanex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordanex.global.GlobalServices;
import com.lordanex.service.HttpService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
	 * services.
	 */
	public static void forgetServices() throws Exception {
		Field instance = GlobalServices.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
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

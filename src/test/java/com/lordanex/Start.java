package com.lordanex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/**
 * The start: launches the app in its host as the launcher would, against the stand-in server, and
 * prints what the screen shows. -Dtap=viewId,viewId,... taps those views in turn and prints the
 * screen after each. The app's preferences stay in target/host/preferences.json between starts,
 * and the stand-in's users and deeds in target/host/standin.ser, so a user registered in one
 * start is a stored user of both in the next.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Host.startStandIn();
		File stored = new File("target/host/preferences.json");
		File server = new File("target/host/standin.ser");
		if (server.exists()) {
			Host.standIn.load(server);
		}
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		if (stored.exists()) {
			SharedPreferences.Editor editor = preferences.edit();
			Map<?, ?> values = new Gson().fromJson(new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8), Map.class);
			for (Map.Entry<?, ?> value : values.entrySet()) {
				if (value.getValue() instanceof Boolean) {
					editor.putBoolean((String) value.getKey(), (Boolean) value.getValue());
				} else {
					editor.putString((String) value.getKey(), (String) value.getValue());
				}
			}
			editor.commit();
		}

		Activity activity = Host.launch(null);
		// the user looks at the screen for a while
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		System.out.println("=== start ===\n" + Host.screen(activity));
		for (String tap : System.getProperty("tap", "").split(",")) {
			if (!tap.isEmpty()) {
				Host.tap(activity, activity.getResources().getIdentifier(tap, "id", activity.getPackageName()));
				System.out.println("=== tap " + tap + " ===\n" + Host.screen(activity));
			}
		}

		stored.getParentFile().mkdirs();
		Files.write(stored.toPath(), new Gson().toJson(preferences.getAll()).getBytes(StandardCharsets.UTF_8));
		Host.standIn.save(server);
	}
}

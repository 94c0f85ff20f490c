/*
 * Checks the Settings screen: saving needs both nick and mail and a well-formed mail, a nick is
 * stored on the device only after the server accepts it, and the notification box turns the daily
 * alarm on and off. The save helper fills both fields, taps Save, runs the started services and
 * returns the screen's text.
 */
package com.lordanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lordanex.activity.MainActivity;
import com.lordanex.application.App;
import com.lordanex.dto.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends Host {

	private static String save(MainActivity activity, String nick, String mail) {
		((EditText) activity.findViewById(R.id.settingsNickEditText)).setText(nick);
		((EditText) activity.findViewById(R.id.settingsMailEditText)).setText(mail);
		tap(activity, R.id.settingsSaveButton);
		return screen(activity);
	}

	@Test
	public void bothFieldsAndAValidMailAreNeeded() {
		// A user stored only on the device; both refusals below come from checks on the typed
		// input.
		services().getPropertyManager().put("user", "{\"id\":3,\"salt\":\"s\",\"timezone\":\"Europe/Oslo\"}");
		MainActivity activity = launch("SETTINGS_SCREEN");
		save(activity, "ann", "");
		assertEquals("Fill in both nick and mail.", ShadowToast.getTextOfLatestToast());
		// A mail without an at sign fails the mail check, and neither attempt stores a nick.
		save(activity, "ann", "ann.example.com");
		assertEquals("The mail address is not valid.", ShadowToast.getTextOfLatestToast());
		assertNull(services().getPersistanceManager().getUser().getNick());
	}

	@Test
	public void aSavedNickIsStoredAndATakenOneShowsTheServersText() throws Exception {
		register("Europe/Oslo");
		// A registered user can take bob; the dialog confirms it and both nick and mail are
		// stored.
		String screen = save(launch("SETTINGS_SCREEN"), "bob", "bob@example.com");
		assertTrue(screen, screen.contains("--- dialog ---\nSaved\nYou are now bob.\n"));
		User user = services().getPersistanceManager().getUser();
		assertEquals("bob", user.getNick());
		assertEquals("bob@example.com", user.getMail());

		// A second registered user asking for bob gets the server's refusal text, and the local
		// nick stays unset.
		register("Europe/Oslo");
		MainActivity activity = launch("SETTINGS_SCREEN");
		screen = save(activity, "bob", "other@example.com");
		assertTrue(screen, screen.contains("--- dialog ---\nNot saved\nThe server said: The nick bob is taken.\n"));
		assertNull(services().getPersistanceManager().getUser().getNick());
	}

	@Test
	public void theNotificationBoxSchedulesAndCancelsTheDailyAlarm() {
		services().getPropertyManager().put("user", "{\"id\":3,\"salt\":\"s\",\"timezone\":\"Europe/Oslo\"}");
		MainActivity activity = launch("SETTINGS_SCREEN");
		// Ticking the box and saving schedules the daily alarm and sets the notify flag; unticking
		// and saving cancels the alarm.
		activity.findViewById(R.id.settingsNotifications).performClick();
		tap(activity, R.id.settingsSaveButton);
		assertEquals("The daily notification is on.", ShadowToast.getTextOfLatestToast());
		assertNotNull(alarm(App.INTERNAL_NOTIFY_USER_REQ));
		assertTrue(services().getPropertyManager().getBoolean("notify"));

		activity.findViewById(R.id.settingsNotifications).performClick();
		tap(activity, R.id.settingsSaveButton);
		assertEquals("The daily notification is off.", ShadowToast.getTextOfLatestToast());
		assertNull(alarm(App.INTERNAL_NOTIFY_USER_REQ));
	}
}

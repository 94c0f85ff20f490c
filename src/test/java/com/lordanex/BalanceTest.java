/*
 * Drives the Balance screen under Robolectric: each test stores a user and maybe a world score as
 * JSON properties, launches MainActivity, taps views through Host and reads the visible text back
 * as one string. Deeds go through the amount dialog, and the tests check the shown karma, the
 * locally queued messages, the daily activity log and which dialogs open. Some tests register on
 * the server and sync through Host.
 */
package com.lordanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.lordanex.activity.MainActivity;
import com.lordanex.dto.ActivityLog;
import com.lordanex.dto.Message;
import com.lordanex.fragment.MessageListFragment;
import com.lordanex.fragment.SettingsFragment;
import com.lordanex.global.PersistanceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BalanceTest extends Host {

	/**
	 * The user's karma is good 250 less bad 40, so 210; likes 3 and dislikes 1 appear in the
	 * person view.
	 */
	private static final String USER = "{\"id\":5,\"salt\":\"x\",\"locale\":\"en\",\"timezone\":\"Europe/Paris\",\"good\":250,\"bad\":40,\"likes\":3,\"dislikes\":1}";
	/**
	 * The world score is good 5 less bad 9, so -4, which the screen reports as Evil wins.
	 */
	private static final String SCORE = "{\"good\":5,\"bad\":9,\"timezone\":\"Europe/Paris\",\"sync\":\"2026-12-17 10:00:00\"}";

	/**
	 * A null score leaves the world with nothing stored, which the screen shows as 0 with Refresh
	 * to sync.
	 */
	private MainActivity balance(String user, String score) {
		services().getPropertyManager().put("user", user);
		services().getPropertyManager().put("score", score);
		return launch(null);
	}

	/**
	 * Taps a good or bad button, idles so the amount dialog opens, types the note and taps an
	 * amount; services the deed starts stay queued, not run.
	 */
	private void deed(MainActivity activity, int button, int amount, String note) {
		find(activity, button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) find(activity, R.id.actionMessageText)).setText(note);
		find(activity, amount).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsTheWorldThenThePersonAndTheFirstRunDialogOnce() {
		MainActivity activity = balance(USER, SCORE);
		String screen = screen(activity);
		// World first: the big number is the world's -4 and the small one the user's 210, with the
		// first-run help dialog on top.
		assertTrue(screen, screen.startsWith("Timezone: Europe/Paris\nThu, 17 Dec\nRefresh\n-4\nKarma of Europe/Paris\n210\nYou\nEvil wins\n"));
		assertTrue(screen, screen.contains("--- dialog ---\nHow it works\n"));

		tap(activity, R.id.dialogAlertOkButton);
		// Tapping the small panel swaps them, so the user's 210 becomes the big number and the
		// world's -4 the small one.
		tap(activity, R.id.balanceKarmaSmallLayout);
		screen = screen(activity);
		assertTrue(screen, screen.contains("\n210\nYour karma\n-4\nWorld\nAngel of level 3\nPeople like your deeds. Likes: 3, dislikes: 1.\n"));
		assertFalse(screen, screen.contains("dialog"));

		// A second launch shows no dialog, so the first-run help appears only once.
		assertFalse(screen(launch(null)).contains("dialog"));
	}

	@Test
	public void anUpdatedAppShowsWhatIsNewAndNoScoreAsksForARefresh() {
		services().getPropertyManager().put("version", 3);
		// Good replaced by 0 gives 0 - 40 = -40, and with no score the world reads 0, shown as
		// harmony; the stored version brings up What is new.
		String screen = screen(balance(USER.replace("250", "0"), null));
		assertTrue(screen, screen.contains("\nRefresh to sync\nRefresh\n0\nKarma of Europe/Paris\n-40\n"));
		assertTrue(screen, screen.contains("The world is in harmony"));
		assertTrue(screen, screen.contains("--- dialog ---\nWhat is new\n"));
	}

	@Test
	public void buttonsOpenInfoSettingsAndTheUsersMessages() {
		MainActivity activity = balance(USER, SCORE);
		tap(activity, R.id.dialogAlertOkButton);
		tap(activity, R.id.balanceInfoButton);
		assertTrue(screen(activity).contains("--- dialog ---\nHow it works\n"));
		tap(activity, R.id.dialogAlertOkButton);

		tap(activity, R.id.balanceSettingsButton);
		assertTrue(shown(activity) instanceof SettingsFragment);
		activity.back();
		shadowOf(Looper.getMainLooper()).idle();

		tap(activity, R.id.balanceKarmaSmallLayout);
		// After the swap the big panel holds the user, so tapping it opens the message list for
		// the user's id 5.
		tap(activity, R.id.balanceKarmaBigLayout);
		assertTrue(shown(activity) instanceof MessageListFragment);
		assertEquals(5L, shown(activity).getArguments().getLong("id"));
	}

	@Test
	public void deedsUpdateTheScreenQueueAndWarnOfAnEmptyNoteUntilToldNotTo() {
		MainActivity activity = balance(USER, null);
		tap(activity, R.id.dialogAlertOkButton);
		PersistanceManager store = services().getPersistanceManager();

		// With no stored score the world starts at 0: a good deed of 2 makes it 2 and moves the
		// user from 210 to 212.
		deed(activity, R.id.balanceGoodButton, R.id.actionTwo, "helped");
		String screen = screen(activity);
		assertTrue(screen, screen.contains("\n2\nKarma of Europe/Paris\n212\nYou\nGood wins\n"));
		assertFalse(screen, screen.contains("dialog"));
		// The deed starts a service at once; deed() does not run it, so it is still pending.
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

		// A bad 3 with an empty note: the world goes 2 - 3 = -1, the user 212 - 3 = 209, and a No
		// note warning opens.
		deed(activity, R.id.balanceBadButton, R.id.actionThree, "");
		screen = screen(activity);
		assertTrue(screen, screen.contains("\n-1\nKarma of Europe/Paris\n209\nYou\nEvil wins\n"));
		assertTrue(screen, screen.contains("--- dialog ---\nNo note\n"));
		List<Message> queued = store.getLocalMessages();
		assertEquals(2, queued.size());
		assertEquals(Integer.valueOf(2), queued.get(0).getValue());
		assertEquals("helped", queued.get(0).getText());
		assertEquals(Integer.valueOf(-3), queued.get(1).getValue());
		// Each deed is queued with its signed value, and the day's log sums them: 2 + (-3) = -1.
		assertEquals(Integer.valueOf(-1), store.getActivityLog().getKarma());

		// Ticking the box stops the warning, so the next empty note logs without it and the queue
		// grows to three.
		find(activity, R.id.dialogAlertDoNotShowBox).performClick();
		tap(activity, R.id.dialogAlertOkButton);
		deed(activity, R.id.balanceBadButton, R.id.actionOne, "");
		assertFalse(screen(activity).contains("No note"));
		assertEquals(3, store.getLocalMessages().size());
	}

	@Test
	public void theDeedDialogStillLogsItsDeedAfterARotation() {
		services().getPropertyManager().put("user", USER);
		// Built directly rather than through launch so the controller stays at hand for recreate.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		tap(controller.get(), R.id.dialogAlertOkButton);
		tap(controller.get(), R.id.balanceBadButton);
		// The amount dialog is open while the activity is rebuilt; tapping 2 on the new instance
		// must still queue -2, moving the world to -2 and the user from 210 to 208.
		controller.recreate();
		find(controller.get(), R.id.actionTwo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Integer.valueOf(-2), services().getPersistanceManager().getLocalMessages().get(0).getValue());
		String screen = screen(controller.get());
		assertTrue(screen, screen.contains("\n-2\nKarma of Europe/Paris\n208\nYou\nEvil wins\n"));
	}

	@Test
	public void theDailyLimitRefusesThe13thPointAndANewDayStartsAFreshLog() {
		PersistanceManager store = services().getPersistanceManager();
		// A log from a minute ago already holds 11; adding 2 would make 13, over the limit of 12,
		// so it is refused and nothing is queued.
		store.saveActivityLog(new ActivityLog(System.currentTimeMillis() - 60000, 11));
		MainActivity activity = balance(USER, null);
		tap(activity, R.id.dialogAlertOkButton);
		deed(activity, R.id.balanceGoodButton, R.id.actionTwo, "one too many");
		assertTrue(screen(activity).contains("--- dialog ---\nNot allowed\nYou may log at most 12 points a day.\n"));
		assertNull(store.getLocalMessages());
		tap(activity, R.id.dialogAlertOkButton);
		// A bad 1 fits, and the log goes 11 - 1 = 10.
		deed(activity, R.id.balanceBadButton, R.id.actionOne, "the 12th");
		assertEquals(Integer.valueOf(10), store.getActivityLog().getKarma());

		// A log 25 hours old belongs to an earlier day, so the next good 3 starts a fresh log at 3
		// instead of adding to 12.
		store.saveActivityLog(new ActivityLog(System.currentTimeMillis() - 25 * 3600 * 1000L, 12));
		deed(activity, R.id.balanceGoodButton, R.id.actionThree, "next day");
		assertEquals(Integer.valueOf(3), store.getActivityLog().getKarma());
	}

	@Test
	public void refreshShowsWhatTheServerHolds() throws Exception {
		// A user registered on the server, then a deed of 3 queued only on the device.
		register("Asia/Tokyo");
		MainActivity activity = launch(null);
		tap(activity, R.id.dialogAlertOkButton);
		queue(3);

		// Refresh empties the local queue and reloads the score: world and user both read 3, shown
		// as Good wins.
		tap(activity, R.id.balanceRefresh);
		String screen = screen(activity);
		assertTrue(screen, screen.contains("\n3\nKarma of Asia/Tokyo\n3\nYou\nGood wins\n"));
		assertFalse(screen, screen.contains("Refresh to sync"));
		assertNull(services().getPersistanceManager().getLocalMessages());
	}

	@Test
	public void aPickedTimezoneIsStoredAndSynced() {
		MainActivity activity = balance(USER, null);
		tap(activity, R.id.dialogAlertOkButton);
		tap(activity, R.id.balanceTimezone);
		Spinner spinner = (Spinner) activity.findViewById(R.id.balanceTimezoneSpinner);
		spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition("America/Lima"));
		runServices();

		assertEquals("America/Lima", services().getPersistanceManager().getUser().getTimezone());
		assertTrue(screen(activity).startsWith("Timezone: America/Lima\n"));
		// America/Lima reaches the user, the header and the stored score.
		assertEquals("America/Lima", services().getPersistanceManager().getScore().getTimezone());

		spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition("EST"));
		runServices();
		// EST changes the user's timezone while the stored score keeps America/Lima.
		assertEquals("EST", services().getPersistanceManager().getUser().getTimezone());
		assertEquals("America/Lima", services().getPersistanceManager().getScore().getTimezone());
	}
}

/*
 * Checks the message list against the server: deeds are sent through the scheduled sync alarm,
 * then the list is opened from the messages navigation extra or from the Balance screen. The tests
 * cover paging, the empty view, person mode listing one user's deeds, and rating a message,
 * including a rating refused because the stored salt is not the server's.
 */
package com.lordanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.lordanex.activity.MainActivity;
import com.lordanex.dto.Message;
import com.lordanex.dto.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends Host {

	private static ListView list(MainActivity activity) {
		return (ListView) activity.findViewById(R.id.messageListView);
	}

	@Test
	public void pagesOfTwentyNewestFirstThenTheRest() throws Exception {
		register("Australia/Perth");
		// 21 deeds alternating 1 and -2; index 20 is even, so the newest is 1.
		Integer[] values = new Integer[21];
		for (int i = 0; i < 21; i++) {
			values[i] = i % 2 == 0 ? 1 : -2;
		}
		sync(values);
		MainActivity activity = launch("MESSAGES_SCREEN");
		ListView list = list(activity);
		// The first page holds 20 of the 21 deeds, newest first.
		assertEquals(20, list.getAdapter().getCount());
		assertEquals(Integer.valueOf(1), ((Message) list.getAdapter().getItem(0)).getValue());

		// Scrolling to the end, back to the top and to the end again must start only one page
		// load.
		for (int drawn : new int[] { 19, 0, 19 }) {
			list.setSelection(drawn);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().size());
		// Running that load appends the 21st deed.
		runServices();
		assertEquals(21, list.getAdapter().getCount());
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		String row = screen(activity);
		// The author has no nick and shows as Anonymous; the row shows value 1, its note and zero
		// likes and dislikes.
		assertTrue(row, row.contains("Anonymous (devil 1), "));
		assertTrue(row, row.contains("\n1\ndeed 1\nLike\n0\nDislike\n0\n"));
		assertEquals(View.GONE, activity.findViewById(R.id.emptyView).getVisibility());
	}

	@Test
	public void noDeedsShowTheEmptyViewAndPersonModeListsOnlyTheUsersDeeds() throws Exception {
		register("Pacific/Fiji");
		MainActivity activity = launch("MESSAGES_SCREEN");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());

		// The first user logs 3; a second user, registered after it, logs -2 and 1.
		sync(3);
		register("Pacific/Fiji");
		sync(-2, 1);
		// Person mode puts the user on the big panel, so tapping it lists only the second user's
		// two deeds, newest first, with author karma -2 + 1 = -1.
		services().getPropertyManager().put("mode", "person");
		activity = launch(null);
		tap(activity, R.id.dialogAlertOkButton);
		tap(activity, R.id.balanceKarmaBigLayout);
		ListView list = list(activity);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(Integer.valueOf(1), ((Message) list.getAdapter().getItem(0)).getValue());
		assertEquals(Integer.valueOf(-2), ((Message) list.getAdapter().getItem(1)).getValue());
		assertEquals(Integer.valueOf(-1), ((Message) list.getAdapter().getItem(1)).getKarma());
	}

	@Test
	public void aLikeUpdatesTheRowAndARefusedRatingToasts() throws Exception {
		User user = register("Asia/Kolkata");
		sync(2, -1);
		MainActivity activity = launch("MESSAGES_SCREEN");
		// Likes the first row; once the reply is applied that row shows one like and no dislikes.
		tap(activity, R.id.iMessageLikeButton);
		Message rated = (Message) list(activity).getAdapter().getItem(0);
		assertEquals(Integer.valueOf(1), rated.getLikes());
		assertEquals(Integer.valueOf(0), rated.getDislikes());
		assertTrue(screen(activity).contains("\nLike\n1\nDislike\n0\n"));

		// With a salt the server does not know, the signed dislike is refused and a toast reports
		// the failure.
		storeForged(user, "forged");
		activity = launch("MESSAGES_SCREEN");
		tap(activity, R.id.iMessageDislikeButton);
		assertEquals("Failed:(", ShadowToast.getTextOfLatestToast());
	}
}

package com.lordanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.lordanex.application.App;
import com.lordanex.dto.Score;
import com.lordanex.dto.User;
import com.lordanex.global.PersistanceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends Host {

	@Test
	public void queuedDeedsReachTheServerUnlessRefusedAndTotalsComeBack() throws Exception {
		User user = register("Europe/Berlin");
		PersistanceManager store = services().getPersistanceManager();
		storeForged(user, "forged");
		sync(3, -1);
		assertEquals(2, store.getLocalMessages().size());
		assertEquals(Integer.valueOf(0), store.getUser().getGood());

		storeForged(user, null);
		sync();
		assertEquals(2, store.getLocalMessages().size());

		store.saveUser(user);
		sync();
		assertNull(store.getLocalMessages());
		assertEquals(Integer.valueOf(2), store.getUser().getKarma());
		Score score = store.getScore();
		assertEquals(Integer.valueOf(3), score.getGood());
		assertEquals(Integer.valueOf(1), score.getBad());
		assertEquals("Europe/Berlin", score.getTimezone());
	}

	private List<Notification> notifyAt(String timezone, Integer... yesterday) throws Exception {
		register(timezone);
		Host.standIn.clock = Clock.offset(Clock.systemUTC(), Duration.ofDays(-1));
		try {
			sync(yesterday);
		} finally {
			Host.standIn.clock = Clock.systemUTC();
		}
		services().getServiceScheduler().scheduleNotification();
		fire(App.INTERNAL_NOTIFY_USER_REQ);
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static String yesterday(String timezone) {
		return DateTimeFormatter.ofPattern("dd MMMM").format(LocalDate.now(ZoneId.of(timezone)).minusDays(1));
	}

	@Test
	public void theDailyNotificationNamesYesterdaysWinnerOrADraw() throws Exception {
		Notification notification = notifyAt("America/Bogota", 1, -3, 1).get(0);
		assertEquals("Karma of " + yesterday("America/Bogota"), shadowOf(notification).getContentTitle());
		assertEquals("On " + yesterday("America/Bogota") + " in America/Bogota evil won, 3:2.", shadowOf(notification).getContentText());

		notification = notifyAt("Africa/Cairo", 2, -2).get(1);
		assertEquals("On " + yesterday("Africa/Cairo") + " in Africa/Cairo good and evil were even, 2:2.", shadowOf(notification).getContentText());
	}
}

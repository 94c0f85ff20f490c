package com.lordanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.lordanex.activity.MainActivity;
import com.lordanex.dto.User;
import com.lordanex.fragment.BalanceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest extends Host {

	private static Location at(String provider, double lat, double lng) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		return location;
	}

	private static LocationManager locations() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	private static void waitSixSeconds() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
	}

	@Test
	public void aKnownLocationOrTheFirstFixGivesItsTimezone() {
		shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(LocationManager.GPS_PROVIDER, 35.7, 139.7));
		MainActivity activity = launch(null);
		assertTrue(screen(activity).contains("\nYour timezone: Etc/GMT-9\n"));

		shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		activity = launch(null);
		assertTrue(screen(activity).contains("\nLooking for your timezone…\n"));
		shadowOf(locations()).simulateLocation(at(LocationManager.NETWORK_PROVIDER, -12, -77.0));
		runServices();
		waitSixSeconds();
		assertTrue(screen(activity).contains("\nYour timezone: Etc/GMT+5\n"));
	}

	@Test
	public void withoutAFixTheDevicesTimezoneIsShownAndRegistered() {
		MainActivity activity = launch(null);
		waitSixSeconds();
		String zone = TimeZone.getDefault().getID();
		assertTrue(screen(activity).contains("\nYour timezone: " + zone + "\n"));

		tap(activity, R.id.welcomeRegisterButton);
		assertTrue(screen(activity).contains("--- dialog ---\nWelcome!\n"));
		User user = services().getPersistanceManager().getUser();
		assertNotNull(user.getId());
		assertEquals(zone, user.getTimezone());
		tap(activity, R.id.dialogAlertOkButton);
		assertTrue(shown(activity) instanceof BalanceFragment);
	}

	@Test
	public void registeringBeforeTheLookupEndsLeavesNoListenerOrTaskBehind() {
		MainActivity activity = launch(null);
		tap(activity, R.id.welcomeRegisterButton);
		tap(activity, R.id.dialogAlertOkButton);
		assertTrue(shadowOf(locations()).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
		waitSixSeconds();
		assertTrue(shown(activity) instanceof BalanceFragment);
	}

	@Test
	public void aRefusedRegistrationShowsTheAlert() {
		TimeZone device = TimeZone.getDefault();
		TimeZone.setDefault(new SimpleTimeZone(0, "Nowhere"));
		try {
			MainActivity activity = launch(null);
			waitSixSeconds();
			tap(activity, R.id.welcomeRegisterButton);
			assertTrue(screen(activity).contains("--- dialog ---\nRegistration failed\n"));
			assertNull(services().getPersistanceManager().getUser());
		} finally {
			TimeZone.setDefault(device);
		}
	}
}

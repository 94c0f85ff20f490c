/*
 * Checks what happens when the app starts or the device boots: which alarms are scheduled, which
 * screen MainActivity opens for the stored state and navigation extra, what the two home widgets
 * show and open, and how RoundButton and RoundPanel respond to taps. State is read through Host
 * helpers and Robolectric shadows rather than the UI alone.
 */
package com.lordanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lordanex.application.App;
import com.lordanex.fragment.BalanceFragment;
import com.lordanex.fragment.MessageListFragment;
import com.lordanex.fragment.WelcomeFragment;
import com.lordanex.widget.HomeWidget1x1;
import com.lordanex.widget.HomeWidget2x2;
import com.lordanex.widget.RoundButton;
import com.lordanex.widget.RoundPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends Host {

	@Test
	public void startSchedulesSyncAndOpensTheScreenForTheUser() {
		// The sync alarm exists before any launch and repeats every 1800000 ms, that is 30
		// minutes; with no stored user the launcher opens the Welcome screen.
		assertEquals(1800000L, alarm(App.INTERNAL_SYNC_DATA_REQ).interval);
		assertTrue(shown(launch(null)) instanceof WelcomeFragment);

		// Once a user is stored the launcher opens Balance, while the MESSAGES_SCREEN extra opens
		// the message list instead.
		services().getPropertyManager().put("user", "{\"id\":7,\"timezone\":\"Europe/Rome\"}");
		assertTrue(shown(launch(null)) instanceof BalanceFragment);
		assertTrue(shown(launch("MESSAGES_SCREEN")) instanceof MessageListFragment);
	}

	@Test
	public void bootSchedulesTheDailyNotificationOnlyWhenItIsOn() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// Boot with the notify flag unset schedules nothing; with it set the daily alarm repeats
		// every 86400000 ms, that is 24 hours.
		assertNull(alarm(App.INTERNAL_NOTIFY_USER_REQ));

		services().getPropertyManager().putBoolean("notify", true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(86400000L, alarm(App.INTERNAL_NOTIFY_USER_REQ).interval);
	}

	@Test
	public void widgetsShowTheStoredScoreAndOpenMessages() {
		// Good 9 less bad 2 gives the 7 that both widgets must show, with the score's timezone as
		// the label.
		services().getPropertyManager().put("score", "{\"good\":9,\"bad\":2,\"timezone\":\"Asia/Dubai\"}");
		Application app = RuntimeEnvironment.getApplication();
		// Each row pairs a layout with the widget id that createWidget fills in below.
		int[][] widgets = { { R.layout.widget1x1, 0 }, { R.layout.widget2x2, 0 } };
		widgets[0][1] = shadowOf(AppWidgetManager.getInstance(app)).createWidget(HomeWidget1x1.class, R.layout.widget1x1);
		widgets[1][1] = shadowOf(AppWidgetManager.getInstance(app)).createWidget(HomeWidget2x2.class, R.layout.widget2x2);
		for (int[] widget : widgets) {
			View view = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget[1]);
			assertEquals("7", ((TextView) view.findViewById(R.id.widgetKarmaBigText)).getText().toString());
			assertEquals("Asia/Dubai", ((TextView) view.findViewById(R.id.widgetKarmaBigMode)).getText().toString());
			// A tap on either widget starts an activity carrying the messages navigation extra.
			view.findViewById(R.id.widgetLayout).performClick();
			Intent started = shadowOf(app).getNextStartedActivity();
			assertNotNull(started);
			assertEquals("MESSAGES_SCREEN", started.getStringExtra(App.KEY_NAVIGATION));
		}
	}

	@Test
	public void roundButtonCyclesAndRoundPanelHighlightsTheTappedOne() {
		Application app = RuntimeEnvironment.getApplication();
		RoundButton button = new RoundButton(app, Robolectric.buildAttributeSet().build());
		TextView text = (TextView) button.findViewById(R.id.actionText);
		StringBuilder shown = new StringBuilder(text.getText());
		// The label starts at 1 and each tap moves it on, wrapping after 3, so the texts read 1,
		// 2, 3, 1.
		for (int i = 0; i < 3; i++) {
			text.performClick();
			shown.append(text.getText());
		}
		assertEquals("1231", shown.toString());

		RoundPanel panel = new RoundPanel(app, Robolectric.buildAttributeSet().build());
		int[] ids = { R.id.actionScaleOne, R.id.actionScaleTwo, R.id.actionScaleThree };
		// A second tap on the chosen circle keeps it chosen, so the state stays 3 and only that
		// circle has the dark background.
		panel.findViewById(R.id.actionScaleThree).performClick();
		panel.findViewById(R.id.actionScaleThree).performClick();
		assertEquals(Integer.valueOf(3), panel.getState());
		for (int id : ids) {
			int background = shadowOf(panel.findViewById(id).getBackground()).getCreatedFromResId();
			assertEquals(id == R.id.actionScaleThree ? R.drawable.circle_dark_small : R.drawable.circle_empty_small, background);
		}
	}
}

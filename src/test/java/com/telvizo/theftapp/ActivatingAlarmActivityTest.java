package com.telvizo.theftapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivatingAlarmActivityTest {

	private ActivatingAlarmActivity openFromMainScreen() {
		return PinAndPhoneScreensTest.openFromMainScreen(R.id.activateAlarmButton, ActivatingAlarmActivity.class);
	}

	private static String armed() {
		return ApplicationClass.getInstance().getPreference(Constants.ALARM_ACTIVATED);
	}

	@Test
	public void countsDownThenArms() {
		ActivatingAlarmActivity activity = openFromMainScreen();
		assertEquals(AccelerometerService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
		// The ad fragment sits in the layout and, with the ad stand-in, leaves the countdown running.
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.adFragment) != null);

		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		assertEquals("7", ((TextView) activity.findViewById(R.id.alarmCounterText)).getText().toString());
		assertEquals("", armed());

		ShadowLooper.idleMainLooper(7600, TimeUnit.MILLISECONDS);
		assertEquals("true", armed());
		assertEquals(activity.getString(R.string.alarm_activated), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_check_active_alarm,
				shadowOf(activity.findViewById(R.id.alarmCounterText).getBackground()).getCreatedFromResId());
		assertEquals(activity.getString(R.string.alarm_will_go_off),
				((TextView) activity.findViewById(R.id.leaveYourDeviceTextId)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.alarmActivatedText).getVisibility());
		assertEquals(activity.getString(R.string.deactivate_alarm),
				((TextView) activity.findViewById(R.id.cancelAlarmTextViewId)).getText().toString());
	}

	@Test
	public void cancelDisarmsStopsTheServiceAndCloses() {
		ActivatingAlarmActivity activity = openFromMainScreen();
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(activity, AccelerometerService.class);
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));

		activity.findViewById(R.id.cancelAlarmButtonId).performClick();
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		assertEquals("false", armed());
		assertTrue(activity.isFinishing());
		assertEquals(AccelerometerService.class.getName(),
				shadowOf(activity).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void backCancelsTheCountdown() {
		ActivityController<ActivatingAlarmActivity> controller = Robolectric.buildActivity(ActivatingAlarmActivity.class).setup();
		controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		controller.pause().stop().destroy();
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		assertEquals("", armed());
	}

	@Test
	public void rotatedThenCancelledStaysDisarmed() {
		ActivityController<ActivatingAlarmActivity> controller = Robolectric.buildActivity(ActivatingAlarmActivity.class).setup();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		controller.recreate();
		controller.get().findViewById(R.id.cancelAlarmButtonId).performClick();
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		assertEquals("false", armed());
	}

	@Test
	public void whizBarAndInfoMenuOpenTheirScreens() {
		ActivatingAlarmActivity activity = openFromMainScreen();
		activity.findViewById(R.id.whiz).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(activity.getString(R.string.list_screen_whiz_url), web.getDataString());

		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.info)));
		assertEquals(InfoActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}

package com.telvizo.theftapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The service's clock is Robolectric's, so that readings come exactly 200 ms apart. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.telvizo.theftapp")
public class AccelerometerServiceTest {

	private Context app;
	private Sensor accelerometer;
	private ShadowSensorManager sensors;
	private MainActivity main;

	@Before
	public void deviceWithAnAccelerometer() {
		app = RuntimeEnvironment.getApplication();
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
		// The settings as the main screen stores them.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Sends a reading 200 ms after the previous one. */
	private void move(AccelerometerService service, float sum) {
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		service.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setTimestamp(System.nanoTime()).setValues(new float[] {sum, 0, 0}).build());
	}

	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void hardMovementWhileArmedStartsTheAlarmScreen() {
		// Sensitivity 40: threshold 40 * 70 = 2800; a change of the axis sum s in 200 ms gives speed 50 s.
		((SeekBar) main.findViewById(R.id.sensitivitySeekBar)).setProgress(40);
		AccelerometerService service = Robolectric.buildService(AccelerometerService.class).create().startCommand(0, 1).get();
		move(service, 0);
		move(service, 50);
		assertNull("disarmed: nothing starts", nextStarted());

		ApplicationClass.getInstance().setPreference(Constants.ALARM_ACTIVATED, "true");
		move(service, 105);
		assertNull("speed 2750 is below 2800", nextStarted());
		move(service, 162);
		Intent alarm = nextStarted();
		assertEquals(StopAlarmActivity.class.getName(), alarm.getComponent().getClassName());
		assertTrue((alarm.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("false", ApplicationClass.getInstance().getPreference(Constants.ALARM_ACTIVATED));
		assertFalse(sensors.hasListener(service, accelerometer));
	}

	@Test
	public void sensitivityBandsSetTheThreshold() {
		ApplicationClass.getInstance().setPreference(Constants.ALARM_ACTIVATED, "true");
		// Below 5 counts as 5, times 90: threshold 450, so a change of 10 (speed 500) fires.
		ApplicationClass.getInstance().setPreference(Constants.SEEK_BAR_VALUE, "2");
		AccelerometerService service = Robolectric.buildService(AccelerometerService.class).create().startCommand(0, 1).get();
		move(service, 0);
		move(service, 10);
		assertEquals(StopAlarmActivity.class.getName(), nextStarted().getComponent().getClassName());

		// 60 and up: times 50, threshold 3000.
		ApplicationClass.getInstance().setPreference(Constants.ALARM_ACTIVATED, "true");
		ApplicationClass.getInstance().setPreference(Constants.SEEK_BAR_VALUE, "60");
		move(service, 69);
		assertNull("speed 2950 is below 3000", nextStarted());
		move(service, 130);
		assertEquals(StopAlarmActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void registersWhileRunningAndUndoesItWhenDestroyed() {
		// A second start request, as when the arming screen is recreated on rotation.
		ServiceController<AccelerometerService> controller = Robolectric.buildService(AccelerometerService.class).create().startCommand(0, 1).startCommand(0, 2);
		AccelerometerService service = controller.get();
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		assertTrue(service.accelerometerManager.isListening());
		assertEquals(2, sensors.getListeners().size());

		// A phone-state broadcast reaches CallStateReceiver, which listens for call states.
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(telephony).getListener() instanceof MyPhoneStateListener);

		// 500 ms after the screen goes off the service listens to the accelerometer again.
		((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(service);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
		assertFalse(sensors.hasListener(service));
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertTrue(sensors.hasListener(service, accelerometer));

		controller.destroy();
		assertFalse(wakeLock.isHeld());
		assertFalse(service.accelerometerManager.isListening());
		assertTrue(sensors.getListeners().isEmpty());
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)));
	}
}

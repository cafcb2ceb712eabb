/*
 * Runs StopAlarmActivity through Robolectric and checks through shadows what it does on start:
 * stopping AccelerometerService, playing a looping tone that pauses during calls, blinking the
 * flashlight, sending mail and SMS, and locking the screen. Each test writes the preferences it
 * needs before goOff, because the whole activity lifecycle runs inside that call. Work the
 * activity does on its own threads is awaited by joining its mailThread, smsThread or
 * flashLightThread field with a timeout. Polling is used where no such join fits.
 */
package com.telvizo.theftapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class StopAlarmActivityTest {

	/**
	 * The application context, used to get the system services whose shadows the tests configure.
	 */
	private Context app;

	@Before
	public void phoneWithPlayableMedia() {
		app = RuntimeEnvironment.getApplication();
		// Every data source is reported as playable media with default info, so a player given a
		// resource or a URI can be prepared instead of failing on unknown content.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo());

	}

	private static void set(String key, String value) {
		ApplicationClass.getInstance().setPreference(key, value);
	}

	private StopAlarmActivity goOff() {
		// setup() drives create, start and resume, so anything the activity begins in those
		// callbacks has already started when this returns.
		return Robolectric.buildActivity(StopAlarmActivity.class).setup().get();
	}

	@Test
	public void playsTheChosenToneLoopingAndStopsTheService() {
		set(Constants.ALARM_TONE, "1");
		StopAlarmActivity activity = goOff();
		assertEquals(AccelerometerService.class.getName(),
				shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		// The stored value "1" must select R.raw.tone2, so the test fixes this mapping from the
		// stored value to the resource.
		assertEquals(R.raw.tone2, shadowOf(activity.mPlayer).getSourceResId());
		assertTrue(activity.mPlayer.isLooping());
		assertTrue(activity.mPlayer.isPlaying());
	}

	@Test
	public void playsAPickedRingtoneUnlessTheRingVolumeIsZero() {
		set(Constants.ALARM_TONE, "content://media/internal/audio/media/7");
		// As on a phone, a player that is not prepared does not start.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		StopAlarmActivity ringing = goOff();
		// A value that is not a tone index is passed to the player as a content URI.
		assertEquals(DataSource.toDataSource(app, Uri.parse("content://media/internal/audio/media/7")), shadowOf(ringing.mPlayer).getDataSource());
		assertTrue(ringing.mPlayer.isPlaying());

		// With the ring stream at 0, a second activity must not start playing. This shows the
		// check reads STREAM_RING, since everything else is unchanged from the run above.
		audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
		assertFalse(goOff().mPlayer.isPlaying());
	}

	@Test
	public void aCallPausesTheToneAndIdlePlaysItAgain() {
		set(Constants.ALARM_TONE, "0");
		StopAlarmActivity activity = goOff();
		// EMULATE makes calls in the wrong player state behave as on a device instead of throwing,
		// so the pause and resume below are tested realistically.
		shadowOf(activity.mPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow notifies phone state listeners immediately, so the assertion on the next line
		// sees the pause without idling the looper.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(activity.mPlayer.isPlaying());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(activity.mPlayer.isPlaying());
	}

	@Test
	public void flashlightBlinksUntilTheStopButtonEndsTheAlarm() throws Exception {
		// The phone's camera reports its flash as off.
		Camera camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameters);
		camera.release();
		set(Constants.ALARM_TONE, "2");
		set(Constants.FLASHLIGHT_STATUS, "true");

		StopAlarmActivity activity = goOff();
		// Blinking runs on flashLightThread, not the main looper, so the flash mode is polled
		// every 10 ms for up to 5 s until it reads torch.
		long end = System.currentTimeMillis() + 5000;
		while (!Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode()) && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, parameters.getFlashMode());
		// A reference to the camera is kept before stopping so that its release can still be
		// checked afterwards.
		Camera used = activity.mCamera;

		// The single click must end the blinking thread, release the camera, stop the player,
		// finish the activity and stop the service, as the asserts below check.
		activity.findViewById(R.id.stopAlarmButtonId).performClick();
		activity.flashLightThread.join(5000);
		assertFalse(activity.flashLightThread.isAlive());
		assertTrue(shadowOf(used).isReleased());
		assertFalse(activity.mPlayer.isPlaying());
		assertTrue(activity.isFinishing());
		assertEquals(AccelerometerService.class.getName(),
				shadowOf(activity).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void mailsTheAlarmWithTheLocationToTheStoredAddress() throws Exception {
		// Port 0 lets GreenMail choose a free port, which is read back when the properties are
		// set.
		GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			// The sender account is registered so that the server accepts the activity's SMTP
			// login.
			smtp.setUser("alert-sender@mail.example", "alert-sender@mail.example", "YOUR_MAIL_PASSWORD");
			// Mail is sent to the local server only if the activity's mail session reads these
			// system properties.
			System.setProperty("mail.smtp.host", "127.0.0.1");
			System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
			LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
			Location here = new Location(LocationManager.GPS_PROVIDER);
			here.setLatitude(45.5);
			here.setLongitude(-73.25);
			shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
			shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
			set(Constants.EMAIL_NOTIFICATION_STATUS, "true");
			set(Constants.EMAIL, "owner@phone.example");

			set(Constants.GPS_NOTIFICATION_STATUS, "true");
			// Three runs: GPS on sends the coordinates, GPS off sends the disabled notice, and an
			// invalid address sends nothing. That is why exactly two messages arrive, in this
			// order.
			goOff().mailThread.join(20000);
			set(Constants.GPS_NOTIFICATION_STATUS, "false");
			goOff().mailThread.join(20000);
			set(Constants.EMAIL, "not an address");
			goOff().mailThread.join(20000);

			MimeMessage[] mails = smtp.getReceivedMessages();
			assertEquals(2, mails.length);
			assertEquals("YOUR PHONE ALARM IS ACTIVATED", mails[0].getSubject());
			assertEquals("owner@phone.example", mails[0].getAllRecipients()[0].toString());
			assertTrue(GreenMailUtil.getBody(mails[0]).contains("Lat: 45.5, Lon: -73.25"));
			assertTrue(GreenMailUtil.getBody(mails[1]).contains("On your device The GPS was disabled!"));
		} finally {
			smtp.stop();
		}
	}

	@Test
	public void textsAValidAlternativePhoneOnly() throws Exception {
		set(Constants.ALTERNATIVE_PHONE_NOTF, "true");
		set(Constants.ALTERNATIVE_PHONE_NUMBER, "+15551234567");
		goOff().smsThread.join(5000);
		SmsManager sms = SmsManager.getDefault();
		assertEquals("+15551234567", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(shadowOf(sms).getLastSentTextMessageParams().getText().matches("Your anti theft alarm on your .* device was activated in .*"));

		// The shadow's last message is cleared so that a null result afterwards proves the second
		// run sent nothing.
		shadowOf(sms).clearLastSentTextMessageParams();
		set(Constants.ALTERNATIVE_PHONE_NUMBER, "call me");
		goOff().smsThread.join(5000);
		assertNull(shadowOf(sms).getLastSentTextMessageParams());
	}

	@Test
	public void locksTheScreenOnlyWithAPinAsDeviceAdmin() {
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		set(Constants.PASSWORD, "1234");
		// Not yet device admin, so a PIN alone must not lock the screen.
		goOff();
		assertFalse("not admin", keyguard.isDeviceLocked());

		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
				.setActiveAdmin(new ComponentName(app, DeviceAdminReceiverClass.class));
		set(Constants.PASSWORD, "");
		// Admin but no PIN must not lock either. Only the third run, with both admin and PIN,
		// locks.
		goOff();
		assertFalse("no PIN", keyguard.isDeviceLocked());

		set(Constants.PASSWORD, "1234");
		goOff();
		assertTrue(keyguard.isDeviceLocked());
	}
}

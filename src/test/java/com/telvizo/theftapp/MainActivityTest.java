package com.telvizo.theftapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static String pref(String key) {
		return ApplicationClass.getInstance().getPreference(key);
	}

	/** The launcher intent of the manifest opens MainActivity, and its controls store what the alarm reads. */
	@Test
	public void launcherOpensAndStoresTheAlarmSettings() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(Constants.PACKAGE_NAME);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		MainActivity main = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();

		// Defaults are stored at once, so an alarm armed before any change works.
		assertEquals("0", pref(Constants.ALARM_TONE));
		assertEquals(String.valueOf(((SeekBar) main.findViewById(R.id.sensitivitySeekBar)).getProgress()), pref(Constants.SEEK_BAR_VALUE));

		((EditText) main.findViewById(R.id.emailEditText)).setText("owner@phone.example");
		((CheckBox) main.findViewById(R.id.emailNotificationCheckBox)).setChecked(true);
		((CheckBox) main.findViewById(R.id.gpsNotificationCheckBox)).setChecked(true);
		((CheckBox) main.findViewById(R.id.flashlightCheckBox)).setChecked(true);
		((SeekBar) main.findViewById(R.id.sensitivitySeekBar)).setProgress(70);
		main.findViewById(R.id.tone3RadioButton).performClick();
		assertEquals("owner@phone.example", pref(Constants.EMAIL));
		assertEquals("true", pref(Constants.EMAIL_NOTIFICATION_STATUS));
		assertEquals("true", pref(Constants.GPS_NOTIFICATION_STATUS));
		assertEquals("true", pref(Constants.FLASHLIGHT_STATUS));
		assertEquals("70", pref(Constants.SEEK_BAR_VALUE));
		assertEquals("2", pref(Constants.ALARM_TONE));

		// A ringtone picked from the system picker is stored as its URI.
		main.findViewById(R.id.pickRingtoneButton).performClick();
		Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri ringtone = Uri.parse("content://media/internal/audio/media/7");
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, ringtone));
		assertEquals(ringtone.toString(), pref(Constants.ALARM_TONE));

		// Opened again, the screen shows what is stored.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("owner@phone.example", ((EditText) again.findViewById(R.id.emailEditText)).getText().toString());
		assertEquals(true, ((CheckBox) again.findViewById(R.id.flashlightCheckBox)).isChecked());
		assertEquals(70, ((SeekBar) again.findViewById(R.id.sensitivitySeekBar)).getProgress());
	}
}

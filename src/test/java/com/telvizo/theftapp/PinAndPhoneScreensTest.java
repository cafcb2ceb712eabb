package com.telvizo.theftapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PinAndPhoneScreensTest {

	/** Opens a screen the way the user does: with its button on the main screen. */
	static <T extends Activity> T openFromMainScreen(int buttonId, Class<T> screen) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(buttonId).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static ShadowDevicePolicyManager devicePolicy() {
		return shadowOf((DevicePolicyManager) RuntimeEnvironment.getApplication().getSystemService(Context.DEVICE_POLICY_SERVICE));
	}

	private static void becomeDeviceAdmin() {
		devicePolicy().setActiveAdmin(new ComponentName(RuntimeEnvironment.getApplication(), DeviceAdminReceiverClass.class));
	}

	private static void type(Activity activity, int editTextId, String text) {
		((EditText) activity.findViewById(editTextId)).setText(text);
	}

	private static String password() {
		return ApplicationClass.getInstance().getPreference(Constants.PASSWORD);
	}

	/** The activation dialog's OK asks the system to make DeviceAdminReceiverClass a device admin. */
	private static void assertAsksForDeviceAdmin(Activity activity) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.registering_as_administrator), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
		assertEquals(new ComponentName(activity, DeviceAdminReceiverClass.class),
				request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
	}

	@Test
	public void setPinMakesTheDevicePasswordOnceAdmin() {
		SetPinActivity activity = openFromMainScreen(R.id.setPinScreenButton, SetPinActivity.class);
		activity.findViewById(R.id.setPinButton).performClick();
		assertEquals(activity.getString(R.string.please_enter_the_pin_to_proceed), ShadowToast.getTextOfLatestToast());

		type(activity, R.id.pinEditTextId, "1234");
		activity.findViewById(R.id.setPinButton).performClick();
		assertAsksForDeviceAdmin(activity);
		assertEquals("", password());

		becomeDeviceAdmin();
		type(activity, R.id.pinEditTextId, "123");
		activity.findViewById(R.id.setPinButton).performClick();
		assertEquals(activity.getString(R.string.error_while_adding_the_pin), ShadowToast.getTextOfLatestToast());
		type(activity, R.id.pinEditTextId, "1234");
		activity.findViewById(R.id.setPinButton).performClick();
		assertEquals(activity.getString(R.string.pin_added_successfully), ShadowToast.getTextOfLatestToast());
		assertEquals("1234", devicePolicy().getLastSetPassword());
		assertEquals("1234", password());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void setPinMenuHomeAndWhizBar() {
		SetPinActivity activity = openFromMainScreen(R.id.setPinScreenButton, SetPinActivity.class);
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.info));
		Intent info = shadowOf(activity).getNextStartedActivity();
		assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
		InfoActivity infoScreen = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
		assertEquals(infoScreen.getString(R.string.info_text), ((TextView) infoScreen.findViewById(R.id.infoText)).getText().toString());

		activity.findViewById(R.id.whiz).performClick();
		assertEquals(activity.getString(R.string.list_screen_whiz_url), shadowOf(activity).getNextStartedActivity().getDataString());
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void changePinChecksTheOldPinAndKeepsTheNewOne() {
		ApplicationClass.getInstance().setPreference(Constants.PASSWORD, "1234");
		ChangePinActivity activity = openFromMainScreen(R.id.changePinScreenButton, ChangePinActivity.class);
		type(activity, R.id.oldPinEditTextId, "9999");
		type(activity, R.id.newPinEditTextId, "5678");
		activity.findViewById(R.id.changePinButton).performClick();
		assertEquals(activity.getString(R.string.old_pin_and_existing_pin_not_same), ShadowToast.getTextOfLatestToast());

		type(activity, R.id.oldPinEditTextId, "1234");
		type(activity, R.id.newPinEditTextId, "");
		activity.findViewById(R.id.changePinButton).performClick();
		assertEquals(activity.getString(R.string.new_pin_must_not_be_empty), ShadowToast.getTextOfLatestToast());

		type(activity, R.id.newPinEditTextId, "5678");
		activity.findViewById(R.id.changePinButton).performClick();
		assertAsksForDeviceAdmin(activity);

		becomeDeviceAdmin();
		activity.findViewById(R.id.changePinButton).performClick();
		assertEquals(activity.getString(R.string.pin_changed_successfully), ShadowToast.getTextOfLatestToast());
		assertEquals("5678", devicePolicy().getLastSetPassword());
		assertEquals("5678", password());

		// The next change takes the PIN just set.
		ChangePinActivity again = openFromMainScreen(R.id.changePinScreenButton, ChangePinActivity.class);
		type(again, R.id.oldPinEditTextId, "5678");
		type(again, R.id.newPinEditTextId, "2468");
		again.findViewById(R.id.changePinButton).performClick();
		assertEquals(again.getString(R.string.pin_changed_successfully), ShadowToast.getTextOfLatestToast());
		assertEquals("2468", password());
	}

	@Test
	public void setSmsStoresOnlyAValidNumber() {
		SetSMSActivity activity = openFromMainScreen(R.id.setSMSScreenButton, SetSMSActivity.class);
		assertTrue(((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.adFragment) != null);
		type(activity, R.id.smsEditTextId, "call me");
		activity.findViewById(R.id.setSMSButton).performClick();
		assertEquals("The Phone number is not valid!", ShadowToast.getTextOfLatestToast());
		assertEquals("", ApplicationClass.getInstance().getPreference(Constants.ALTERNATIVE_PHONE_NUMBER));
		assertFalse(activity.isFinishing());

		type(activity, R.id.smsEditTextId, "+15551234567");
		activity.findViewById(R.id.setSMSButton).performClick();
		assertEquals("+15551234567", ApplicationClass.getInstance().getPreference(Constants.ALTERNATIVE_PHONE_NUMBER));
		assertEquals("true", ApplicationClass.getInstance().getPreference(Constants.ALTERNATIVE_PHONE_NOTF));
		assertTrue(activity.isFinishing());

		SetSMSActivity again = openFromMainScreen(R.id.setSMSScreenButton, SetSMSActivity.class);
		assertEquals("+15551234567", ((EditText) again.findViewById(R.id.smsEditTextId)).getText().toString());
	}

	@Test
	public void gpsTrackingReportsTheLastKnownLocationOrThatGpsIsOff() {
		GPSTrakingActivity activity = Robolectric.buildActivity(GPSTrakingActivity.class).setup().get();
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		assertEquals("Your GPS was disabled!", activity.getCoordinates());
		assertFalse(activity.checkGPSstatus());

		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(45.5);
		here.setLongitude(-73.25);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		assertEquals("Your location is: 45.5, -73.25", activity.getCoordinates());
		assertTrue(activity.checkGPSstatus());
	}
}

/*
 * Holds the preference keys read and written through ApplicationClass.setPreference and
 * getPreference, the name of their SharedPreferences file, the device-admin request code and the
 * analytics property id.
 */
package com.telvizo.theftapp;

public class Constants {
	
	public static final String PASSWORD = "password";
	
	public static final String ALTERNATIVE_PHONE_NUMBER = "set_phone";
	
	public static final String EMAIL = "set_email";
	
	/**
	 * Request code passed to startActivityForResult when asking for device-admin rights.
	 */
	public final static int REQ_ACTIVATE_DEVICE_ADMIN = 10;
	
	public static final String ALARM_TONE = "alarm_tone";
	
	public static final String ALTERNATIVE_PHONE_NOTF = "alternative_phone_notf";
	
	public static final String PACKAGE_NAME = "com.telvizo.theftapp";
	
	/**
	 * Stored as a string, and AccelerometerService parses it with Integer.valueOf to set the
	 * motion threshold.
	 */
	public static final String SEEK_BAR_VALUE = "seek_bar_value";
	
	
	public static final String REGISTERED_AS_ADMIN = "enabled_admin";
	
	public static final String SET_PASSWORD = "set_password";
	
	public static final String CHANGE_PASSWORD = "change_password";
	
	public static final String EMAIL_NOTIFICATION_STATUS = "email_notification_status";
	
	public static final String GPS_NOTIFICATION_STATUS = "gps_notification_status";
	
	/**
	 * Holds "true" or "false": the countdown sets it to "true", while the cancel button and a
	 * motion trigger set it to "false".
	 */
	public static final String ALARM_ACTIVATED = "alarm_activated";
	
	public static final String FLASHLIGHT_STATUS = "flashlight_status";

	public static final String PROPERTY_ID = "UA-00000000-0";

	
}

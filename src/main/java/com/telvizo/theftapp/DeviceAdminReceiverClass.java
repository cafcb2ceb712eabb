package com.telvizo.theftapp;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device administrator that sets the PIN and locks the screen; its policies are in
 * res/xml/device_admin.xml.
 */
public class DeviceAdminReceiverClass extends DeviceAdminReceiver {
}

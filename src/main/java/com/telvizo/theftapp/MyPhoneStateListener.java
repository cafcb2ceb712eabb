package com.telvizo.theftapp;

import android.telephony.PhoneStateListener;
import android.util.Log;

/**
 * Logs each call-state change; CallStateReceiver registers it.
 */
public class MyPhoneStateListener extends PhoneStateListener {

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		Log.d("MyPhoneStateListener", "Call state changed to " + state);
	}
}

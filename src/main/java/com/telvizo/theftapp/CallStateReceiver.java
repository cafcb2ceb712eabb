/*
 * On every phone-state broadcast, builds a new MyPhoneStateListener and registers it with the
 * TelephonyManager for call-state changes.
 */
package com.telvizo.theftapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CallStateReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {
			MyPhoneStateListener phoneListener = new MyPhoneStateListener();
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);
			
		
	}

}

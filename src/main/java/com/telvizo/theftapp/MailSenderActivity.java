/*
 * Activity that only runs the default Activity creation, with no layout or behavior of its own.
 */
package com.telvizo.theftapp;

import android.app.Activity;
import android.os.Bundle;

public class MailSenderActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}

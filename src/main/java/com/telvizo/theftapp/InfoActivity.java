package com.telvizo.theftapp;

import android.app.Activity;
import android.os.Bundle;

/**
 * Tells how the app is used; the menu's info item opens it.
 */
public class InfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_layout);
	}
}

/*
 * Activity with no layout whose two helpers each build a new GPSTracker and ask canGetLocation().
 * getCoordinates returns either a message with latitude and longitude or a disabled message, and
 * checkGPSstatus returns only the flag.
 */
package com.telvizo.theftapp;

import android.app.Activity;
import android.os.Bundle;

public class GPSTrakingActivity extends Activity {
	
	// GPSTracker class
	GPSTracker gps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	/**
	 * Each call replaces the gps field with a fresh tracker.
	 */
	public String getCoordinates() {
		String info="";
		// create class object
	    gps = new GPSTracker(GPSTrakingActivity.this);

	    // check if GPS enabled		
        if(gps.canGetLocation()){
        	
        	double latitude = gps.getLatitude();
        	double longitute = gps.getLongitude();
        	info="Your location is: " + latitude + ", " + longitute;
        }
        else
        {
        	info="Your GPS was disabled!";
        }
		return info;
	}
	
	public boolean checkGPSstatus(){
		boolean status;
	    gps = new GPSTracker(GPSTrakingActivity.this);
        if(gps.canGetLocation()){
        	status=true;
        }
        else
        {
        	status=false;
        }
		return status;
	}
}

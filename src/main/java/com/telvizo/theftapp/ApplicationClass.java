/*
 * Application subclass that keeps a static reference to itself for callers without a Context,
 * starts ACRA crash reporting when created, stores string preferences in one private
 * SharedPreferences file, and lazily builds one Google Analytics tracker per TrackerName.
 */
package com.telvizo.theftapp;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
           formKey = "",
           mailTo = "crashes@reports.example",
           mode = ReportingInteractionMode.TOAST,
           resToastText = R.string.send_crash_report)
public class ApplicationClass extends Application {
	HashMap<TrackerName,Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	
	public enum TrackerName {
	        APP_TRACKER,
	        GLOBAL_TRACKER,
	        ECOMMERCE_TRACKER,
	 }
	
	/**
	 * Synchronized so two callers cannot each create a tracker for the same name; every name is
	 * built from the same PROPERTY_ID.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
	    if (!mTrackers.containsKey(trackerId)) {

	      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	      Tracker t = analytics.newTracker(Constants.PROPERTY_ID);
	      mTrackers.put(trackerId, t);

	    }
	    return mTrackers.get(trackerId);
	}
	  
	private static ApplicationClass singleton;
    public static ApplicationClass getInstance(){
        if (singleton==null) {
        	singleton = new ApplicationClass();
        }
        return singleton;
    }
    
    @Override
    public final void onCreate() {
		super.onCreate();
		// Set when the app process creates the application, before its activities and services
		// run.
		singleton = this;
		ACRA.init(this); 
    }
    
    public void setPreference(String key, String value){
    	SharedPreferences prefs = this.getSharedPreferences(Constants.PACKAGE_NAME, MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString(key, value);
    	// commit() writes synchronously, so a following getPreference sees the new value.
    	editor.commit();
    }
    
    public String getPreference(String key){
    	SharedPreferences prefs = this.getSharedPreferences(Constants.PACKAGE_NAME, MODE_PRIVATE);
    	// A missing key gives an empty string rather than null, so equalsIgnoreCase checks on it
    	// return false, while Integer.valueOf on it throws.
    	return prefs.getString(key, ""); 
    }
    
}

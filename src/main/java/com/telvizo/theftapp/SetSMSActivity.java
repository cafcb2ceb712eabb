/*
 * Edits and stores the alternative phone number that StopAlarmActivity texts when the alarm fires.
 * onCreate fills the field from preferences. The save button hides the keyboard, checks the text
 * with Patterns.PHONE, and only then stores the number, turns on the SMS notification flag and
 * closes. The nested AdFragment loads a banner ad and passes the fragment's pause, resume and
 * destroy events on to its AdView.
 */
package com.telvizo.theftapp;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SetSMSActivity extends FragmentActivity {
	
	Button setSMS;
	EditText smsEditText;
	ActionBar actionBar;
	ApplicationClass applicationClass;
	TextView bottomBarText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_sms_layout);
		applicationClass = ApplicationClass.getInstance();
		actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		bottomBarText = (TextView) findViewById(R.id.whiz);
		
		smsEditText = (EditText) findViewById(R.id.smsEditTextId);
		setSMS = (Button) findViewById(R.id.setSMSButton);
		
		// Must run after smsEditText is looked up, because it writes into that field.
		setSMSTextValue();
		
		setSMS.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				//hide keyboard
    			try{
    			// getCurrentFocus returns null when no view has focus, which would throw here. The
    			// empty catch swallows that so the save still goes ahead.
    			InputMethodManager imm = (InputMethodManager) getSystemService(
    				    Context.INPUT_METHOD_SERVICE);
    				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    			}	catch(Exception e){
    				
    			}
			
			
				// Example: "555-1234" matches Patterns.PHONE and is saved; "abc" fails, so nothing
				// is stored and the screen stays open.
				if ((smsEditText.getText().length() > 0) && (Patterns.PHONE.matcher(smsEditText.getText().toString()).matches())){
					applicationClass.setPreference(Constants.ALTERNATIVE_PHONE_NUMBER, smsEditText.getText().toString());
					// Saving a number always switches ALTERNATIVE_PHONE_NOTF to "true". That flag
					// is what StopAlarmActivity checks before it sends the SMS, and nothing on
					// this screen switches it off.
					applicationClass.setPreference(Constants.ALTERNATIVE_PHONE_NOTF, "true");
					Toast.makeText(SetSMSActivity.this, 
							"The Phone number is saved!",
							Toast.LENGTH_SHORT).show();
					finish();
				
				}
				else{
					Toast.makeText(SetSMSActivity.this, 
							"The Phone number is not valid!",
							Toast.LENGTH_SHORT).show();
				}
			}
			
		});
		
	
		bottomBarText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 Uri uri = Uri.parse(getResources().getString(R.string.list_screen_whiz_url));
				 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				 startActivity(intent);
			}
		});
}

	private void setSMSTextValue() {
		
		// An empty stored number leaves the field as the layout defines it. Calling length()
		// assumes getPreference never returns null.
		if ((applicationClass.getPreference(Constants.ALTERNATIVE_PHONE_NUMBER).length() > 0)){
			smsEditText.setText(applicationClass.getPreference(Constants.ALTERNATIVE_PHONE_NUMBER));
		}
	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {			
			
			case android.R.id.home:
				finish();	
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The class is static with a public no-argument constructor so the framework can recreate it
	 * on its own, without a reference to the enclosing activity.
	 */
	public static class AdFragment extends Fragment {

		private AdView mAdView;

		public AdFragment() {
		}

		@Override 
		public void onActivityCreated(Bundle bundle) {
		    // The AdView is looked up here rather than in onCreateView, because getView() only
		    // returns the inflated layout after onCreateView has returned.
		    super.onActivityCreated(bundle);
		    // Gets the ad view defined in layout/fragment_ad.xml.
		    mAdView = (AdView) getView().findViewById(R.id.adView);

		    // Create an ad request that serves test ads on the emulator.
		    AdRequest adRequest = new AdRequest.Builder()
		        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		        .build();

		    // Start loading the ad in the background.
		    mAdView.loadAd(adRequest);
		}

		@Override
		public View onCreateView(
		        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		    // Inflate the layout for this fragment.
		    return inflater.inflate(R.layout.fragment_ad, container, false);
		}

		/** Called when leaving the activity */
		@Override
		public void onPause() {
		    // The null checks cover lifecycle calls that arrive before onActivityCreated has set
		    // mAdView.
		    if (mAdView != null) {
		        // The ad is paused before super.onPause and resumed after super.onResume, so it
		        // runs only while the fragment is active.
		        mAdView.pause();
		    }
		    super.onPause();
		}

		/** Called when returning to the activity */
		@Override
		public void onResume() {
		    super.onResume();
		    if (mAdView != null) {
		        mAdView.resume();
		    }
		}

		/** Called before the fragment is destroyed */
		@Override
		public void onDestroy() {
		    if (mAdView != null) {
		        // Frees the ad view's resources before the fragment is torn down.
		        mAdView.destroy();
		    }
		    super.onDestroy();
		}

	}

}

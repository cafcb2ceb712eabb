/*
 * Shows the arming screen, where a 10-second countdown ends by storing the alarm flag as "true"
 * and switching the views to the armed state. AccelerometerService is started at once, and it
 * ignores motion until that flag is set. An interstitial ad is requested at start; when the device
 * is online, the ad's listener cancels the countdown while the ad shows and starts it again when
 * the ad closes. The cancel button, the back key and onDestroy all cancel the countdown, and the
 * cancel button also clears the flag and stops the service. A nested fragment loads a banner ad
 * and passes pause, resume and destroy on to it.
 */
package com.telvizo.theftapp;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class ActivatingAlarmActivity extends FragmentActivity{
	
	TextView alarmCounterText;
	TextView alarmInfoText;
	TextView alarmActivatedText;
	TextView bottomBarText;
	RelativeLayout cancelAlarmButton;
	/**
	 * This single timer is used by the ad listener, the cancel button, the back key and onDestroy,
	 * each of which cancels or restarts it.
	 */
	MyCount counter;
	TextView cancelAlarmTextViewId;
	View dividerView;
	RelativeLayout activatingAlarmLayoutInner;
	private InterstitialAd interstitial;
	
	@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activating_alarm_layout);
	        
	        alarmCounterText = (TextView)findViewById(R.id.alarmCounterText);
	        
	        alarmInfoText = (TextView)findViewById(R.id.leaveYourDeviceTextId);
	        
	        alarmActivatedText = (TextView)findViewById(R.id.alarmActivatedText);
	        
	        cancelAlarmButton = (RelativeLayout)findViewById(R.id.cancelAlarmButtonId);
	        
	        cancelAlarmTextViewId = (TextView)findViewById(R.id.cancelAlarmTextViewId);
	        
	        bottomBarText = (TextView)findViewById(R.id.whiz);
	        
	        dividerView = findViewById(R.id.dividerView);
	        
	        activatingAlarmLayoutInner = (RelativeLayout)findViewById(R.id.activatingAlarmLayoutInner);
	        
	        // The ad is requested whether or not the device is online, but the listener below is
	        // attached only when isOnline() is true, so offline the countdown runs without a
	        // pause.
	        interstitial = new InterstitialAd(this);
	        
	        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	        
	        AdRequest adRequest = new AdRequest.Builder().build();
          	interstitial.loadAd(adRequest);
          	
	        // 10000 ms in total, with a tick every 1000 ms.
	        counter = new MyCount(10000, 1000,this);
	        counter.start();
	        if(isOnline()){
	        	interstitial.setAdListener(new AdListener() {
					
					public void onAdLoaded() {
						 
						// Pauses arming while the ad covers the screen.
						counter.cancel();
						displayInterstitial();
					}
					public void onAdClosed() {
						// CountDownTimer.start() begins again from the full 10 seconds, so an ad
						// delays arming by the time it is shown plus 10 s.
						counter.start();
					}
				});
	        }
	        
	        
	        
	        Intent serviceIntent = new Intent(this, AccelerometerService.class);
	        startService(serviceIntent);
	        
	        bottomBarText.setOnClickListener(new View.OnClickListener() {
		        public void onClick(android.view.View v) {
		        	Uri uri = Uri.parse(getResources().getString(R.string.list_screen_whiz_url));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        	startActivity(intent);
		        };
	        });
	        
	        cancelAlarmButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// finish() only schedules the close, so the lines after it still run; the flag
					// is cleared before the service is stopped, so the sensor check cannot fire in
					// the meantime.
					finish();
					ApplicationClass.getInstance().setPreference(Constants.ALARM_ACTIVATED, "false");
					counter.cancel();
                    if (isMyServiceRunning(AccelerometerService.class)) {
                        Intent serviceIntent = new Intent(ActivatingAlarmActivity.this, AccelerometerService.class);
                        stopService(serviceIntent);
                    } else {
                    	counter.cancel();
                    }
				}
			});
	        
	    }
	    
		public void displayInterstitial() {
		  if (interstitial.isLoaded()) {
		    interstitial.show();
		  }
		}
		
		public boolean isOnline() {
		    ConnectivityManager cm =
		        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo netInfo = cm.getActiveNetworkInfo();
		    return netInfo != null && netInfo.isConnectedOrConnecting();
		}
	    
	    /**
	     * Scans the running services for a matching class name and returns false when none
	     * matches.
	     */
	    private boolean isMyServiceRunning(Class<?> serviceClass) {
	        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	            if (serviceClass.getName().equals(service.service.getClassName())) {
	                return true;
	            }
	        }
	        return false;
	    }
	    
	    /**
	     * Countdown that arms the alarm; the context it keeps is the activity, used for the toast
	     * and the string resources.
	     */
	    public class MyCount extends CountDownTimer{
	    	
	    	Context context;
	         public MyCount(long millisInFuture, long countDownInterval, ActivatingAlarmActivity activatingAlarmActivity) {
	             super(millisInFuture, countDownInterval);
	             this.context = activatingAlarmActivity;
	         }
	         
	         @Override
	         public void onFinish() {
	        	 // This is the only place the flag becomes "true", so cancelling the timer before
	        	 // it ends leaves the alarm unarmed.
	        	 ApplicationClass.getInstance().setPreference(Constants.ALARM_ACTIVATED, "true");
	             Toast.makeText(context, context.getResources().getString(R.string.alarm_activated),Toast.LENGTH_SHORT).show();
	             updateViews();
	             
	         }
	         
	         @Override
	         public void onTick(long millisUntilFinished) {
	             // Integer division truncates, so 9400 ms left shows as "9".
	             alarmCounterText.setText("" + millisUntilFinished / 1000);
	         }
	    }
	    
	    
	    
	    /**
	     * Replaces the number with a check icon, hides the inner layout and relabels the cancel
	     * button as "deactivate", so the same button now disarms the alarm.
	     */
	    public void updateViews(){
	    	alarmCounterText.setBackgroundResource(R.drawable.ic_check_active_alarm);
	    	alarmCounterText.setText("");
	    	alarmInfoText.setText(getResources().getString(R.string.alarm_will_go_off));
	    	alarmActivatedText.setVisibility(View.VISIBLE);
	    	activatingAlarmLayoutInner.setVisibility(View.GONE);
	    	dividerView.setVisibility(View.INVISIBLE);
	    	cancelAlarmTextViewId.setText(getResources().getString(R.string.deactivate_alarm));
	    }
	    
	    @Override
	    public boolean	onCreateOptionsMenu(Menu menu){
	    	getMenuInflater().inflate(R.menu.main, menu);
	    	return true;
	    }
	    
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Handle item selection
	        switch (item.getItemId()) {
	            case R.id.info:
	                Intent i = new Intent(this,InfoActivity.class);
	                startActivity(i);
	                return true;
	        }
	    	return super.onOptionsItemSelected(item);
	    	
	    }
	    
	    /**
	     * Back cancels the countdown before the default handling closes the screen, so backing out
	     * never arms the alarm; unlike the cancel button, it leaves the flag and the service as
	     * they are.
	     */
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
			if ((keyCode == KeyEvent.KEYCODE_BACK)){
				if(counter!=null){
					counter.cancel();
				}
			}
			return super.onKeyDown(keyCode, event);
		}

	    /**
	     * A screen recreated on rotation starts its own countdown, so this one's must not arm.
	     */
	    @Override
	    protected void onDestroy() {
	    	counter.cancel();
	    	super.onDestroy();
	    }
	    
		/**
		 * Banner ad fragment; the AdView is looked up in onActivityCreated, after onCreateView has
		 * inflated fragment_ad.
		 */
		public static class AdFragmentActivatingAlarm extends Fragment {
		    	
				  private AdView mAdView;

				  @Override
				  public void onActivityCreated(Bundle bundle) {
				    super.onActivityCreated(bundle);

				    mAdView = (AdView) getView().findViewById(R.id.adView);

				    
				    // Marks requests from emulators as test requests.
				    AdRequest adRequest = new AdRequest.Builder()
				    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)       // All emulators
				    .build();  
				    mAdView.loadAd(adRequest);
				  }

				  @Override
				  public View onCreateView(LayoutInflater inflater, ViewGroup container,
				      Bundle savedInstanceState) {
				    return inflater.inflate(R.layout.fragment_ad, container, false);
				  }

				  @Override
				  public void onPause() {
				    // mAdView stays null until onActivityCreated, so lifecycle calls made before
				    // then skip the ad.
				    if (mAdView != null) {
				      mAdView.pause();
				    }
				    super.onPause();
				  }

				  @Override
				  public void onResume() {
				    super.onResume();
				    // Resume any paused ads.
				    if (mAdView != null) {
				      mAdView.resume();
				    }
				  }

				  @Override
				  public void onDestroy() {
				    // Destroy the AdView.
				    if (mAdView != null) {
				      mAdView.destroy();
				    }
				    super.onDestroy();
				  }
			}
}

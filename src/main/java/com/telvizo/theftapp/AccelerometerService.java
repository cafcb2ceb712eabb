/*
 * Runs a sticky background service that samples the accelerometer and, while the ALARM_ACTIVATED
 * preference is "true", opens StopAlarmActivity when motion exceeds a threshold derived from the
 * stored sensitivity value. onCreate registers the sensor listener, a call-state receiver and a
 * screen-off receiver, and builds a partial wake lock that onStartCommand then acquires so
 * sampling can continue with the screen off. On screen off, the listener is dropped and registered
 * again after a short delay. When motion triggers, onSensorChanged unregisters itself and sets the
 * flag to "false", so no second trigger happens until the alarm is armed again.
 */
package com.telvizo.theftapp;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

public class AccelerometerService extends Service implements SensorEventListener{
	/**
	 * Static and set in onCreate; the screen-off runnable and the register/unregister helpers all
	 * go through this one manager.
	 */
	private static SensorManager mySensorManager;
	private Sensor accelerometer;
	/**
	 * Time and axis values of the last accepted sample; because lastUpdate starts at 0, the first
	 * interval is huge, so the first computed speed is close to zero.
	 */
	private long lastUpdate = 0;
	private float last_x, last_y, last_z;
	CallStateReceiver callStateReceiver;
	Context context;
	AccelerometerManager accelerometerManager;

    /**
     * onCreate runs before the first onStartCommand, so mWakeLock is already built here;
     * START_STICKY asks the system to recreate the service if it is killed.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
    	super.onStartCommand(intent, flags, startId);
    	mWakeLock.acquire();
        return START_STICKY;
    }
 
    public void onCreate() {
    	mySensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
    	accelerometer = mySensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    	callStateReceiver = new CallStateReceiver();
    	// Registered at SENSOR_DELAY_UI here, while the screen-off path registers again at
    	// SENSOR_DELAY_NORMAL.
    	mySensorManager.registerListener(this, accelerometer , SensorManager.SENSOR_DELAY_UI);
    	context = this.getApplicationContext();
    	accelerometerManager = new AccelerometerManager(context);
    	// The separate AccelerometerManager is started only on supported devices, and onDestroy
    	// stops it only if it is still listening.
    	if (accelerometerManager.isSupported()){
    		accelerometerManager.startListening();
    	}
    	final IntentFilter phoneStateFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    	this.registerReceiver(callStateReceiver, phoneStateFilter);

    	PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
    	// Built here but acquired only in onStartCommand.
    	mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
    	// Each start request acquires it, and onDestroy releases it once.
    	mWakeLock.setReferenceCounted(false);
    	registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    	super.onCreate();

    }
    
    public static final int SCREEN_OFF_RECEIVER_DELAY = 500;
    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("","onReceive("+intent+")");
            // Only screen-off broadcasts are acted on; any other action returns at once.
            if (!intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                return;
            }
            Runnable runnable = new Runnable() {
                public void run() {
                    Log.i("", "Runnable executing.");
                    // Drops every sensor registration of this listener, then registers the
                    // accelerometer again, which also resumes sampling after a trigger had
                    // unregistered it.
                    unregisterListener();
                    registerListener();
                }
            };

            // The Handler is bound to the thread running onReceive, and the runnable runs
            // SCREEN_OFF_RECEIVER_DELAY (500) ms later.
            new Handler().postDelayed(runnable, SCREEN_OFF_RECEIVER_DELAY);
        }
    };
    private PowerManager.WakeLock mWakeLock = null;

    private void registerListener() {
        mySensorManager.registerListener(this, mySensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void unregisterListener() {
        mySensorManager.unregisterListener(this);
    }
    
    
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	    
	/**
	 * Undoes what onCreate registered and releases the wake lock taken in onStartCommand.
	 */
	public void onDestroy() {
		mySensorManager.unregisterListener(this, accelerometer);
		if (accelerometerManager.isListening()) {
  	        accelerometerManager.stopListening();
  	    }
		mWakeLock.release();
		unregisterReceiver(mReceiver);
		unregisterReceiver(callStateReceiver);
		super.onDestroy();
	}
	
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}

		@Override
		public void onSensorChanged(SensorEvent event) {
			Sensor mySensor = event.sensor;
			if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			    float x = event.values[0];
			    float y = event.values[1];
			    float z = event.values[2];

			    long curTime = System.currentTimeMillis();

			    // Samples arriving 100 ms or less after the last accepted one are ignored, and
			    // last_x/y/z are updated only for accepted samples.
			    if ((curTime - lastUpdate) > 100) {
			        long diffTime = (curTime - lastUpdate);
			        lastUpdate = curTime;
			        // Change in the sum of the three axes per millisecond, scaled by 10000: a sum
			        // change of 3 over 200 ms gives 3 / 200 * 10000 = 150.
			        float speed = Math.abs(x+y+z - last_x - last_y - last_z) / diffTime * 10000;
			        int multiplication;
			        // Lower sensitivity values get a larger multiplier: below 20 gives 90, 20 to
			        // 49 gives 70, 50 and above gives 50. An unset preference is an empty string,
			        // for which Integer.valueOf throws NumberFormatException.
			        if(Integer.valueOf(ApplicationClass.getInstance().getPreference(Constants.SEEK_BAR_VALUE))<20){
			        	multiplication=90;
			        }else if(Integer.valueOf(ApplicationClass.getInstance().getPreference(Constants.SEEK_BAR_VALUE))<50){
			        	multiplication=70;
			        }else{
			        	multiplication=50;
			        }
			        int seekBarValue = Integer.valueOf(ApplicationClass.getInstance().getPreference(Constants.SEEK_BAR_VALUE));			        
			        // The multiplier was chosen from the unclamped value, so 2 gives a threshold
			        // of 5 * 90 = 450, and 30 gives 30 * 70 = 2100.
			        if(seekBarValue<5){
			        	seekBarValue=5;
			        }
			        // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
			        if (speed > seekBarValue * multiplication && ApplicationClass.getInstance().getPreference(Constants.ALARM_ACTIVATED).equalsIgnoreCase("true")) {
			        	Intent dialogIntent = new Intent(getBaseContext(), StopAlarmActivity.class);
						dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getApplication().startActivity(dialogIntent);
						// Stops sampling and clears the flag, so a later shake cannot reopen the
						// activity until the countdown sets the flag to "true" again.
						mySensorManager.unregisterListener(this,accelerometer);
						ApplicationClass.getInstance().setPreference(Constants.ALARM_ACTIVATED,"false");
		        	}
		        last_x = x;
		        last_y = y;
		        last_z = z;
				}
			}

		}
}

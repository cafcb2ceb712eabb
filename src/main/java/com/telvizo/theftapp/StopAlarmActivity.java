/*
 * Full-screen alarm screen. onCreate builds a location text, stops AccelerometerService, locks the
 * device if a PIN is saved and admin rights are active, and loops the chosen tone. Depending on
 * preference flags it also starts a flashlight blink thread, an email thread and an SMS thread.
 * The email thread reads the location field, so that field is set first. A call-state listener
 * pauses the tone while a call rings and restarts it when the line is idle. The stop button ends
 * the blinking and the tone and then finishes; onDestroy stops the player and frees the camera.
 */
package com.telvizo.theftapp;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StopAlarmActivity extends Activity {

	RelativeLayout stopAlarmButton;
	MediaPlayer mPlayer;
	private DevicePolicyManager mDevicePolicyManager;
	private ComponentName mComponentName;
	Thread smsThread;
	Thread mailThread;
	String location;
	Camera mCamera;
	Camera.Parameters mParameters;
	Thread flashLightThread;
	/**
	 * Milliseconds between flashlight toggles. 100 gives a 200 ms on/off cycle, which is 5 blinks
	 * per second.
	 */
	int delay=100;
	/**
	 * The last torch state set by turnOn or turnOff. It starts true, so the first toggle calls
	 * turnOff, and the torch first lights on the second tick, about 100 ms in.
	 */
	boolean on=true;
	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature (Window.FEATURE_NO_TITLE);
			// Make it full screen
			this.getWindow().setFlags(
	                WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.stop_alarm_layout);
			
			GPSTracker gps=new GPSTracker(this);
			// Coordinates are read only when GPS notification is "true". Example: 48.2 and 16.37
			// give "Lat: 48.2, Lon: 16.37", a blank line, and then a map query built from
			// "48.2,16.37".
			if ("true".equals(ApplicationClass.getInstance().getPreference(Constants.GPS_NOTIFICATION_STATUS))){
	        
	        // \n is for new line
			double latitude = gps.getLatitude();
			double longitude = gps.getLongitude();
	        location = "Lat: "+ latitude + ", Lon: "+ longitude + "\n\n"+ "See on the map: http://maps.google.com/maps?q=" + latitude +"," + longitude;
	        
			
			}
			else{
				location="On your device The GPS was disabled!";
				
			}
			
			Intent accel = new Intent(StopAlarmActivity.this, AccelerometerService.class);
		     // The accelerometer service is stopped here and again when the stop button is
		     // pressed.
		     stopService(accel);
			
			mDevicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

			mComponentName = new ComponentName(this, DeviceAdminReceiverClass.class);
			
			// lock the screen if a PIN was set and the app is device administrator
			if(ApplicationClass.getInstance().getPreference(Constants.PASSWORD).length()>0){
			// lockNow throws SecurityException unless this component is an active admin, so it is
			// called only after isAdminActive returns true.
			boolean isAdmin = mDevicePolicyManager.isAdminActive(mComponentName);
	       
			if (isAdmin) {
			mDevicePolicyManager.lockNow();
			}
			}
					
					// "0", "1" and "2" pick the bundled tones tone1 to tone3. Any other value is
					// treated as a URI string and passed to play().
					if(ApplicationClass.getInstance().getPreference(Constants.ALARM_TONE).equalsIgnoreCase("0")){
						
						 mPlayer = MediaPlayer.create( StopAlarmActivity.this , R.raw.tone1 );
	            		 
					}
					else if(ApplicationClass.getInstance().getPreference(Constants.ALARM_TONE).equalsIgnoreCase("1")){
						
						mPlayer = MediaPlayer.create( StopAlarmActivity.this , R.raw.tone2 );
						 
					}
					else if(ApplicationClass.getInstance().getPreference(Constants.ALARM_TONE).equalsIgnoreCase("2")){
						
						 mPlayer = MediaPlayer.create( StopAlarmActivity.this , R.raw.tone3 );
						
					}
					else{
					play(ApplicationClass.getInstance().getPreference(Constants.ALARM_TONE));
					}
	    			 // MediaPlayer.create returns a prepared player, or null if it fails, so for
	    			 // the bundled tones this is where playback starts.
	    			 if (mPlayer !=null) {
	    		            mPlayer.setLooping(true);
	    		            mPlayer.start();
	    			 }
	    			 
	    			 // Each feature runs only when its preference equals "true", ignoring case.
	    			 if (ApplicationClass.getInstance().getPreference(Constants.FLASHLIGHT_STATUS).equalsIgnoreCase("true")){
	    				 startFlashLight();
	    			 }
	    			 
	    			 if (ApplicationClass.getInstance().getPreference(Constants.EMAIL_NOTIFICATION_STATUS).equalsIgnoreCase("true")){
	    				 sendNewEmail();
				}
	    			 
	    			 if (ApplicationClass.getInstance().getPreference(Constants.ALTERNATIVE_PHONE_NOTF).equalsIgnoreCase("true")){
	    				 sendNewSMS();
	    			 }
			
			
			stopAlarmButton = (RelativeLayout) findViewById(R.id.stopAlarmButtonId);
			stopAlarmButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
				    Intent accel = new Intent(StopAlarmActivity.this, AccelerometerService.class);
				    stopService(accel);
				    
				    	// Interrupting makes sleep in the blink loop throw InterruptedException.
				    	// The thread's catch then releases the camera.
				    	if(flashLightThread!=null) //if thread is not alive get error 
				        {
				        	if(flashLightThread.isAlive()){
				        flashLightThread.interrupt();
				        	}
				        }
				        	if (mPlayer != null) 
				        		mPlayer.stop();
                         

				    // finish() leads to onDestroy, which stops the player again and releases the
				    // camera if it is still held.
				    finish();
				}
				
			});
			
			TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			if(mgr != null) {    
			  // Only call-state changes are requested, and they are delivered to the
			  // phoneStateListener field.
			  mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
			
		}
		// get the users ringer mode. if silent, than don't play anything
		private void play(String url) {
			  // Plays on the ring stream, and only when the ring volume is not 0. Any failure,
			  // such as an unreadable source, is caught and printed.
			  Uri nUri = Uri.parse(url);
			  if( nUri != null){
			   try {
			      mPlayer = new MediaPlayer();
			      mPlayer.setDataSource(this,nUri);
			      AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
			      if (audioManager.getStreamVolume(AudioManager.STREAM_RING)!=0) {
			         mPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			         mPlayer.setLooping(true);
			         mPlayer.prepare();
			         mPlayer.start();
			      }
			   } catch (Exception e) {
			      e.printStackTrace();
			   }
			  }
			 }
		
		private void sendNewEmail() {
			// The mail is sent on its own thread because network I/O on the main thread throws
			// NetworkOnMainThreadException. The body adds the time, brand and model, serial number
			// and the location text from onCreate.
			mailThread = new Thread() {
                public void run() {
                	String GmailUserName = "alert-sender@mail.example";
            		String GmailPassword = "YOUR_MAIL_PASSWORD";
            		String MailFrom = "office@sender.example";
            		String MailTo = ApplicationClass.getInstance().getPreference(Constants.EMAIL);
            		String MailTitle = "YOUR PHONE ALARM IS ACTIVATED";	
            		//Get Date
		               	 SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		   			 Date date = new Date();
		   			String today=fmt.format(date);
		   					 
            		//Get Date Finished
	               	String MailBody = "Your anti theft alart on your phone was activated!\n\n";
	               	
	               		MailBody += "Additional information:\n";
	               		MailBody += "Time: "+ today +"\n";
	               		MailBody += "Device model: "+ Build.BRAND + " " + Build.MODEL+"\n";
	               		MailBody += "Device Serial Number: "+ Build.SERIAL +"\n";
	               		MailBody += "Last location: "+ location +"\n";
	               	String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
	     
	            	boolean pat = MailTo.matches(emailPattern);
	            	if (!pat)
	            	{
	            	MailTo = "";
	            	}
            		try {
            				if (MailTo.length() > 0){
               				GMailSender sender = new GMailSender(GmailUserName, GmailPassword);
            				
            				sender.sendMail(MailTitle,
            						MailBody,
            						MailFrom,
            						MailTo);
            				}
            		} catch (Exception e) {
                      // Any send failure is only logged, and the alarm continues.
                      Log.e("SendMail", e.getMessage(), e);
                }
                }
            };
            mailThread.start();
		     
			
		}
		
		private void sendNewSMS() {
			// The SMS runs on its own thread and uses the same date format as the email.
			smsThread = new Thread() {
                public void run() {
            
                	
                	//GET DATE
                	 SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        			 Date date = new Date();
        			String today=fmt.format(date);
                    
              //PHONE NUMBER
        			String AlternativePhoneNumber = ApplicationClass.getInstance().getPreference(Constants.ALTERNATIVE_PHONE_NUMBER);
        			// WRITE YOUR MESSAGE HERE
        			String msgContent = "Your anti theft alarm on your "+ Build.BRAND + " " + Build.MODEL + " device was activated in " + today;
                		
                    System.out.println("PHONE NUMBER IS: "+ AlternativePhoneNumber );
	    			
                    	// The stored number is checked again with Patterns.PHONE. A failing number
                    	// is blanked, and the length check below then skips sending.
                    	if (!Patterns.PHONE.matcher(AlternativePhoneNumber).matches()){
                    		
                    		AlternativePhoneNumber = "";
                    		 
                    	}
	                   try{
	            		   
	            		  if (AlternativePhoneNumber.length() > 0){
	            		   SmsManager sms = SmsManager.getDefault();
	                	   // The null intents mean no sent or delivery callbacks, and the text
	                	   // goes out as a single message.
	                	   sms.sendTextMessage(AlternativePhoneNumber, null, msgContent, null, null);
	            		  }
	                }catch(Exception e){
                			
                		Log.e("SendSMS", e.getMessage(), e);
                	}
                }
                }; smsThread.start();
			
		}
		
		
	/**
	 * Built as a field initializer, so it already exists when onCreate registers it.
	 */
	PhoneStateListener phoneStateListener = new PhoneStateListener() {
		    public void onCallStateChanged(int state, String incomingNumber) {
		        if(state==TelephonyManager.CALL_STATE_RINGING){
        				if(mPlayer!=null)
        				{
        					// pause keeps the play position, so the start() call in the idle
        					// branch resumes from there.
        					mPlayer.pause();
        				}

		            //Incoming call: Pause music
		        } else if(state==TelephonyManager.CALL_STATE_IDLE){
        				if(mPlayer!=null)
        				{
        					mPlayer.setLooping(true);
        		            mPlayer.start();
        				}

		            //Not in call: Play music
		        }
		        super.onCallStateChanged(state, incomingNumber);
		    }
		};
		
		
		private  void startFlashLight() {
			// Opens the camera and starts the preview once, then toggles every delay milliseconds
			// until any exception, including an interrupt, leaves the loop. The catch stops the
			// preview, releases the camera and sets mCamera to null.
			flashLightThread = new Thread(){
		         public void run(){
		            try
		            {
		               // mCamera is shared between this thread and onDestroy on the main thread;
		               // either one may release it.
		               if(mCamera == null)
		            {
		               mCamera = Camera.open();                
		               try {
		                  mCamera.setPreviewDisplay(null);
		               } catch (IOException e) {
		                  e.printStackTrace();
		               }
		               mCamera.startPreview();                     
		            }   
		            // blink until the thread is interrupted
		            while (true) {            
		               toggleFlashLight();
		            sleep(delay);             
		            }             
		            }
		            catch(Exception e)
		            {
		               e.printStackTrace();
		               if(mCamera != null)
			            {
			               mCamera.stopPreview();
			               mCamera.release();
			               mCamera = null;
			            }   
		            }             
		         }};
		         flashLightThread.start();
		}
		public void turnOn(){
		      // The on flag becomes true only when a camera is held, so without a camera the state
		      // stays false.
		      if(mCamera != null)
		      {
		         mParameters = mCamera.getParameters();
		         mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		         mCamera.setParameters(mParameters);
		         on = true;
		      }
		   }
		   public void turnOff(){
		      if(mCamera!= null)
		      {
		         mParameters = mCamera.getParameters();
		         // The flash is switched off only if it is currently in torch mode, but on is
		         // cleared either way.
		         if(mParameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH))
		         {
		            mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		            mCamera.setParameters(mParameters);   
		         }            
		      }
		      on = false;
		   }
		   public void  toggleFlashLight(){      
		      // Alternates between turnOn and turnOff based on the on flag, giving one half-cycle
		      // per call.
		      if(on == false)   
		         {
		         turnOn();
		         }
		      else
		         turnOff();
		   }
		
		   @Override
		   public void onDestroy() {
		      super.onDestroy();
		  mPlayer.stop();
		  try{

		      // Releases the camera if the blink thread has not already done so. Any failure is
		      // caught and printed.
		      if(mCamera != null)
		      {
		         mCamera.stopPreview();
		         mCamera.release();
		         mCamera = null;
		      }  
		  }
		  catch(Exception e){
		    e.printStackTrace();
		  }
		   }


	}

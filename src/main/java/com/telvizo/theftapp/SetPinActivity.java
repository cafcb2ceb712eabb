/*
 * Lets the user type a PIN and installs it as the device lock password through
 * DevicePolicyManager, then saves it in the app preferences. The button handler sets numeric
 * quality and a minimum length of 4 before calling resetPassword, so the new PIN is checked
 * against those rules. If the app is not yet an active device administrator, the policy calls
 * throw SecurityException, and a dialog opens the system activation screen instead. The saved
 * PASSWORD preference is what StopAlarmActivity checks when it decides whether to lock the screen.
 */
package com.telvizo.theftapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class SetPinActivity extends Activity {

Button setPinButton;
EditText pinEditText;
DevicePolicyManager mDPM;
ActionBar actionBar;
ComponentName mAdminName;
TextView bottomBarText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_pin_layout);
		setPinButton = (Button) findViewById(R.id.setPinButton);
		pinEditText = (EditText) findViewById(R.id.pinEditTextId);
		mDPM = (DevicePolicyManager) getSystemService (
                Context.DEVICE_POLICY_SERVICE);
		
		actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		   // Names the same receiver as the policy calls below, so activating this component is
		   // what grants those calls their rights.
		   mAdminName = new ComponentName(this, DeviceAdminReceiverClass.class);
		bottomBarText = (TextView) findViewById(R.id.whiz);
		bottomBarText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 Uri uri = Uri.parse(getResources().getString(R.string.list_screen_whiz_url));
				 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				 startActivity(intent);
			}
		});
		setPinButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
			
				try{

					// Empty input skips every policy call and only asks for a PIN. Non-empty input
					// is not checked here for digits or length; resetPassword decides that.
					if (pinEditText.getText().toString().length() > 0){
						ComponentName demoDeviceAdmin = new ComponentName (SetPinActivity.this, DeviceAdminReceiverClass.class);
					    // Quality and length must be set before resetPassword so the new password
					    // is judged against them; for example, "123" is shorter than 4, so the
					    // call returns false and the error toast is shown.
					    mDPM.setPasswordQuality(demoDeviceAdmin,DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
						mDPM.setPasswordMinimumLength(demoDeviceAdmin, 4);
						// RESET_PASSWORD_REQUIRE_ENTRY stops other admins from resetting the
						// password until the user has entered it once.
						boolean result=mDPM.resetPassword(pinEditText.getText().toString(),DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
						if (result){
							Toast.makeText(SetPinActivity.this, getResources()
							.getString(R.string.pin_added_successfully),
							Toast.LENGTH_LONG).show();
							// Stored only after a successful reset. An empty stored value means no
							// PIN, and StopAlarmActivity then skips locking.
							ApplicationClass.getInstance().setPreference(Constants.PASSWORD, pinEditText.getText().toString());
							finish();
						}
						else
							 Toast.makeText(SetPinActivity.this, getResources()
										.getString(R.string.error_while_adding_the_pin),
										Toast.LENGTH_LONG).show();
					
					}
					else{
						
						 Toast.makeText(SetPinActivity.this, getResources()
								.getString(R.string.please_enter_the_pin_to_proceed),
								Toast.LENGTH_LONG).show();
					
						
						
					}
			
				}
				catch(SecurityException e){
					// not yet a device administrator
					e.printStackTrace();
					// The typed PIN is not kept, so after activation the user must press the
					// button again.
					showDialogForActivation();
					
					
				}
			}

			
		});
	}

	 /**
	  * Builds a dialog that cannot be cancelled and has only a positive button, so the user can
	  * only go on to the system screen that asks for admin activation, using request code
	  * REQ_ACTIVATE_DEVICE_ADMIN.
	  */
	 public void showDialogForActivation(){
		  new AlertDialog.Builder(this)
		    .setTitle(getResources().getString(R.string.registering_as_administrator))
		    .setMessage(getResources().getString(R.string.please_press_ok_to_proceed))
		    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

		        public void onClick(DialogInterface dialog, int which) { 
		    		Intent activateDeviceAdminIntent = new Intent(
		    				DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		    		activateDeviceAdminIntent.putExtra(
		    				DevicePolicyManager.EXTRA_DEVICE_ADMIN, mAdminName);
		    		startActivityForResult(activateDeviceAdminIntent, Constants.REQ_ACTIVATE_DEVICE_ADMIN);
		        }
		     })
		    .setCancelable(false)
		     .show();
	
	}
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.main, menu);
			return true;
		}

	
	
		//action bar items
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Handle item selection
			switch (item.getItemId()) {			
				case R.id.info:
					// info action bar button
					Intent i = new Intent(this, InfoActivity.class);
					startActivity(i);
					break;
					
				// The up arrow enabled in onCreate simply closes this screen.
				case android.R.id.home:
					finish();	
					break;
			}
			// Super still runs after either case, including after finish().
			return super.onOptionsItemSelected(item);
		}
	
}

/*
 * Lets the user change the PIN: the old PIN typed must match the saved PASSWORD preference, then
 * the device lock password is reset through DevicePolicyManager, and the new PIN is saved only if
 * that reset succeeds. Policy calls throw SecurityException when the app is not an active device
 * admin, and that leads to a dialog that opens the system screen for adding it. The bottom bar
 * opens a web page and the action-bar home button closes the screen.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class ChangePinActivity  extends Activity{
	
	Button changePasswordButton;
	ComponentName mAdminName;
	DevicePolicyManager mDPM;
	EditText newPassword;
	EditText oldPinEdit;
	TextView bottomBarText;
	ActionBar actionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pin_layout);
		mAdminName = new ComponentName(this,DeviceAdminReceiverClass.class);
		
		actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		mDPM=(DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
		newPassword = (EditText)findViewById(R.id.newPinEditTextId);
		oldPinEdit = (EditText)findViewById(R.id.oldPinEditTextId);
		bottomBarText = (TextView)findViewById(R.id.whiz);
        
        bottomBarText.setOnClickListener(new View.OnClickListener() {
	        public void onClick(android.view.View v) {
	        	Uri uri = Uri.parse(getResources().getString(R.string.list_screen_whiz_url));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        	startActivity(intent);
	        };
        });
		changePasswordButton = (Button)findViewById(R.id.changePinButton);
		changePasswordButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					try{
							// Case-insensitive match against the saved value; when nothing has
							// been saved, only an empty old-PIN field matches.
							if(ApplicationClass.getInstance().getPreference(Constants.PASSWORD).equalsIgnoreCase(oldPinEdit.getText().toString())){
								// Only emptiness is checked here; the numeric and length rules
								// come from the device policy set just below.
								if(newPassword.getText().toString().length()>0){
									ComponentName demoDeviceAdmin = new ComponentName(ChangePinActivity.this,DeviceAdminReceiverClass.class);
									// With a numeric policy of at least 4 characters,
									// resetPassword returns false for an entry such as "12", which
									// leads to the error toast.
									mDPM.setPasswordQuality(demoDeviceAdmin, DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
									mDPM.setPasswordMinimumLength(demoDeviceAdmin, 4);
									// RESET_PASSWORD_REQUIRE_ENTRY stops other admins from
									// changing the password again until the user has entered it.
									boolean result = mDPM.resetPassword(newPassword.getText().toString(), DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
									if(result){
										// The stored preference changes only after the device
										// password has changed, so both hold the same PIN.
										ApplicationClass.getInstance().setPreference(Constants.PASSWORD, newPassword.getText().toString());
										Toast.makeText(ChangePinActivity.this, getResources().getString(R.string.pin_changed_successfully), Toast.LENGTH_LONG).show();
										finish();
									}else{
										Toast.makeText(ChangePinActivity.this, getResources().getString(R.string.error_while_changing_pin), Toast.LENGTH_LONG).show();
									}
								}else{
									Toast.makeText(ChangePinActivity.this, getResources().getString(R.string.new_pin_must_not_be_empty), Toast.LENGTH_LONG).show();
								}
							}else{
								Toast.makeText(ChangePinActivity.this, getResources().getString(R.string.old_pin_and_existing_pin_not_same), Toast.LENGTH_LONG).show();
							}
				
					}catch(SecurityException se){
						se.printStackTrace();
						showDialogForActivation();
					}
				
			}
		});
	}
	
	/**
	 * The dialog cannot be cancelled, so it can only be closed with the yes button, which asks the
	 * system to add DeviceAdminReceiverClass as admin using request code
	 * REQ_ACTIVATE_DEVICE_ADMIN.
	 */
	public void showDialogForActivation(){
		new AlertDialog.Builder(ChangePinActivity.this)
		  .setTitle(getResources().getString(R.string.registering_as_administrator))
		  .setMessage(getResources().getString(R.string.please_press_ok_to_proceed))
		  .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) { 
		    	  Intent activateDeviceAdminIntent = new Intent(android.app.admin.DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		    	  activateDeviceAdminIntent.putExtra(android.app.admin.DevicePolicyManager.EXTRA_DEVICE_ADMIN, mAdminName);
		    	  startActivityForResult(activateDeviceAdminIntent, Constants.REQ_ACTIVATE_DEVICE_ADMIN);
		      }
		   })
		  .setCancelable(false)
		  .show();
		
	}
		

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		 case android.R.id.home:
		     // app icon in action bar clicked; close this screen
		     finish();
		     break;

		 default:
		    // If we got here, the user's action was not recognized.
		    // Invoke the superclass to handle it.
		    break;

		}
		// Home finishes the screen and still falls through to the superclass, whose result is
		// returned for every item.
		return super.onOptionsItemSelected(menuItem);
	}

}

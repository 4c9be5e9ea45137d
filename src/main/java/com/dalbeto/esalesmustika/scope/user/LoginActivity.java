/*
 * Signs a user in by sending the email, the md5 of the password and the device ID through
 * fetchData as request 1. On success it stores a UserProfile built from the reply through
 * UserSession and returns RESULT_OK. init requests phone-state and storage permissions; if
 * UserSession already holds a user, it fills in the fields and logs in at once. A reply saying the
 * account is not activated opens ActivationUserActivity for result 1, and its returned credentials
 * trigger another login. Registration runs for result 2. login reads the device ID, so it needs
 * phone-state permission and requests it instead of sending when it is missing.
 */
package com.dalbeto.esalesmustika.scope.user;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.ApiClient;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Package-private views, bound by resource id in init.
	 */
	Button signinButton;
	EditText emailInput;
	EditText passwordInput;
	TextView signupText;
	TextView forgetPasswordText;
	LinearLayout errorLayout;
	/**
	 * Fetched in init and read for the device ID both in login and in the reply handler.
	 */
	private TelephonyManager telephonyManager;
	
	/**
	 * The request code depends on which permissions are missing: 3 when phone state and storage
	 * are both denied, 1 when only phone state is denied, 2 when only storage is denied. Nothing
	 * is requested when both are granted. Each branch requests the same permissions whether or not
	 * a rationale would be shown.
	 */
	private void requestPermissions() {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED 
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)
            		&& ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            	ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
            } else {
                // No explanation needed, we can request the permission.
            	ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
            }
        } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
    		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
            	ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            } else {
                // No explanation needed, we can request the permission.
            	ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            }
    	} else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
    		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            	ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            } else {
                // No explanation needed, we can request the permission.
            	ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
    	}
	}
	
	@Override
	protected void onFetchResult(int requestCode, ApiResult apiResult, String errorMessage) {
		try{
			switch (requestCode) {
				case 1:
				{
					// A failed transport reply shows errorMessage in a toast. A successful one is
					// split on its Value field into three outcomes: signed in, not activated, or
					// any other message.
					if (apiResult.getCode() == 0 && apiResult.getMessage().equals("200 OK")) {
						JSONObject json = new JSONObject(apiResult.getData());
						if (json.getString("Value").equals("1")) {
							Toast.makeText(getApplicationContext(), "Login OK.", Toast.LENGTH_LONG).show();
	                    	json.getString("Email");
	                    	json.getString("Name");
	                    	// The raw field text, untrimmed, is stored as the password. This is
	                    	// the same text login hashes when it logs in again automatically.
	                    	String password = passwordInput.getText().toString();
	                    	
	                    	UserProfile userProfile = new UserProfile();
	                    	userProfile.setMessage(json.getString("Message"));
	                    	userProfile.setMessage(json.getString("Message"));
	                    	userProfile.setValue(json.getString("Value"));
	                    	userProfile.setUserId(json.getString("UserID"));
	                    	userProfile.setName(json.getString("Name"));
	                    	userProfile.setEmail(json.getString("Email"));
	                    	userProfile.setTipeSales(json.getLong("TipeSales"));
	                    	userProfile.setSecRole(json.getString("SecRole"));
	                    	userProfile.setNamaRole(json.getString("NamaRole"));
	                    	userProfile.setLevel(json.getLong("Level"));
	                    	userProfile.setLinkFoto(json.getString("LinkFoto"));
	                    	userProfile.setPointPenjualan(json.getLong("PointPenjualan"));
	                    	userProfile.setPointClub(json.getLong("PointClub"));
	                    	// The login status is set to 1 here, not taken from the reply.
	                    	userProfile.setLoginStatus(1);
	                    	userProfile.setStatusMember(json.getString("StatusMember"));
	                    	userProfile.setTipeUser(json.getString("TipeUser"));
	                    	userProfile.setPassword(password);
	                    	// The device ID is read again here. login only sends the request when
	                    	// phone-state permission is granted.
	                    	userProfile.setImei(String.valueOf(telephonyManager.getDeviceId()));
		                    userProfile.setDept(json.getString("Dept"));
	                    	
	                    	Log.d("Login", "LOGIN RESULT >>> USER = " + userProfile.toValues().toString());
	                    	
	                    	// A saveUser result of 0 or more counts as saved, and only then does
	                    	// the screen return RESULT_OK and close. Otherwise it stays open with
	                    	// just a log entry.
	                    	if (UserSession.getInstance().saveUser(userProfile.toValues(), true) >= 0) { //User Saved
	                    		Log.e("Login", "LOGIN RESULT >>> OK = " + userProfile.toValues().toString());
	                    		
	                    		setResult(Activity.RESULT_OK);
	                    		finish();
	                    	} else {
	                    		Log.e("Login", "LOGIN RESULT >>> ERROR = " + userProfile.toValues().toString());
	                    	}
						} else if (json.getString("Value").equals("User belum diaktivasi.")) {
							// Passes the trimmed credentials so ActivationUserActivity can hand
							// them back for an automatic login in onActivityResult.
							Intent intent = new Intent(this, ActivationUserActivity.class);
                			intent.putExtra("Email", emailInput.getText().toString().trim());
                			intent.putExtra("Password", passwordInput.getText().toString().trim());
			                startActivityForResult(intent, 1);
			                errorLayout.setVisibility(View.VISIBLE);
						} else {
							Toast.makeText(getApplicationContext(), "" + json.getString("Value"), Toast.LENGTH_LONG).show();
							errorLayout.setVisibility(View.VISIBLE);
						}
					} else {
						Toast.makeText(getApplicationContext(), "Something Wrong!! ["+errorMessage+"]", Toast.LENGTH_LONG).show();
					}
				}
			    break;
			}
		}catch (Exception | Error e){
			Log.e(getLogTag(), Log.getStackTraceString(e));
		}
	}
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getLayoutId());
		
		requestPermissions();
		// Fetched whatever the permission outcome; the device ID is read from it later.
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
		try{
			errorLayout = findViewById(R.id._1_lily_01);
			emailInput = findViewById(R.id.txt_et_1_email);
			passwordInput = findViewById(R.id.txt_et_2_password);
			forgetPasswordText = findViewById(R.id.txt_lb_3_forget_pass);
			forgetPasswordText.setOnClickListener(this);
			signupText = findViewById(R.id.txt_lb_5_signup);
			signupText.setOnClickListener(this);
			signinButton = findViewById(R.id.btn_1_signin);
			signinButton.setOnClickListener(this);
			
			// A stored user fills in both fields and runs login at once. login sends the request
			// only if phone-state permission is already granted.
			UserProfile user = UserSession.getInstance().getCurrentUser();
			Log.e(getLogTag(), "--SIngkong + --> " + (user == null));
			
			if (user != null) {
				emailInput.setText(user.getEmail());
				passwordInput.setText(user.getPassword());
				
				login();
				
				errorLayout.setVisibility(View.GONE);
			}
		}catch (Exception | Error e){
			Log.e(getLogTag(), Log.getStackTraceString(e));
		}
	}
	
	@Override
	protected String getLogTag() {
		return "Login";
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.lp_login;
	}
	
	public int login() {
		try{
			// Without phone-state permission, no request is sent and 0 is returned. Otherwise 1 is
			// returned, even if building the request threw.
			if (ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
		        requestPermissions();
		        return 0;
		    }
			
			String email = emailInput.getText().toString();
	        String password = passwordInput.getText().toString();
	        String imei = String.valueOf(telephonyManager.getDeviceId());
	        
	        Bundle data = new Bundle();
	        data.putString("IMEI", imei);
	        data.putString("Email", email);
	        data.putString("Password", md5(password));
	        // FirebaseID is always sent empty.
	        data.putString("FirebaseID", "");
            fetchData(1, ApiClient.getInstance().login(data), true);
		}catch (Exception | Error e){
			Log.e(getLogTag(), Log.getStackTraceString(e));
		}
		return 1;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 comes back from ActivationUserActivity and request 2 from RegisterActivity.
		// Case 1 has no break, so an OK activation result first logs in and then runs the case 2
		// code, which sets the email again and shows its toast. An exception in case 1 returns
		// before that.
		switch (requestCode) {
	        case 1:
	        {
	        	try{
	        		if (resultCode == Activity.RESULT_OK) {
	        			emailInput.setText(data.getStringExtra("Email"));
	        			passwordInput.setText(data.getStringExtra("Password"));
	        			login();
	        		}
	        	}catch (Exception | Error e){
	    			Log.e("Login", Log.getStackTraceString(e));
	    			return;
	    		}
	        }
	        // continues into the request 2 handling
	        case 2:
	        {
	        	try{
	        		if (resultCode == Activity.RESULT_OK) {
	        			emailInput.setText(data.getStringExtra("Email"));
	        			Toast.makeText(this, "Silahkan Masukan Password Anda.", Toast.LENGTH_SHORT).show();
	        		}
	        	}catch (Exception | Error e){
	    			Log.e("Login", Log.getStackTraceString(e));
	    		}
	        }
	        break;
	    }
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	@Override
	public void onClick(View v) {
        // Login runs directly on click, with no button disabling and no empty-field check.
        if (v.equals(signinButton)) {
        	login();
        } else if (v.equals(signupText)) {
        	startActivityForResult(new Intent(this, RegisterActivity.class), 2);
        } else if (v.equals(forgetPasswordText)) {
        	startActivity(new Intent(this, ForgetPasswordActivity.class));
        }
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    switch (requestCode) {
	        case 1: {
	            // If request is cancelled, the result arrays are empty.
            	if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
	            	Toast.makeText(this, "Permission to READ PHONE STATE needed, Please allow it!", Toast.LENGTH_LONG).show();
	            }
	        }
	        break;
	    }
	}
}

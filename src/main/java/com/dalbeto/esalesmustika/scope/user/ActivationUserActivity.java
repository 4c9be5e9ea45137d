/*
 * Lets a user enter an activation code for an email, then either activate the account or ask for
 * the code to be sent again. Clicks call activateAccount or resendActivationCode. Each sends the
 * trimmed email and code through fetchData as request 1 or 2, and onFetchResult handles the reply
 * in the case with the same number. When activation succeeds, the screen returns the Email and
 * Password extras it was started with as its result and closes, so the caller can log in with
 * them.
 */
package com.dalbeto.esalesmustika.scope.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.ApiClient;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;

import org.json.JSONObject;

public class ActivationUserActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView resendText;
	private EditText emailInput;
	private EditText codeInput;
	private Button activateButton;
	
	/**
	 * A reply is acted on only when its code is 0 and its message is exactly "200 OK"; any other
	 * reply is ignored without a message. For request 1 the data is parsed as JSON, and a Value of
	 * "1" means success; any other Value is shown to the user unchanged.
	 */
	@Override
	protected void onFetchResult(int requestCode, ApiResult apiResult, String errorMessage) {
		try{
			switch (requestCode) {
				case 1:
				{
					if (apiResult.getCode() == 0 && apiResult.getMessage().equals("200 OK")) {
						JSONObject json = new JSONObject(apiResult.getData());
						if (json.getString("Value").equals("1")) {
							// The returned credentials come from the starting intent's extras, not
							// from the text fields, so an email edited on this screen is not what
							// gets handed back.
							Bundle data = getIntent().getExtras();
							Intent intent = new Intent();
							intent.putExtra("Email", data.getString("Email"));
                			intent.putExtra("Password", data.getString("Password"));
			                setResult(Activity.RESULT_OK, intent);
			                finish();
						} else {
							Toast.makeText(this, json.getString("Value"), Toast.LENGTH_SHORT).show();
						}
					} 
				}
			    break;
	            // Request 2 only confirms the resend with a toast; a failed resend shows nothing.
	            case 2:
				{
				    if (apiResult.getCode() == 0 && apiResult.getMessage().equals("200 OK")) {
				        Toast.makeText(this, "Activation Code Sent.", Toast.LENGTH_SHORT).show();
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
		try{
			emailInput = findViewById(R.id._1_edtx_01);
			codeInput = findViewById(R.id._1_edtx_02);
			activateButton = findViewById(R.id._1_bttn_01);
			activateButton.setOnClickListener(this);
			resendText = findViewById(R.id._1_txvw_03);
			resendText.setOnClickListener(this);
			// Prefills the email from the Email extra; the user can still edit it before sending.
			emailInput.setText(getIntent().getStringExtra("Email"));
		}catch (Exception | Error e){
			Log.e(getLogTag(), Log.getStackTraceString(e));
		}
	}
	
	@Override
	protected String getLogTag() {
		return "ActivationUserActivity";
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.lp_activation_account;
	}
	
	/**
	 * Sends the code field as well, even when it is empty, and always returns 1 whatever the
	 * outcome.
	 */
	public int resendActivationCode() {
		try{
			Bundle data = new Bundle();
			data.putString("Email", emailInput.getText().toString().trim());
			data.putString("ActivationCode", codeInput.getText().toString().trim());
			fetchData(2, ApiClient.getInstance().resendActivation(data), true);
		}catch (Exception | Error e){
			Log.e(getLogTag(), Log.getStackTraceString(e));
		}
		return 1;
	}

	
	public int activateAccount() {
		try{
			Bundle data = new Bundle();
			data.putString("Email", emailInput.getText().toString().trim());
			data.putString("ActivationCode", codeInput.getText().toString().trim());
			fetchData(1, ApiClient.getInstance().activation(data), true);
		}catch (Exception | Error e){
			Log.e(getLogTag(), Log.getStackTraceString(e));
		}
		return 1;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		 finish();
	}
	
	@Override
	public void onClick(View v) {
		try{
			if (v.equals(activateButton)) {
				// The button is re-enabled at the end of this same call, whichever branch ran.
				activateButton.setEnabled(false);
				// Only an empty code blocks activation; the email is not checked here, and a
				// resend runs no checks at all.
				if (codeInput.getText().toString().trim().isEmpty()) {
					Toast.makeText(getApplicationContext(), "Activation Code is Empty", Toast.LENGTH_LONG).show();
				} else {
					activateAccount();
				}
				activateButton.setEnabled(true);
			} else if (v.equals(resendText)) {
				resendActivationCode();
			}
		}catch (Exception | Error e){
			Log.e(getLogTag(), Log.getStackTraceString(e));
		}
	}
}

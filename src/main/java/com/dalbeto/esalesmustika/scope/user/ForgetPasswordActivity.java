/*
 * Asks for an email and requests a password reset for it as request 1, then shows the server's
 * Value in a toast. The back text closes the screen. The register text opens RegisterActivity and
 * closes this screen in its place.
 */
package com.dalbeto.esalesmustika.scope.user;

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

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText emailInput;
	private Button submitButton;
	private TextView backText;
	private TextView registerText;
	
	@Override
	protected void onFetchResult(int requestCode, ApiResult apiResult, String errorMessage) {
		try{
			switch (requestCode) {
				case 1:
				{
					// Only a reply with code 0 and "200 OK" is handled. A Value of "1" shows a
					// fixed message, any other Value is shown as sent, and the button is
					// re-enabled in both cases.
					if (apiResult.getCode() == 0 && apiResult.getMessage().equals("200 OK")) {
						JSONObject json = new JSONObject(apiResult.getData());
						if (json.getString("Value").equals("1")) {
							Toast.makeText(ForgetPasswordActivity.this, "Password Reset", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(ForgetPasswordActivity.this, json.getString("Value"), Toast.LENGTH_LONG).show();
						}
						submitButton.setEnabled(true);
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
			backText = findViewById(R.id._1_txvw_01);
			registerText = findViewById(R.id._1_txvw_02);
			backText.setOnClickListener(this);
			registerText.setOnClickListener(this);
			emailInput = findViewById(R.id._1_edtx_01);
			submitButton = findViewById(R.id._1_bttn_01);
			submitButton.setOnClickListener(this);
		}catch (Exception | Error e){
			Log.e(getLogTag(), Log.getStackTraceString(e));
		}
	}
	
	@Override
	protected String getLogTag() {
		return ForgetPasswordActivity.class.getSimpleName();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.lp_forget_password;
	}
	
	public int requestPasswordReset() {
		try{
			Bundle data = new Bundle();
			data.putString("Email", emailInput.getText().toString().trim());
			// The request number 1 here matches the only case handled in onFetchResult.
			fetchData(1, ApiClient.getInstance().forgotPassword(data), true);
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
			if (v.equals(submitButton)) {
				// An empty or blank email sends nothing and shows no message. The button is
				// disabled only while this handler runs.
				submitButton.setEnabled(false);
				if (!emailInput.getText().toString().trim().isEmpty()) {
					requestPasswordReset();
				}
				submitButton.setEnabled(true);
			} else if (v.equals(backText)) {
				finish();
			} else if (v.equals(registerText)) {
				startActivity(new Intent(this, RegisterActivity.class));
				// Finishing after starting registration removes this screen from the back stack,
				// so pressing back in registration does not return here.
				finish();
			}
		}catch (Exception | Error e){
			Log.e(getLogTag(), Log.getStackTraceString(e));
		}
	}
}

/*
 * Collects the old, new and confirmation passwords, checks them on the device, and sends them for
 * the signed-in user's email as request 1. Both the submit button and the edit/save options item
 * go through submitPasswordChange, which shows the progress dialog before calling fetchData.
 * onFetchResult parses the reply, and when Value is "1" it shows a success toast and finishes. The
 * progressDialog field is shared by the sending path and the reply path.
 */
package com.dalbeto.esalesmustika.scope.user;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.ApiClient;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;

import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	private EditText confirmPasswordInput;
	private Button submitButton;
	/**
	 * Created in init, shown by submitPasswordChange and dismissed in onFetchResult.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onFetchResult(int requestCode, ApiResult apiResult, String errorMessage) {
		try{
			switch (requestCode) {
				case 1:
				{
					if (apiResult.getCode() == 0 && apiResult.getMessage().equals("200 OK")) {
						// parseJson may give null or something other than a JSONObject. The dialog
						// is dismissed only in the JSONObject case, and also not when the
						// transport check above fails.
						Object reply = parseJson(apiResult.getData());
						if (reply != null) {
							if (reply instanceof JSONObject) {
							    JSONObject json = (JSONObject) reply;
								if (json.getString("Value").equals("1")) {
									Toast.makeText(ChangePasswordActivity.this, "Password berhasil diganti!", Toast.LENGTH_SHORT).show();
									finish();
								}
								// Runs for any Value, after finish on success, and leaves the
								// submit button disabled afterwards.
								progressDialog.dismiss();
								submitButton.setEnabled(false);
							}
						}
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
			setActionBarTitle("Change Password");
			oldPasswordInput = findViewById(R.id._1_edtx_01);
			newPasswordInput = findViewById(R.id._1_edtx_02);
			confirmPasswordInput = findViewById(R.id._1_edtx_03);
			submitButton = findViewById(R.id._1_bttn_01);
			submitButton.setOnClickListener(this);
			progressDialog = new ProgressDialog(ChangePasswordActivity.this);
			progressDialog.setMessage("Please wait...");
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
		return R.layout.lp_change_password;
	}
	
	public int submitPasswordChange() {
		try{
			Bundle data = new Bundle();
			// Needs a current user in UserSession. If getCurrentUser returns null, the call throws
			// and is logged below before the dialog is shown, so nothing is sent.
			data.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
			// Each password is trimmed and passed through md5 before it goes into the bundle under
			// the server's key names PassLama, PassBaru and KonfirmPassBaru.
			data.putString("PassLama", md5(oldPasswordInput.getText().toString().trim()));
			data.putString("PassBaru", md5(newPasswordInput.getText().toString().trim()));
			data.putString("KonfirmPassBaru", md5(confirmPasswordInput.getText().toString().trim()));
			progressDialog.show();
			fetchData(1, ApiClient.getInstance().changePassword(data), true);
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
				submitButton.setEnabled(false);

				// The checks run in order and stop at the first failure: old empty, new empty,
				// confirmation empty, then new and confirmation differing. For example, "abc " and
				// "abc" count as equal because both are trimmed. The request is sent only when
				// every check passes.
				if (oldPasswordInput.getText().toString().trim().isEmpty()) {
					Toast.makeText(getApplicationContext(), "Old Password is Empty.", Toast.LENGTH_LONG).show();
				} else if (newPasswordInput.getText().toString().trim().isEmpty()) {
					Toast.makeText(getApplicationContext(), "New Password is Empty.", Toast.LENGTH_LONG).show();
				} else if (confirmPasswordInput.getText().toString().trim().isEmpty()) {
					Toast.makeText(getApplicationContext(), "Komfirmasi Password is Empty.", Toast.LENGTH_LONG).show();
				} else if (!newPasswordInput.getText().toString().trim().equals(confirmPasswordInput.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), "Konfirmasi Password Tidak Sama.", Toast.LENGTH_LONG).show();
				} else {
					submitPasswordChange();
				}

				// Re-enabled whatever branch ran, so a failed check leaves the button usable.
				submitButton.setEnabled(true);
			}
		}catch (Exception | Error e){
			Log.e(getLogTag(), Log.getStackTraceString(e));
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		
		// A null item skips the switch and goes straight to the superclass.
		if (item == null) {
			return super.onOptionsItemSelected(item);
		}
		
		switch (item.getItemId()) {
            case R.id.action_menu_edit:
            {
                // The item switches on its current title. From edit, it enables the three fields
                // and changes the title to save. From save, it disables them, submits without the
                // onClick checks, and changes the title back to edit.
                if (item.getTitle().equals(getResources().getString(R.string.action_menu_edit))) {
                	oldPasswordInput.setEnabled(true);
                	newPasswordInput.setEnabled(true);
                	confirmPasswordInput.setEnabled(true);
                    item.setTitle(R.string.action_menu_save);
                } else if (item.getTitle().equals(getResources().getString(R.string.action_menu_save))) {
                	oldPasswordInput.setEnabled(false);
                	newPasswordInput.setEnabled(false);
                	confirmPasswordInput.setEnabled(false);
                    submitPasswordChange();
                    item.setTitle(R.string.action_menu_edit);
                }
            }
            break;
		}
		return super.onOptionsItemSelected(item);
	}
}

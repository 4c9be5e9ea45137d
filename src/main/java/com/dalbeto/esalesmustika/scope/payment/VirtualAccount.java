/*
 * Screen that takes an amount, contract number and project record from its launching intent, makes
 * a random transaction id and, when the button is pressed, posts these as form fields to
 * PaymentEndpoint.vaEndpoint in a background task. The click handler checks READ_PHONE_STATE
 * first, because the task reads the device id. If the permission is missing it requests it with
 * code 1, and onRequestPermissionsResult starts the task once it is granted. A "0000" response
 * code opens VAResult with request code 10, and any other code cancels this screen.
 * onActivityResult, back and home all end the screen with a result for its caller.
 */
package com.dalbeto.esalesmustika.scope.payment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualAccount extends AppCompatActivity {
    /**
     * Single-entry array; its first element is checked on every button press before the payment
     * task may run.
     */
    private static String[] permissions = {Manifest.permission.READ_PHONE_STATE};

    Button submitButton;

    TelephonyManager telephonyManager;

    /**
     * Generated once in onCreate, so repeated presses on the same screen send the same trans_id.
     */
    private String invoiceNumber;
    /**
     * Decimal string of the integer AMOUNT extra, or "0" when the extra is absent.
     */
    private String amount;
    private String contractNumber;

    /**
     * Keeps the post off the UI thread: onPreExecute shows a dialog, doInBackground delegates to
     * requestPayment, and onPostExecute passes the parsed reply to showResult, which dismisses the
     * dialog.
     */
    private class PaymentTask extends AsyncTask<String, Void, JSONObject> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            progressDialog = new ProgressDialog(VirtualAccount.this);
            progressDialog.setMessage("Mohon Tunggu ...");
            progressDialog.setIndeterminate(false);
            // Not cancelable, so only showResult closes it and the user cannot act while the post
            // is in flight.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Returns null when the reply is not valid JSON, since the JSONException is caught and
         * jsonObject keeps its initial null; showResult then takes its null branch.
         */
        protected JSONObject requestPayment(String... args){
            JSONObject jsonObject = null;

            try {
                //builds the jsonData
                JSONObject jsonData = new JSONObject();

                try {
                    // getDeviceId needs READ_PHONE_STATE, which is why the task only starts after
                    // the permission check; jsonData is logged but not posted.
                    jsonData.put("req_device_id", telephonyManager.getDeviceId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Parsed from the DATA_PROJECT extra on each run; its Kode field becomes the
                // project form field.
                JsonRecord projectInfo = new JsonRecord(getIntent().getStringExtra("DATA_PROJECT"));

                Log.d("request VA",jsonData.toString());
                //prepare the parameter
                List nameValuePairs = new ArrayList(3);
                // Appends two decimal places to the whole-number amount, e.g. "150000" is sent as
                // "150000.00".
                nameValuePairs.add(new BasicNameValuePair("amount",amount+".00"));
                nameValuePairs.add(new BasicNameValuePair("trans_id",invoiceNumber));
                nameValuePairs.add(new BasicNameValuePair("currency","360"));
                nameValuePairs.add(new BasicNameValuePair("mall_id","4467"));
                nameValuePairs.add(new BasicNameValuePair("chain_merchant","NA"));
                nameValuePairs.add(new BasicNameValuePair("project",projectInfo.getString("Kode")));
                nameValuePairs.add(new BasicNameValuePair("nokontrak",contractNumber));

                Log.e("VirtualAccount", "Form - "+nameValuePairs.toString());
                // post returns the body as a String on this background thread; it is parsed as
                // JSON below.
                String result = PaymentClient.post (VirtualAccount.this, PaymentEndpoint.vaEndpoint, nameValuePairs);
                Log.e("DATA PAYMENT",result);
                jsonObject = new JSONObject(result);
            } catch(JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        /**
         * Runs on the UI thread after the post and dismisses the dialog before any branch, unless
         * the screen was destroyed (e.g. rotated) meanwhile and the dialog's window went with it.
         */
        protected void showResult(JSONObject jsonResult){
            if (!isDestroyed())
                progressDialog.dismiss();
            if(jsonResult != null){
                Log.e("json", jsonResult.toString());
                
                try {
                    // Only "0000" counts as success; the reply, amount and invoice go to VAResult,
                    // and request code 10 is what onActivityResult matches.
                    if(jsonResult.getString("res_response_code").equalsIgnoreCase("0000") && jsonResult!=null){
                        Intent resultIntent = new Intent(VirtualAccount.this, VAResult.class);
                        resultIntent.putExtra("data",jsonResult.toString());
                        resultIntent.putExtra("AMOUNT", amount);
                        resultIntent.putExtra("INVOICE", invoiceNumber);
                        startActivityForResult(resultIntent, 10);
                    } else {
                        Intent resultIntent = new Intent();
                        // Any other code shows the server's res_response_msg, then cancels and
                        // closes this screen.
                        Toast.makeText(getApplicationContext(), jsonResult.getString("res_response_msg"),
                                Toast.LENGTH_SHORT).show();
                        setResult(RESULT_CANCELED, resultIntent);
                        finish();
                    }
                } catch (JSONException e) {
                	// A reply missing res_response_code or res_response_msg lands here and also
                	// closes the screen as cancelled.
                	Intent resultIntent = new Intent();
                    setResult(RESULT_CANCELED, resultIntent);
                    finish();
                    Toast.makeText(getApplicationContext(), e.toString(),
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
            else {
                // A null reply leaves the screen open, so the user can press the button again.
                Toast.makeText(getApplicationContext(), "Json is null!",
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            return requestPayment(args);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            showResult(result);
        }
    }

    /**
     * Requests READ_PHONE_STATE with request code 1 whether or not a rationale would be shown;
     * onRequestPermissionsResult matches that code.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPhonePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
        else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
    }
    /**
     * Must run after setContentView, since it looks up views in the inflated va_payment layout.
     */
    private void applyFonts(){
        TextView fontText = findViewById(R.id.textVa);
        Button fontButton = findViewById(R.id.btnSubmit);

        PaymentUtils.applyFont(getApplicationContext(), fontText, "fonts/dokuregular.ttf");
        PaymentUtils.applyFont(getApplicationContext(), fontButton, "fonts/dokuregular.ttf");
    }

    /**
     * Only request code 10 from the VAResult launch is handled: RESULT_OK is passed on to this
     * screen's caller, while any other result shows a toast and keeps this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 10:
                if(resultCode==RESULT_OK){
                	Intent resultIntent = new Intent();
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
                else {
                    Toast.makeText(getApplicationContext(),"Result not ok", Toast.LENGTH_SHORT).show();
                }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reports RESULT_CANCELED to the caller.
        Intent resultIntent = new Intent();
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.va_payment);

        amount = ""+getIntent().getIntExtra("AMOUNT",0);
        contractNumber = getIntent().getStringExtra("NO_KONTRAK");
        invoiceNumber = String.valueOf(PaymentUtils.randomId(10));

        applyFonts();

        // Shows the up arrow, whose android.R.id.home click onOptionsItemSelected turns into a
        // cancelled result.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        submitButton = findViewById(R.id.btnSubmit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked on every press, so a permission revoked between presses is requested
                // again.
                if (ActivityCompat.checkSelfPermission(VirtualAccount.this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                    requestPhonePermission();
                } else {
                    new PaymentTask().execute();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent resultIntent = new Intent();
                setResult(RESULT_CANCELED, resultIntent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 1 is the one requestPhonePermission uses, and an empty grantResults counts as a
        // denial.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new PaymentTask().execute();
            } else {
                Toast.makeText(getApplicationContext(), "Permission Failed", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

/*
 * Screen that reads the amount, contract number and project record from its launching intent,
 * makes a random transaction id and, once READ_PHONE_STATE is granted, posts these as form fields
 * to PaymentEndpoint.alfaEndpoint in a background task. The button handler and
 * onRequestPermissionsResult both start the task, the latter only after a grant for request code
 * 1. A "0000" response code opens VAResultAlfa. Any other code, or a reply missing the expected
 * keys, cancels and closes this screen without a message, and back or home also cancel. No
 * onActivityResult is defined here, so what VAResultAlfa returns does not close this screen.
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

public class VirtualAccountAlfa extends AppCompatActivity {
    /**
     * First element is checked on every button press before the task may run.
     */
    private static String[] permissions = {Manifest.permission.READ_PHONE_STATE};

    Button submitButton;

    TelephonyManager telephonyManager;

    /**
     * Generated once in onCreate, so every press on this screen sends the same trans_id.
     */
    private String invoiceNumber;
    /**
     * Decimal string of the AMOUNT extra, posted as is with no decimal suffix, e.g. 150000 is sent
     * as "150000"; it is "0" when the extra is missing.
     */
    private String amount;
    private String contractNumber;

    /**
     * Parsed once in onCreate from DATA_PROJECT and read by the background task for its Kode
     * field, so it is set before the button can be pressed.
     */
    private JsonRecord projectInfo;

    /**
     * Same structure as in VirtualAccount: dialog in onPreExecute, post in requestPayment,
     * handling in showResult.
     */
    private class AlfaPaymentTask extends AsyncTask<String, Void, JSONObject> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            progressDialog = new ProgressDialog(VirtualAccountAlfa.this);
            progressDialog.setMessage("Mohon Tunggu ...");
            progressDialog.setIndeterminate(false);
            // Not cancelable, so only showResult closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Returns null when the reply is not valid JSON, since the JSONException is caught and
         * jsonObject stays null.
         */
        protected JSONObject requestPayment(String... args){
            JSONObject jsonObject = null;

            try {
                //builds the jsonData
                JSONObject jsonData = new JSONObject();

                try {
                    // getDeviceId needs READ_PHONE_STATE; the value is only logged through
                    // jsonData, not posted.
                    jsonData.put("req_device_id", telephonyManager.getDeviceId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("request VA",jsonData.toString());
                //prepare the parameter
                List nameValuePairs = new ArrayList();
                nameValuePairs.add(new BasicNameValuePair("amount",amount));
                nameValuePairs.add(new BasicNameValuePair("trans_id",invoiceNumber));
                nameValuePairs.add(new BasicNameValuePair("currency","360"));
                nameValuePairs.add(new BasicNameValuePair("mall_id","4467"));
                nameValuePairs.add(new BasicNameValuePair("chain_merchant","NA"));
                nameValuePairs.add(new BasicNameValuePair("project",projectInfo.getString("Kode")));
                nameValuePairs.add(new BasicNameValuePair("nokontrak",contractNumber));

                Log.e("VirtualAccountAlfa", "Form - "+nameValuePairs.toString());
                // post returns the body as a String on this background thread; it is parsed as
                // JSON below.
                String result = PaymentClient.post (VirtualAccountAlfa.this, PaymentEndpoint.alfaEndpoint, nameValuePairs);
                Log.e("DATA PAYMENT",result);
                jsonObject = new JSONObject(result);
            } catch(JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        /**
         * Dismisses the dialog first, unless the screen was destroyed (e.g. rotated) meanwhile and
         * the dialog's window went with it; a null reply then returns with no message and the
         * screen stays open.
         */
        protected void showResult(JSONObject jsonResult){
            if (!isDestroyed())
                progressDialog.dismiss();
            if(jsonResult != null){
                Log.d("json", jsonResult.toString());
                try {
                	
                    // Request code 1 here does not clash with the permission request of the same
                    // number, which arrives through onRequestPermissionsResult instead.
                    if(jsonResult.getString("res_response_code").equalsIgnoreCase("0000")&&jsonResult!=null){
                        Intent resultIntent = new Intent(getApplicationContext(), VAResultAlfa.class);
                        resultIntent.putExtra("data",jsonResult.toString());
                        resultIntent.putExtra("AMOUNT", amount);
                        resultIntent.putExtra("INVOICE", invoiceNumber);
                        startActivityForResult(resultIntent, 1);
                    } else {
                        // Any other code closes the screen as cancelled without showing
                        // res_response_msg.
                        Intent resultIntent = new Intent();
                        setResult(RESULT_CANCELED, resultIntent);
                        finish();
                    }
                } catch (JSONException e) {
                	// A reply without res_response_code also closes the screen as cancelled.
                	Intent resultIntent = new Intent();
                    setResult(RESULT_CANCELED, resultIntent);
                    finish();
                    e.printStackTrace();
                }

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
     * Uses request code 1 in both branches; onRequestPermissionsResult matches that code.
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
     * Must run after setContentView, since it looks up views in the inflated va_alfa layout.
     */
    private void applyFonts(){
        TextView fontText = findViewById(R.id.textVa);
        Button fontButton = findViewById(R.id.btnSubmit);

        PaymentUtils.applyFont(getApplicationContext(), fontText, "fonts/dokuregular.ttf");
        PaymentUtils.applyFont(getApplicationContext(), fontButton, "fonts/dokuregular.ttf");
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

        setContentView(R.layout.va_alfa);


        amount = ""+getIntent().getIntExtra("AMOUNT",0);
        contractNumber = getIntent().getStringExtra("NO_KONTRAK");
        invoiceNumber = String.valueOf(PaymentUtils.randomId(10));

        projectInfo = new JsonRecord(getIntent().getStringExtra("DATA_PROJECT"));


        applyFonts();

        // The up arrow's android.R.id.home click is turned into a cancelled result by
        // onOptionsItemSelected.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        submitButton = findViewById(R.id.btnSubmit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked on every press, so a revoked permission is requested again.
                if (ActivityCompat.checkSelfPermission(VirtualAccountAlfa.this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                    requestPhonePermission();
                } else {
                    new AlfaPaymentTask().execute();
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

        if (requestCode == 1) {
            // An empty grantResults counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new AlfaPaymentTask().execute();
            } else {
                Toast.makeText(getApplicationContext(), "Permission Failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

}

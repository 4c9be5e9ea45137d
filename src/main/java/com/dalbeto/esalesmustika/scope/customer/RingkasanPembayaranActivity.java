/*
 * Shows a transaction summary for the contract number and project passed in the DATA_NOKONTRAK and
 * DATA_PROJECTID extras, and lets the user view or email three documents. init binds the views and
 * calls loadSummary. The request code 1 reply fills the TTS, booking fee and contract rows, the
 * customer fields and the three PDF links. Each send button opens showEmailDialog, which passes
 * the typed address to one of three send methods under request codes 2, 3 and 4; onFetchResult
 * then shows the outcome in a dialog. Leaving by back needs a confirmation, tracked by exitStep.
 */
package com.dalbeto.esalesmustika.scope.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.ApiClient;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;
import com.dalbeto.esalesmustika.app.engine.view.DialogBuilder;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;
import com.dalbeto.esalesmustika.scope.user.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;

public class RingkasanPembayaranActivity extends BaseActivity implements View.OnClickListener {
    private
            LinearLayout ttsLayout, bookingFeeLayout, contractLayout;
    private
            TextView ttsNumberText, bookingFeeNumberText, contractNumberText;
    private
            EditText customerNameInput, unitInput, priceInput, skemaInput;
    /**
     * Each document has a send button, which opens the email dialog, and a view button, which
     * opens its PDF link.
     */
    private
            ImageView sendTtsEmailButton, viewTtsButton, sendBookingFeeEmailButton, viewBookingFormButton, sendContractEmailButton, viewSkpuButton;
    final ArrayList<JsonRecord> customers = new ArrayList<>();
    /**
     * The links start empty, so a view button shows the "not available" toast until the summary
     * sets them. ttsNumber holds the TTS number that sendTtsEmail sends.
     */
    private String
            bookingFormLink = "",
            skpuLink = "",
            ttsLink = "",
            ttsNumber = "";
    /**
     * At 0 the next back press asks for confirmation; at 1 it closes the screen. The value only
     * ever moves from 0 to 1.
     */
    private int exitStep = 0;

    /**
     * Request code 1 is read only when the reply has code 0 and the message "200 OK"; any other
     * reply leaves the screen unchanged, with no notice. Codes 2 to 4 open a dialog whatever the
     * status.
     */
    @Override
    protected void onFetchResult(int requestCode, ApiResult apiResult, String message){
        try {
            Object data;
            switch (requestCode) {
                case 1:
                    if(apiResult.getCode() == 0 && apiResult.getMessage().equals("200 OK")){
                        try {
                            data = parseJson(apiResult.getData());
                            // A reply whose data does not parse to a JSON array is ignored.
                            if (data != null) {
                                if (data instanceof JSONArray){
                                    JSONArray array = (JSONArray) data;
                                    // Every record overwrites the same texts, fields and links.
                                    // With two records, the second one's values stay on screen,
                                    // while a layout made visible for the first stays visible.
                                    for (int i = 0; i < array.length() ; i++) {
                                        try {
                                            JsonRecord record = new JsonRecord(array.getJSONObject(i));

                                            String ttsNo = record.getString("NoTTS");
                                            String bookingFeeNo = record.getString("NoBF");
                                            String contractNo = record.getString("NoKontrak");
                                            // The TTS number is also kept in a field because
                                            // sendTtsEmail reads it from there; the other two
                                            // sends read their numbers back from the text views.
                                            ttsNumber = record.getString("NoTTS");

                                            // Each number that exists shows its layout (with its
                                            // email and view buttons); an empty value leaves that
                                            // layout as it was.
                                            if(!ttsNo.isEmpty()){
                                                ttsLayout.setVisibility(View.VISIBLE);
                                            }
                                            if(!bookingFeeNo.isEmpty()){
                                                bookingFeeLayout.setVisibility(View.VISIBLE);
                                            }
                                            if(!contractNo.isEmpty()){
                                                contractLayout.setVisibility(View.VISIBLE);
                                            }

                                            ttsNumberText.setText(ttsNo);
                                            bookingFeeNumberText.setText(bookingFeeNo);
                                            contractNumberText.setText(contractNo);

                                            customerNameInput.setText(record.getString("NamaCustomer"));
                                            unitInput.setText(record.getString("NoUnit"));
                                            // The price is passed through formatRupiah before it
                                            // is displayed.
                                            priceInput.setText(formatRupiah(record.getString("Price")));
                                            skemaInput.setText(record.getString("SkemaCB"));

                                            bookingFormLink = record.getString("LinkFormBooking");
                                            skpuLink = record.getString("LinkSKPU");
                                            ttsLink = record.getString("LinkTTS");

                                        } catch (Exception | Error e) {
                                            // A bad record is logged and the loop goes on to the
                                            // next one, keeping whatever earlier records already
                                            // set.
                                            Log.e(getLogTag(), Log.getStackTraceString(e));
                                        }
                                    }
                                }
                            }
                        } catch (Exception | Error e) {
                            customers.clear();
                            Log.e(getLogTag(), Log.getStackTraceString(e));
                        }
                    }
                    break;
                // Request codes 2 to 4 show the same outcome of the send, read by emailSentMessage.
                case 2: //SEND TTS EMAIL
                    new DialogBuilder(this).setMessage(emailSentMessage(apiResult)).setPositiveButton("OK").build().show();
                    break;
                case 3: //SEND BF EMAIL
                    new DialogBuilder(this).setMessage(emailSentMessage(apiResult)).setPositiveButton("OK").build().show();
                    break;
                case 4: //SEND SKPU EMAIL
                    new DialogBuilder(this).setMessage(emailSentMessage(apiResult)).setPositiveButton("OK").build().show();
                    break;
            }
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    /**
     * "Email Sent." only for a "200 OK" reply whose "Value" is "1"; a refused send shows the
     * server's "Value" (e.g. "Alamat email tidak valid."), and a failed request "Email Not Sent.".
     */
    private String emailSentMessage(ApiResult apiResult) {
        if (apiResult.getCode() != 0 || !apiResult.getMessage().equals("200 OK")) {
            return "Email Not Sent.";
        }
        String value = new JsonRecord(apiResult.getData()).getString("Value");
        return value.equals("1") ? "Email Sent." : value;
    }

    /**
     * Asks for a target address in an email-type field, prefilled when email is non-null. On Send,
     * the trimmed text goes to the send method chosen by type; these values match the request
     * codes the sends use. Any other type, Cancel, or cancelling the dialog sends nothing.
     */
    public void showEmailDialog(Context context, final int type, String email) {
        final EditText editText = new EditText(context);
        if (email != null) {
            editText.setText(email);
        }
        editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        // The anonymous subclass captures type and editText, which is why both are declared final.
        DialogBuilder builder = new DialogBuilder(context){
            @Override
            public void onPositiveClick(Object builder) {
                try {
                    super.onPositiveClick(builder);
                    switch (type) {
                        case 2: //TTS
                            sendTtsEmail(editText.getText().toString().trim());
                            break;
                        case 3: //BF
                            sendBookingFeeEmail(editText.getText().toString().trim());
                            break;
                        case 4: //SKPU
                            sendContractEmail(editText.getText().toString().trim());
                            break;
                    }
                } catch (Exception | Error e) {
                    Log.e("UnitList", Log.getStackTraceString(e));
                }
            }
        };
        builder.setCustomView(editText);
        builder.setPositiveButton("Send");
        builder.setNegativeButton("Cancel");
        builder.setCancelable(true);
        builder.setMessage("Email Address.");

        builder.build().show();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getLayoutId());
        try {
            setActionBarTitle("Ringkasan Transaksi");

            ttsLayout = findViewById(R.id._0_lily_01);
            bookingFeeLayout = findViewById(R.id._0_lily_02);
            contractLayout = findViewById(R.id._0_lily_03);

            // Only the TTS row is hidden here. The booking fee and contract rows keep the
            // visibility set in the layout until a number for them arrives.
            ttsLayout.setVisibility(View.GONE);

            ttsNumberText = findViewById(R.id._1_txvw_01);
            bookingFeeNumberText = findViewById(R.id._1_txvw_02);
            contractNumberText = findViewById(R.id._1_txvw_03);

            customerNameInput = findViewById(R.id._1_edtx_01);
            unitInput = findViewById(R.id._1_edtx_02);
            priceInput = findViewById(R.id._1_edtx_03);
            skemaInput = findViewById(R.id._1_edtx_04);

            sendTtsEmailButton = findViewById(R.id._1_imvw_01);
            viewTtsButton = findViewById(R.id._1_imvw_02);
            sendBookingFeeEmailButton = findViewById(R.id._1_imvw_03);
            viewBookingFormButton = findViewById(R.id._1_imvw_04);
            sendContractEmailButton = findViewById(R.id._1_imvw_05);
            viewSkpuButton = findViewById(R.id._1_imvw_06);

            // All six buttons share this activity as their listener, and onClick tells them apart
            // by identity.
            sendTtsEmailButton.setOnClickListener(this);
            viewTtsButton.setOnClickListener(this);
            sendBookingFeeEmailButton.setOnClickListener(this);
            viewBookingFormButton.setOnClickListener(this);
            sendContractEmailButton.setOnClickListener(this);
            viewSkpuButton.setOnClickListener(this);

            // Called last, because the reply writes into the views bound above.
            loadSummary();
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    /**
     * Sends under request code 2: the user's email, the customer name as it now stands in its
     * field, the target address, the stored TTS number and the project extra.
     */
    public void sendTtsEmail(String email){
        try {
            Bundle param = new Bundle();
            Intent intent = getIntent();
            // The project comes from the same DATA_PROJECTID extra that loadSummary uses.
            String project = intent.getStringExtra("DATA_PROJECTID");

            param.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
            param.putString("NamaCustomer", customerNameInput.getText().toString().trim());
            param.putString("EmailTujuan", email);
            param.putString("NoTTS", ttsNumber);
            param.putString("Project", project);

            fetchData(2, ApiClient.getInstance().sendEmailTTS(param), true);
        } catch (Exception | Error e) {
            Log.e("UnitList", Log.getStackTraceString(e));
        }
    }

    /**
     * Same request shape under code 3; the displayed booking fee number is sent under the key
     * NoKontrak.
     */
    public void sendBookingFeeEmail(String email){
        try {
            Bundle param = new Bundle();
            Intent intent = getIntent();
            String project = intent.getStringExtra("DATA_PROJECTID");

            param.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
            param.putString("NamaCustomer", customerNameInput.getText().toString().trim());
            param.putString("EmailTujuan", email);
            param.putString("NoKontrak", bookingFeeNumberText.getText().toString().trim());
            param.putString("Project", project);

            fetchData(3, ApiClient.getInstance().sendEmailBF(param), true);
        } catch (Exception | Error e) {
            Log.e("UnitList", Log.getStackTraceString(e));
        }
    }

    /**
     * Request under code 4, with the displayed contract number under NoKontrak.
     */
    public void sendContractEmail(String email){
        try {
            Bundle param = new Bundle();
            Intent intent = getIntent();
            String project = intent.getStringExtra("DATA_PROJECTID");

            param.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
            param.putString("NamaCustomer", customerNameInput.getText().toString().trim());
            param.putString("EmailTujuan", email);
            param.putString("NoKontrak", contractNumberText.getText().toString().trim());
            param.putString("Project", project);

            fetchData(4, ApiClient.getInstance().sendEmailSKPU(param), true);
        } catch (Exception | Error e) {
            Log.e("UnitList", Log.getStackTraceString(e));
        }
    }

    @Override
    protected String getLogTag() {
        return "UnitList";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_ringkasan_pembayaran;
    }

    /**
     * Returns 0 once the request is handed to fetchData, and 1 if building it threw. A missing
     * extra comes back from getStringExtra as null and is put into the parameters as null.
     */
    public int loadSummary(){
        int result = 0;
        try {
            Intent intent = getIntent();
            String kontrak = intent.getStringExtra("DATA_NOKONTRAK");
            String project = intent.getStringExtra("DATA_PROJECTID");
            Bundle param = new Bundle();
            param.putString("Email", UserSession.getInstance().getCurrentUser().getEmail() );
            param.putString("Project", project);
            param.putString("NoKontrak", kontrak);
            fetchData(1, ApiClient.getInstance().getRingkasanPembayaran(param), true);
        } catch (Exception | Error e) {
            result = 1;
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Two-step exit. At step 0 a Yes/No dialog opens; Yes sets step 1 and calls this method again,
     * which sets RESULT_OK and finishes. No leaves the step at 0, so the next back press asks
     * again.
     */
    @Override
    public void onBackPressed() {
        // Logged at error level on every back press, including the second call after Yes.
        Log.e(getLogTag(), "Somewhere OnBackPressed");
        try {
            switch (exitStep){
                case 0:
                    DialogBuilder builder = new DialogBuilder(this) {
                        @Override
                        public void onPositiveClick(Object builder) {
                            try {
                                super.onPositiveClick(builder);
                                exitStep = 1;
                                onBackPressed();
                            } catch (Exception | Error e) {
                                Log.e("UnitList", Log.getStackTraceString(e));
                            }
                        }
                    };
                    builder.setPositiveButton("Yes");
                    builder.setNegativeButton("No");
                    builder.setCancelable(true);
                    builder.setMessage("Are you sure your action complete ?");

                    builder.build().show();
                    break;
                case 1:
                    setResult(RESULT_OK);
                    finish();
                    super.onBackPressed();
                    break;
                default:
                    break;
            }
        } catch (Exception | Error e) {
            Log.e("UnitList", Log.getStackTraceString(e));
        }
    }

    /**
     * Send buttons prefill the dialog from the Email intent extra; when that extra is absent, the
     * field starts empty. View buttons call openPdf only when the summary supplied a link.
     */
    @Override
    public void onClick(View v) {
        try {
            if(v.equals(sendTtsEmailButton)){
                showEmailDialog(this, 2, getIntent().getStringExtra("Email"));
            } else if(v.equals(viewTtsButton)){
                if(!ttsLink.isEmpty()){
                    openPdf(ttsLink);
                } else {
                    Toast.makeText(this, "File PDF Not Available yet.", Toast.LENGTH_SHORT).show();
                }
            }
            else if(v.equals(sendBookingFeeEmailButton)){
                showEmailDialog(this, 3, getIntent().getStringExtra("Email"));
            } else if(v.equals(viewBookingFormButton)){
                if(!bookingFormLink.isEmpty()){
                    openPdf(bookingFormLink);
                } else {
                    Toast.makeText(this, "File PDF Not Available yet.", Toast.LENGTH_SHORT).show();
                }
            }
            else if(v.equals(sendContractEmailButton)){
                showEmailDialog(this, 4, getIntent().getStringExtra("Email"));
            } else if(v.equals(viewSkpuButton)){
                if(!skpuLink.isEmpty()){
                    openPdf(skpuLink);
                } else {
                    Toast.makeText(this, "File PDF Not Available yet.", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }
}

/*
 * Shows the result of a KPA installment calculation and lets the user share it as a PDF or have it
 * emailed. The figures come from two intent extras. One is a Bundle under "bundle" that holds the
 * entered amounts as strings. The other is a serializable CalculatorResult under "data".
 * populateValues formats both into the TextViews once, during init. Sharing and emailing both
 * reread the CalculatorResult, strip a closing ".0" from its amounts, and send them with the
 * stored pricelist to ApiClient. Sharing then downloads the PDF whose URL comes back in the JSON
 * "Value" field and hands it to a share chooser, while emailing only confirms when "Value" is "1".
 */
package com.dalbeto.esalesmustika.scope.calculator;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.ResponseBody;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.api2.ApiClient;
import com.dalbeto.esalesmustika.app.api2.ApiClient.ApiCallback;
import com.dalbeto.esalesmustika.app.engine.download.FileDownloader;
import com.dalbeto.esalesmustika.app.engine.util.DimenUtil;
import com.dalbeto.esalesmustika.app.engine.util.StorageDirs;
import com.dalbeto.esalesmustika.scope.model.CalculatorResult;

import retrofit2.Call;
import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KPAResultActivity extends BaseActivity {
    /**
     * Raw price-list string from the "bundle" extra. It is kept unformatted because sharePdf and
     * sendEmail pass it to ApiClient as is. It stays null if populateValues returned early because
     * an extra was missing.
     */
    private String pricelist;

    /**
     * Display fields filled once by populateValues; shareFile later reads the pricelist and
     * DP texts back out of them to build its message.
     */
    private TextView pricelistText;
    private TextView diskonText;
    private TextView dpText;
    private TextView cicilanText;
    private TextView biayaTanahText;
    private TextView biayaAdminText;
    private TextView biayaKprText;
    private TextView biayaEndapanText;
    private TextView biayaCicilanText;
    private TextView biayaLainText;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getLayoutId());

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        pricelistText = findViewById(R.id.textPricelist);
        diskonText = findViewById(R.id.textDiskon);
        dpText = findViewById(R.id.textDp);
        cicilanText = findViewById(R.id.textCicilan);
        biayaTanahText = findViewById(R.id.textBiayaTanah);
        biayaAdminText = findViewById(R.id.textBiayaAdmin);
        biayaKprText = findViewById(R.id.textBiayaKpr);
        biayaEndapanText = findViewById(R.id.textBiayaEndapan);
        biayaCicilanText = findViewById(R.id.textBiayaCicilan);
        biayaLainText = findViewById(R.id.textBiayaLain);

        // Called last because it writes into every TextView looked up above; calling it earlier
        // would hit unset fields.
        populateValues();
    }

    @Override
    protected String getLogTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_kpa_result;
    }

    /**
     * Reads both intent extras and writes each amount as "Rp. " plus the formatAmount output.
     * Bundle values default to "0" when a key is missing, so an absent fee shows as zero rather
     * than failing. If either extra is missing, nothing is filled in and pricelist stays null.
     */
    private void populateValues() {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        CalculatorResult result = (CalculatorResult) getIntent().getSerializableExtra("data");

        if(bundle == null || result == null) return;

        try {
            // Stored before any formatting, so the raw value survives even if a later format call
            // throws.
            pricelist = bundle.getString("pricelist", "0");
            String nilaiPricelist = "Rp. " + formatAmount(pricelist);
            pricelistText.setText(nilaiPricelist);

            String diskon = "Rp. " + formatAmount(bundle.getString("diskon", "0"));
            diskonText.setText(diskon);

            String dp = "Rp. " + formatAmount(result.getDownPaymentValue());
            dpText.setText(dp);

            String cicilan = "Rp. " + formatAmount(result.getInstallment());
            cicilanText.setText(cicilan);

            String biayaTanah = "Rp. " + formatAmount(result.getExcessLandCost());
            biayaTanahText.setText(biayaTanah);

            String biayaAdmin = "Rp. " + formatAmount(bundle.getString("biaya-admin", "0"));
            biayaAdminText.setText(biayaAdmin);

            String biayaKpr = "Rp. " + formatAmount(bundle.getString("biaya-kpr", "0"));
            biayaKprText.setText(biayaKpr);

            String biayaEndapan = "Rp. " + formatAmount(bundle.getString("biaya-endapan", "0"));
            biayaEndapanText.setText(biayaEndapan);

            String biayaCicilan = "Rp. " + formatAmount(bundle.getString("biaya-cicilan", "0"));
            biayaCicilanText.setText(biayaCicilan);

            String biayaLain = "Rp." + formatAmount(bundle.getString("biaya-lain", "0"));
            biayaLainText.setText(biayaLain);
        }
        catch(NumberFormatException e) {
            Log.e(getLogTag(), "setContentValues()", e);
        }
    }

    // Inserts a comma after every third digit counted from the right.
    @Override
    public String formatThousands(String rupiah) {
        // j counts the digits copied so far, so a comma follows every third one from the right,
        // and the j != length test keeps a comma off the front. Tracing "1234567", the reversed
        // string grows to "765,432,1", and reversing it again gives "1,234,567". For "123456", j
        // reaches 6 on the last digit, so the result is "123,456" with no leading comma.
        int j=0;
        String reversed = "";
        for(int i=rupiah.length()-1; i>=0; i--) {
            j++;
            char c = rupiah.charAt(i);
            reversed += c;

            if(j%3 == 0 && j !=rupiah.length() && j > 1) {
                reversed += ",";
            }
        }

        // The second pass reverses the built string back into reading order.
        String kalimat = "";
        for (int i=reversed.length()-1; i>=0; i--) {
            kalimat += reversed.charAt(i);
        }

        return kalimat;
    }

    /**
     * Parses the string as a double and formats it with US symbols, so the grouping separator is
     * always a comma and no decimals are shown; for example, "1500000" becomes "1,500,000".
     * Fractions are rounded by DecimalFormat's default half-even rule, so "2500.5" becomes
     * "2,500". A non-numeric string throws NumberFormatException to the caller.
     */
    private String formatAmount(String price) {
        Double amount = Double.parseDouble(price);
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
        DecimalFormat formatter = new DecimalFormat("#,###", symbols);
        return formatter.format(amount);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the share and email actions whose ids onOptionsItemSelected dispatches on.
        getMenuInflater().inflate(R.menu.menu_share_email, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled id breaks out to return true; any other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
            break;
            case R.id.itmn_share:
                sharePdf();
            break;
            case R.id.itmn_mailTo:
                showEmailDialog();
            break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Rereads the CalculatorResult and strips a closing ".0" from its amounts, so "1500000.0" is
     * sent as "1500000" and "1500000.05" as it is, then asks ApiClient for the PDF link. A missing
     * extra or a null amount raises NullPointerException, which is logged and stops the method
     * before any dialog appears.
     */
    private void sharePdf() {
        String downPayment = null;
        String installment = null;
        boolean hasError = false;

        try {
            CalculatorResult result = (CalculatorResult) getIntent().getSerializableExtra("data");
            downPayment = result.getDownPaymentValue().replaceAll("\\.0$", "");
            installment = result.getInstallment().replaceAll("\\.0$", "");
        }
        catch(NullPointerException e) {
            Log.e(getLogTag(), e.toString(), e);
            hasError = true;
        }

        if(!hasError) {
            // This dialog is later passed to downloadPdf and reused to show download progress, so
            // it is set up as a 0–100 horizontal bar here. The message set after
            // configureProgressDialog replaces the one that method sets.
            final ProgressDialog dialog = new ProgressDialog(this);
            configureProgressDialog(dialog);
            dialog.setMessage("Wait a second please...");
            dialog.show();

            ApiClient.downloadCalculation(pricelist, downPayment, installment, new ApiCallback<ResponseBody>() {
                @Override
                public void onResponse(
                    Call<ResponseBody> call, Response<ResponseBody> response
                )
                {
                    // The body is parsed only when response.isSuccessful() is true. A JSONObject is expected
                    // and is passed on together with the still-open dialog, which downloadPdf
                    // takes over.
                    if(response.isSuccessful()) {
                        try {
                            Object data = parseJson(response.body().string());
                            if(data instanceof JSONObject) {
                                JSONObject json = (JSONObject) data;
                                downloadPdf(json, dialog);
                            }
                            else if(data instanceof JSONArray) {
                                Log.e(getLogTag(), "Json is array when request GetDownloadKalkulator");
                                dialog.dismiss();
                            }
                        }
                        catch(JSONException | IOException e) {
                            Log.e(getLogTag(), e.toString(), e);
                            dialog.dismiss();
                        }
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "Connection Problem!", Toast.LENGTH_SHORT).show();
                        // Dismissed here because no download will follow on this path.
                        dialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e(getLogTag(), t.toString(), t);
                    Toast.makeText(getApplicationContext(), "Connection Failed", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Sets up a non-cancelable horizontal bar with a maximum of 100, the scale that downloadPdf's
     * onProgress writes into.
     */
    private void configureProgressDialog(ProgressDialog dialog) {
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        dialog.setMessage("Preparing File...");
        dialog.setMax(100);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    /**
     * Takes the PDF URL from the "Value" field, escapes spaces as %20, and downloads it into
     * StorageDirs.getKpaKprDir(). The file name ends in the current time in milliseconds, so
     * repeated shares never reuse a name. A missing "Value" key throws JSONException, which is
     * logged and closes the dialog before any downloader is created.
     */
    private void downloadPdf(JSONObject o, final ProgressDialog progress) {
        try {
            String pdfUrl = o.getString("Value");
            pdfUrl = pdfUrl.replace(" ", "%20");
            String fileName = "Simulasi KPA GriyaRaya ID-" + System.currentTimeMillis() + ".pdf";
            File dstDir = StorageDirs.getKpaKprDir();

            progress.setMessage("Preparing file...");

            FileDownloader downloader = new FileDownloader(getApplicationContext(), pdfUrl, fileName, dstDir);
            // The listener reuses the caller's dialog. It shows the dialog on start, feeds it the
            // first progress value, and dismisses it when the download ends, after starting the
            // share chooser on success or showing a toast on failure.
            downloader.setListener(new FileDownloader.Listener() {
                @Override
                public void onStart() {
                    progress.show();
                }

                @Override
                public void onFinish(boolean success, Uri uri) {
                    if(success) {
                        shareFile(uri);
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "Get some problem when prepearing media", Toast.LENGTH_SHORT).show();
                    }

                    progress.dismiss();
                }

                @Override
                public void onProgress(Integer... values) {
                    progress.setProgress(values[0]);
                }
            });

            downloader.start();
        }
        catch (JSONException e) {
            Log.e(getLogTag(), e.toString(), e);
            progress.dismiss();
        }
    }

    /**
     * Sends the downloaded file as application/pdf, with a text body built from the shown
     * pricelistText and dpText plus the month count ("periode" of the "bundle" extra). createChooser lets
     * the user pick the receiving app.
     */
    private void shareFile(Uri contentUri) {
        String tenor = getIntent().getBundleExtra("bundle").getString("periode");

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("application/pdf");
        share.putExtra(Intent.EXTRA_STREAM, contentUri);

        String body = "Simulasi Kalkulator KPA - SalesPro GriyaRaya\n" +
                "Nilai Kontrak: " + pricelistText.getText().toString() + "\n" +
                "DP : " + dpText.getText().toString() + '\n' +
                "Cicilan selama " + tenor + " bulan";

        share.putExtra(Intent.EXTRA_TEXT, body);
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(Intent.createChooser(share, "Share with..."));
    }

    /**
     * Builds a dialog around a single EditText, inset 20dp on each side after conversion with
     * DimenUtil.dpToPx. On confirm, empty input and input without '@' each show a toast. Only
     * input that passes both checks reaches sendEmail, with a fixed subject.
     */
    private void showEmailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Email Tujuan");

        int padding = DimenUtil.dpToPx(this, 20);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        final EditText emailInput = new EditText(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
        (
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(padding, 0, padding, 0);
        emailInput.setLayoutParams(params);
        emailInput.setHint("person@example.com");

        layout.addView(emailInput);
        builder.setView(layout);
        builder.setNegativeButton("CANCEL", null);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String text = emailInput.getText().toString();
                if(text.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Email tujuan belum di isi", Toast.LENGTH_SHORT).show();
                }
                else {
                    if(isValidEmail(text)) {
                        String subject = "Calculator KPA SalesPro GriyaRaya";
                        sendEmail(text, subject);
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "Email tidak valid", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        builder.show();
    }

    /**
     * Accepts any string that contains '@'; for example, "a@b" passes and "ab" does not.
     */
    private boolean isValidEmail(String target) {
        return target.contains("@");
    }

    /**
     * Does the same amount extraction as sharePdf, then passes the amounts, recipient and subject
     * to ApiClient.emailCalculation. Unlike sharePdf, the dialog here is dismissed at the end
     * of onResponse on every path, including JSON and IO errors.
     */
    private void sendEmail(String recipient, String subject) {
        String downPayment = null;
        String installment = null;
        boolean hasError = false;

        try {
            CalculatorResult result = (CalculatorResult) getIntent().getSerializableExtra("data");
            downPayment = result.getDownPaymentValue().replaceAll("\\.0$", "");
            installment = result.getInstallment().replaceAll("\\.0$", "");
        }
        catch (NullPointerException e) {
            Log.e(getLogTag(), e.toString(), e);
            hasError = true;
        }

        if(!hasError) {
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage("Sending...");
            dialog.setCancelable(false);
            dialog.show();

            ApiClient.emailCalculation(pricelist, downPayment, installment, recipient, subject, new ApiCallback<ResponseBody>() {
                @Override
                public void onResponse(
                    Call<ResponseBody> call, Response<ResponseBody> response
                )
                {
                    if(response.isSuccessful()) {
                        try {
                            // response.body() is checked for null before its body is read.
                            if(response.body() != null) {
                                Object data = parseJson(response.body().string());

                                if(data instanceof JSONObject) {
                                    JSONObject json = (JSONObject) data;
                                    String value = json.getString("Value");
                                    // Only a "Value" of "1" produces the confirmation; any other
                                    // value just closes the progress dialog with no message.
                                    if(value.equals("1")) {
                                        showEmailSentDialog();
                                    }
                                }
                                else if(data instanceof JSONArray) {
                                    Log.e(getLogTag(), "Json is array when request GetDownloadKalkulator");
                                }
                            }
                        }
                        catch (JSONException | IOException e) {
                            Log.e(getLogTag(), e.toString(), e);
                        }
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "Connection Problem!", Toast.LENGTH_SHORT).show();
                    }

                    dialog.dismiss();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e(getLogTag(), t.toString(), t);
                    Toast.makeText(getApplicationContext(), "Connection Failed", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Called only from sendEmail when the server answers with a "Value" of "1".
     */
    private void showEmailSentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Email Sent");
        builder.setPositiveButton("OK", null);
        builder.show();
    }
}

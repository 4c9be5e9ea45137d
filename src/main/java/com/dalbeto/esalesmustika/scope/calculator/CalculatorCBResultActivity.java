/*
 * Shows the result of a payment-schedule calculation. onCreate reads the contract, down-payment
 * and installment inputs from the launching intent, and loadCalculation sends them to the API; on
 * success it fills the down-payment and installment labels and builds one table row per scheduled
 * bill. Once the schedule arrives, requestShareLink asks the server for a link to a PDF of the
 * same simulation and stores it in shareLink. The share menu item later downloads that PDF through
 * FileDownloader and hands it to a send chooser. The email menu item collects an address and asks
 * the server to mail the simulation, reusing the formatted amounts kept from the calculation.
 */
package com.dalbeto.esalesmustika.scope.calculator;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.api2.ApiClient;
import com.dalbeto.esalesmustika.app.engine.download.FileDownloader;
import com.dalbeto.esalesmustika.app.engine.util.StorageDirs;
import com.dalbeto.esalesmustika.app.model.BaseResponse;
import com.dalbeto.esalesmustika.app.model.PaymentScheduleResponse;
import com.dalbeto.esalesmustika.scope.payment.PaymentUtils;
import com.dalbeto.esalesmustika.scope.user.UserSession;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class CalculatorCBResultActivity extends AppCompatActivity{
    private TextView contractValueText, downPaymentText, installmentText;
    private ImageView emailImage, downloadImage;
    private TableLayout scheduleTable;

    private Bundle extras;
    private NumberFormat integerFormat, decimalFormat;
    /**
     * Loading dialog shared across the load chain: initViews shows it, and whichever of
     * loadCalculation or requestShareLink ends the chain dismisses it. It is separate from the
     * per-share dialog created in onOptionsItemSelected.
     */
    private ProgressDialog progressDialog;

    /**
     * Raw inputs read from the intent extras in initViews; they are passed unchanged to the
     * calculation, share-link and email requests.
     */
    private String nilaiKontrak, jumlahDp, nilaiDp, jumlahAng, nilaiAngsuran;
    /**
     * Down payment and monthly installment from the calculation response, formatted by
     * decimalFormat; they stay null until loadCalculation succeeds.
     */
    private String nilaiDownPayment, nilaiAngsuranBulanan;
    private String userToken;
    /**
     * Read with default -1 when the extra is absent, and sent as a byte for both the down-payment
     * and installment parts of the calculation.
     */
    private int sifatNilai;
    /**
     * Starts empty so the share action can tell that no link has arrived yet; only
     * requestShareLink sets it.
     */
    private String shareLink = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kalkulator_cb_result);

        // Must be read before initViews, which pulls every input from these extras.
        extras = getIntent().getExtras();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // initViews must run first because loadCalculation sends the token and inputs it fills in.
        initViews();

        loadCalculation();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share_email, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.itmn_share:
                // A fresh dialog per share lets its horizontal bar track this one download without
                // disturbing the loading dialog.
                ProgressDialog progressDialog = new ProgressDialog(this);
                configureProgressDialog(progressDialog);
                progressDialog.show();

                // shareLink is filled only after requestShareLink succeeds, so a tap before then
                // shows the message and closes the dialog at once.
                if (!shareLink.isEmpty()) {
                    downloadAndShare(shareLink, progressDialog);
                } else {
                    Toast.makeText(this, "Link tidak ada", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }

                break;
            case R.id.itmn_mailTo:
                showEmailDialog();
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /*Method for download, share, and mail*/
    private void configureProgressDialog(ProgressDialog dialog) {
        dialog.setIndeterminate(false);
        // Not cancelable, so the user cannot dismiss it while the download runs; onProgress sets
        // values[0] against the max of 100.
        dialog.setCancelable(false);
        dialog.setMessage("Preparing File...");
        dialog.setMax(100);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    private void shareFile(Uri path) {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("application/pdf");

        // The downloaded file's Uri is attached as a PDF stream, and the chooser lets the user
        // pick the receiving app.
        share.putExtra(Intent.EXTRA_STREAM, path);
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(Intent.createChooser(share, "Share with..."));
    }

    private void sendEmail(String emailAddress) {

        // Sends the amounts from the last calculation rather than the raw extras for the down
        // payment and installment, without grouping commas as requestShareLink sends them.
        ApiClient.getService().sendEmailKalkulatorCb(
                ApiClient.signature,
                userToken,
                nilaiKontrak,
                jumlahDp,
                nilaiDownPayment.replace(",", ""),
                jumlahAng,
                nilaiAngsuranBulanan.replace(",", ""),
                emailAddress).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

                // The server signals success with the value "1"; any other value, or an error
                // status with no body, is reported as not sent, and a missing value gets its own
                // message.
                if (response.body() == null) {
                    Toast.makeText(getApplicationContext(), "Email not sent!", Toast.LENGTH_SHORT).show();
                } else if (response.body().getValue()!=null) {
                    if (response.body().getValue().equals("1")) {
                        Toast.makeText(getApplicationContext(), "Email Sent!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Email not sent!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Value = null", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Toast.makeText(CalculatorCBResultActivity.this, t.toString(), Toast.LENGTH_LONG).show();
                Log.e("CalculatorCBResult", t.toString());
            }
        });
    }

    private void downloadAndShare(String fileUrl, final ProgressDialog progressDialog) {
        try {

            // Only spaces are percent-encoded; every other character in the URL is passed through
            // as given.
            String newFileUrl = fileUrl.replace(" ", "%20");

            // The name embeds the contract label text, which already reads like "Rp. 1,500,000",
            // so the file name contains spaces and commas.
            String filename = "Simulasi Cara Bayar NK." + contractValueText.getText().toString() + " Agenku MustikaLand.pdf";

            File outputFile = StorageDirs.getPaymentDir();

            progressDialog.setMessage("Preparing file...");

            FileDownloader downloader = new FileDownloader(getApplicationContext(), newFileUrl,
                    filename, outputFile);

            downloader.setListener(new FileDownloader.Listener() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onFinish(boolean success, Uri path) {
                    if (success) {
                        shareFile(path);
                    } else {
                        Toast.makeText(getApplicationContext(), "Get some problem when prepearing media", Toast.LENGTH_SHORT
                        ).show();
                    }

                    // Runs for both outcomes, after the share chooser has been started on success.
                    progressDialog.dismiss();
                }

                @Override
                public void onProgress(Integer... values) {
                    progressDialog.setProgress(values[0]);
                }
            });

            downloader.start();

        } catch (Exception e) {
            // Setup errors are only logged and close the share dialog; no message is shown to
            // the user.
            Log.e("CalculatorCBResult", e.toString(), e);
            progressDialog.dismiss();
        }
    }

    /**
     * Receives the decimalFormat strings from loadCalculation and strips the grouping commas, e.g.
     * "1,234,567.5" is sent as "1234567.5".
     */
    private void requestShareLink(String downPayment, String installment) {

        String downPaymentValue = downPayment.replace(",", "");
        String installmentValue = installment.replace(",", "");

        ApiClient.getService().getDownloadKalkulatorCb(ApiClient.signature,
                userToken, nilaiKontrak, jumlahDp,
                downPaymentValue, jumlahAng, installmentValue).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // This is the last request of the load chain, so it dismisses the loading dialog.
                // An error status with no body or a missing value closes the screen, because
                // sharing would have no link.
                if (response.body() != null && response.body().getValue() != null) {
                    shareLink = response.body().getValue();
                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    finish();
                    Toast.makeText(getApplicationContext(), "Error connection", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Toast.makeText(CalculatorCBResultActivity.this, t.toString(), Toast.LENGTH_LONG).show();
                Log.e("CalculatorCBResult", t.toString());
                progressDialog.dismiss();
                finish();
            }
        });
    }

    /*Method for rendering data to view*/
    private void populateSchedule(List<PaymentScheduleResponse.Installment> installments){
        for (PaymentScheduleResponse.Installment installment : installments) {

            TableRow row = new TableRow(this);
            // Even installment numbers get the gray background and odd ones get white, so the rows
            // alternate.
            if(installment.getNumber()%2==0){
                row.setBackgroundColor(getResources().getColor(R.color.colorGray));
            } else {
                row.setBackgroundColor(Color.WHITE);
            }

            TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.WRAP_CONTENT,
                    TableLayout.LayoutParams.WRAP_CONTENT
            );

            TableRow.LayoutParams dividerParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.MATCH_PARENT
            );

            TableRow.LayoutParams cellParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT
            );

            View divider = new View(this);
            divider.setBackgroundColor(Color.WHITE);
            divider.setLayoutParams(dividerParams);

            // 5 dp of padding converted to pixels for this screen's density, e.g. 10 px at density
            // 2.
            float dip = 5f;

            Resources r = getResources();
            float px = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics()
            );

            TextView textViewId = new TextView(this);
            textViewId.setPadding((int)px, (int)px, (int)px, (int)px);
            textViewId.setTextSize(16);
            textViewId.setGravity(Gravity.CENTER);
            // Each row holds a centered bill label, then a white divider, then the right-aligned
            // amount.
            textViewId.setText(installment.getBill());

            row.addView(textViewId, cellParams);
            row.addView(divider);

            TextView textViewPrice = new TextView(this);
            textViewPrice.setPadding((int)px, (int)px, (int)px, (int)px);
            textViewPrice.setTextSize(16);
            textViewPrice.setGravity(Gravity.RIGHT);
            // integerFormat shows the amount with no fraction digits, e.g. 1500000.4 becomes "Rp.
            // 1,500,000".
            textViewPrice.setText("Rp. " + integerFormat.format(installment.getAmount()));

            row.addView(textViewPrice, cellParams);

            row.setLayoutParams(tableRowParams);

            // Placed at child index number + 1. addView accepts only an index no greater than the
            // table's current row count, so installments must arrive in ascending order without
            // gaps.
            scheduleTable.addView(row, installment.getNumber() + 1);

        }

    }

    // Inserts a comma between every group of three digits, counted from the right
    private String formatThousands(String s){
        // Builds the result from the last character backwards. For "1500000", i=3 gives ",000",
        // i=6 gives ",500,000", and i=7 adds "1" with no comma because it is the last character,
        // giving "1,500,000". Empty input returns an empty string, and non-digit characters are
        // grouped like digits.
        String result = "";
        int counter = s.length();
        for (int i = 1; i <= s.length(); i++) {
            result = s.charAt(--counter) + result;

            if(i % 3 == 0 && i != s.length())
                result = "," + result;
        }
        return result;
    }

    /*Method for initialization*/
    private void initViews() {
        // Locale.US symbols fix the grouping separator to a comma and the decimal separator to a
        // period, which the comma stripping in requestShareLink relies on. integerFormat drops
        // fractions, and decimalFormat keeps up to two decimal places.
        integerFormat = new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US));
        decimalFormat = new DecimalFormat("#,###.##", DecimalFormatSymbols.getInstance(Locale.US));

        contractValueText = findViewById(R.id.txvw_nilaiKontrak);
        downPaymentText = findViewById(R.id.txvw_downPayment);
        installmentText = findViewById(R.id.txvw_angsuran);
        downloadImage = findViewById(R.id.imgvw_download);
        emailImage = findViewById(R.id.imgvw_email);

        scheduleTable = findViewById(R.id.tbllyt_jadwalTagihan);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        // Shown before any request starts and kept up until the load chain finishes or fails.
        progressDialog.show();

        // The session token is required by every API call made from this screen.
        userToken = UserSession.getInstance().getCurrentUser().getToken();

        try {
            nilaiKontrak = extras.getString("nilai-kontrak");
            jumlahDp = extras.getString("jumlah-dp");
            sifatNilai = extras.getInt("sifat-nilai", -1);
            nilaiDp = extras.getString("nilai-dp");
            jumlahAng = extras.getString("jumlah-ang");
            nilaiAngsuran = extras.getString("nilai-ang");
        } catch (Exception e) {
            Log.e("CalculatorCBResult", e.toString());
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
            finish();
        }

        // Only the contract value is formatted locally; the other labels wait for the server
        // response.
        String contractText = "Rp. " + formatThousands(nilaiKontrak);
        contractValueText.setText(contractText);
    }

    private void loadCalculation() {

        // sifatNilai is sent twice, narrowed to a byte, once for the down-payment value and once
        // for the installment value.
        ApiClient.getService().getKalkulatorCb(
                ApiClient.signature,
                userToken,
                nilaiKontrak,
                jumlahDp,
                (byte)sifatNilai,
                nilaiDp,
                jumlahAng,
                (byte)sifatNilai,
                nilaiAngsuran
        ).enqueue(new Callback<PaymentScheduleResponse>() {
            @Override
            public void onResponse(Call<PaymentScheduleResponse> call, Response<PaymentScheduleResponse> response) {
                try {

                    // An error field, then a message field, each count as failure: the screen
                    // closes and that text is shown. Only a body with neither field is treated as
                    // a result.
                    if (response.body().getError() != null) {
                        progressDialog.dismiss();
                        finish();

                        Toast.makeText(CalculatorCBResultActivity.this, response.body().getError(), Toast.LENGTH_LONG).show();
                    } else if (response.body().getMessage() != null) {
                        progressDialog.dismiss();
                        finish();

                        Toast.makeText(CalculatorCBResultActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        downPaymentText.setText("Rp. " + integerFormat.format(response.body().getDownPayment()));
                        installmentText.setText("Rp. " + integerFormat.format(response.body().getInstallment()));

                        populateSchedule(response.body().getSchedule());

                        // Kept with up to two decimals for sendEmail and requestShareLink, while
                        // the labels above show whole numbers.
                        nilaiDownPayment = decimalFormat.format(response.body().getDownPayment());
                        nilaiAngsuranBulanan = decimalFormat.format(response.body().getInstallment());

                        // The loading dialog stays up until this request returns and dismisses it.
                        requestShareLink(nilaiDownPayment, nilaiAngsuranBulanan);
                    }

                } catch (Exception e) {

                    // Any exception while reading the response, including a missing body, is
                    // reported as a connection error and closes the screen.
                    Log.e("CalculatorCBResult", e.toString());

                    Toast.makeText(getApplicationContext(), "Connection Error!", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<PaymentScheduleResponse> call, Throwable t) {
                Toast.makeText(CalculatorCBResultActivity.this, t.toString(), Toast.LENGTH_LONG).show();
                Log.e("CalculatorCBResult", t.toString());
                progressDialog.dismiss();
                finish();
            }

        });
    }

    private void showEmailDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Email Tujuan");

        final LayoutInflater inflater = getLayoutInflater();
        View emailDialog = inflater.inflate(R.layout.lyt_email_getter, null);

        final TextView emailText = emailDialog.findViewById(R.id.edtx_email);
        builder.setView(emailDialog);

        builder.setNegativeButton("Cancel", null);

        builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The keyboard is hidden first, and the address is trimmed of surrounding spaces
                // before sendEmail posts it.
                PaymentUtils.hideKeyboard(getApplicationContext(), getCurrentFocus());

                sendEmail(emailText.getText().toString().trim());

            }
        });

        builder.show();
    }

}

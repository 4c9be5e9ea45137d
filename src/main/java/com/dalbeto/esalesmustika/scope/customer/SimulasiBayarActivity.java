/*
 * Runs a payment-scheme simulation for one unit. init shows the unit number and the formatted
 * price from the "DATA" extra, and loadSchemes fills the scheme picker from the "DATA_SCHEME" JSON
 * array. The first press of the action button, while it reads "OK", sends the unit, project and
 * chosen scheme through fetchData with code 2. onFetchResult then either shows a single "Value" or
 * fills the billing table, records the booking fee and reveals the share and mail menu items. The
 * relabelled "Closing" button opens the next screen with request code 1, and a RESULT_OK from that
 * screen closes this one too. Share downloads a PDF whose address comes from the follow-up call,
 * and mail sends request code 3.
 */
package com.dalbeto.esalesmustika.scope.customer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.ResponseBody;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.api2.ApiClient;
import com.dalbeto.esalesmustika.app.engine.download.FileDownloader;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;
import com.dalbeto.esalesmustika.app.engine.util.StorageDirs;
import com.dalbeto.esalesmustika.app.engine.view.DialogBuilder;
import com.dalbeto.esalesmustika.app.engine.view.TextInputF2;
import com.dalbeto.esalesmustika.app.engine.view.TextInputF2Util;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;
import com.dalbeto.esalesmustika.scope.project.ProjectListProspekActivity;
import com.dalbeto.esalesmustika.scope.user.UserSession;

import retrofit2.Call;
import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the action button; onClick ignores any other view it is
 * given.
 */
public class SimulasiBayarActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout contentLayout;
    private TextView valueText;
    private EditText unitInput;
    private EditText priceInput;
    private TextInputF2 schemeInput;
    private TableLayout tagihanTable;
    private Button actionButton;
    private RelativeLayout actionLayout;
    /**
     * Holds the "Nilai" of the last schedule row whose "Tipe" is "BF", stays 0 when no such row
     * arrives, and is forwarded as NILAI_BOOKING on Closing.
     */
    private int nilaiBooking;
    /**
     * Both items are created hidden in onCreateOptionsMenu and made visible only after a schedule
     * row has been added to the table.
     */
    private MenuItem shareItem;
    private MenuItem mailItem;

    /*menentukan tujuan saat Closing: ProjectListProspekActivity atau CustomerNewActivity*/
    private String prospectFlag;
    /**
     * Filled once by loadSchemes, where each record gets its IDScheme as id and "Nama" as name so
     * the picker can list it. It is emptied when parsing fails.
     */
    final ArrayList<JsonRecord> schemeList = new ArrayList<>();

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getLayoutId());
        try {
            try {
                // Read in its own try, so a failure here is logged and view binding still goes
                // ahead.
                prospectFlag = getIntent().getStringExtra("Prospect");
            } catch (Exception ex) {
                Log.e(getLogTag(), ex.toString());
            }

            contentLayout = findViewById(R.id._1_lily_02);
            valueText = findViewById(R.id._1_txvw_03);
            unitInput = findViewById(R.id._1_edtx_01);
            priceInput = findViewById(R.id._1_edtx_02);

            schemeInput = findViewById(R.id._1_tif3_01);
            schemeInput.setKey("Skema Cara Bayar");

            tagihanTable = findViewById(R.id._1_tbll_02);
            actionLayout = findViewById(R.id._1_rely_01);
            actionButton = findViewById(R.id._1_btn_02);
            // The same button drives both steps; onClick chooses its branch from the button's
            // current text.
            actionButton.setOnClickListener(this);

            ImageButton searchButton = findViewById(R.id.buttonSearch);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                }
            });

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            getSupportActionBar().setTitle("Simulasi Cara Bayar");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);


            // "DATA" is the unit record as JSON; its "NoUnit" is shown as is and its "Pricelist"
            // is shown after formatRupiah.
            String data = getIntent().getStringExtra("DATA");
            final JsonRecord record = new JsonRecord(data);
            unitInput.setText(record.getString("NoUnit"));
            priceInput.setText(formatRupiah(record.getString("Pricelist")));

            // The picker is filled here, before the user can press OK, because
            // sendSimulationRequest reads the selected picker item.
            loadSchemes(record);


            try {
                // Both extras are read again only to be logged.
                String dataNyet = getIntent().getStringExtra("DATA");
                String dataProject = getIntent().getStringExtra("DATA_PROJECT");
                Log.e(getLogTag(), "Data nyet: " + dataNyet);
                Log.e(getLogTag(), "Data project: " + dataProject);
            } catch (Exception e) {
                Log.e(getLogTag(), e.toString(), e);
            }

        } catch (Exception | Error ex) {
            // Catching Error as well as Exception means any setup failure is logged instead of
            // ending the activity, and views bound before the failure stay usable.
            Log.e(getLogTag(), Log.getStackTraceString(ex));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Delegates to onBackPressed and reports the event as handled.
        onBackPressed();
        return true;
    }

    @Override
    protected String getLogTag() {
        // "UnitList" is the tag for all logging here; onActivityResult and the email dialog also
        // write it out directly.
        return "UnitList";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_simu_bayar;
    }

    /**
     * Sends the user's email, the project "Kode", the unit "NoStock" and the selected scheme's
     * "IDScheme" with code 2, so onFetchResult sends the reply to its schedule branch. It returns
     * 1 when the request went out and 0 when an exception was logged, e.g. with no scheme chosen.
     */
    public int sendSimulationRequest() {
        try {
            Intent intent = getIntent();

            String dataProject = intent.getStringExtra("DATA_PROJECT");
            String dataUnit = intent.getStringExtra("DATA");
            final JsonRecord recordUnit = new JsonRecord(dataUnit);
            final JsonRecord recordProject = new JsonRecord(dataProject);

            Bundle bundle = new Bundle();
            bundle.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
            bundle.putString("Project", recordProject.getString("Kode"));
            bundle.putString("NoStock", recordUnit.getString("NoStock"));
            bundle.putString("IDScheme", ((JsonRecord) schemeInput.getObject()).getString("IDScheme"));
            fetchData(2,
                    com.dalbeto.esalesmustika.app.ApiClient.getInstance().getJadwalTagihan(bundle),
                    true);
        } catch (Exception | Error ex) {
            Log.e(getLogTag(), Log.getStackTraceString(ex));
            return 0;
        }
        return 1;
    }

    /**
     * Returns 0 once the scheme extra has been handled, even when parsing failed and the list was
     * cleared, and returns 1 only if the outer try fails. A JSONObject result is ignored, and only
     * a JSONArray adds items.
     */
    public int loadSchemes(JsonRecord recordUnit) {
        int code = 1;
        try {
            String scheme = getIntent().getStringExtra("DATA_SCHEME");

            try {
                Object result = parseJson(scheme);
                if (result != null) {
                    if (result instanceof JSONObject) {
                    } else if (result instanceof JSONArray) {
                        JSONArray array = (JSONArray) result;
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                // Each element is handled in its own try. For
                                // [{"IDScheme":"5","Nama":"A"},{"IDScheme":"x","Nama":"B"}],
                                // Integer.valueOf throws on "x", so only "A" is added with id 5.
                                JsonRecord r = new JsonRecord(array.getJSONObject(i));
                                r.setId(Integer.valueOf(r.getString("IDScheme")).intValue());
                                r.setName(r.getString("Nama"));
                                schemeList.add(r);
                            } catch (Exception | Error ex) {
                                Log.e(getLogTag(), Log.getStackTraceString(ex));
                            }
                        }

                        // The picker items are built once, after the whole array is read, so they
                        // hold exactly the records that reached schemeList.
                        schemeInput.setItem(TextInputF2Util.toItems(schemeList));
                    }
                }
            } catch (Exception | Error ex) {
                schemeList.clear();
                Log.e(getLogTag(), Log.getStackTraceString(ex));
            }
            code = 0;
        } catch (Exception | Error ex) {
            Log.e(getLogTag(), Log.getStackTraceString(ex));
        }
        return code;
    }

    @Override
    protected void onFetchResult(int code, ApiResult result, String status) {
        try {
            if (code == 2) {
                if (result.getCode() == 0 && result.getMessage().equals("200 OK")) {
                    try {
                        Object object = parseJson(result.getData());
                        if (object != null) {
                            if (object instanceof JSONObject) {
                                JsonRecord record = new JsonRecord((JSONObject) object);
                                String value = record.getString("Value");
                                // A non-empty "Value" is shown in valueText in place of a
                                // schedule, and the table is left untouched.
                                if (!value.isEmpty()) {
                                    valueText.setText(value);
                                } else {
                                    JSONArray jadwaltagihan = record.getJson().getJSONArray("jadwaltagihan");
                                    // c is incremented inside the argument list, after the three
                                    // cell strings are built, so a row that throws earlier does
                                    // not shift the shading. With three good rows c takes 1, 2 and
                                    // 3, and only the second row gets true.
                                    for (int i = 0, c = 0; i < jadwaltagihan.length(); i++) {
                                        try {
                                            JSONObject row = jadwaltagihan.getJSONObject(i);
                                            String tipe = row.getString("Tipe");
                                            // The booking fee is read with getInt, while the
                                            // displayed amount uses getLong of the same field.
                                            int nilai = row.getInt("Nilai");
                                            // If several rows have "Tipe" "BF", the last one
                                            // processed sets nilaiBooking.
                                            if (tipe.equals("BF")) {
                                                nilaiBooking = nilai;
                                            }
                                            // Rows are appended to whatever the table already
                                            // holds; each row shows the bill name, the due date as
                                            // "dd MMM yyyy" and the amount after formatRupiah.
                                            addTableRow(tagihanTable, new String[]{
                                                            row.getString("Tagihan"),
                                                            formatDate(row.getString("TglJT"), "dd MMM yyyy"),
                                                            formatRupiah(String.valueOf(row.getLong("Nilai")))},
                                                    (++c) % 2 == 0);
                                            // The first row that is added reveals the share and
                                            // mail items; later rows set them visible again to no
                                            // effect.
                                            shareItem.setVisible(true);
                                            mailItem.setVisible(true);
                                        } catch (Exception | Error ex) {
                                            Log.e(getLogTag(), Log.getStackTraceString(ex));
                                        }
                                    }
                                }
                            } else {
                                if (object instanceof JSONArray) {
                                }
                            }
                        }
                    } catch (Exception | Error ex) {
                        schemeList.clear();
                        Log.e(getLogTag(), Log.getStackTraceString(ex));
                    }
                }
            } else if (code == 3) {
                if (result.getCode() == 0 && result.getMessage().equals("200 OK")) {
                    // The confirmation is shown only for a successful code 3 reply, which is sent
                    // from showEmailDialog; a "Value" other than "1" is the server's refusal.
                    String value = new JsonRecord(result.getData()).getString("Value");
                    new DialogBuilder(SimulasiBayarActivity.this)
                            .setMessage(value.equals("1") ? "Email Sent." : value)
                            .setPositiveButton("OK")
                            .build().show();
                }
            }
        } catch (Exception | Error ex) {
            Log.e(getLogTag(), Log.getStackTraceString(ex));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    try {
                        setResult(RESULT_OK);
                        finish();
                    } catch (Exception | Error ex) {
                        Log.e("UnitList", Log.getStackTraceString(ex));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        try {
            getIntent().getExtras();
            if (v.equals(actionButton)) {
                // OK step: request the schedule, show the result area and table, and lock the
                // scheme picker so the schedule matches the scheme later sent on Closing. With no
                // scheme chosen no request goes out, and the picker and button stay as they are.
                if (actionButton.getText().toString().equalsIgnoreCase("OK")) {
                    if (sendSimulationRequest() == 0) {
                        Toast.makeText(this, "Pilih Skema Cara Bayar.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    actionLayout.setVisibility(View.VISIBLE);
                    tagihanTable.setVisibility(View.VISIBLE);
                    schemeInput.setEnabled(false);
                    // The button stays disabled unless the "FLAG_1" extra equals "true" ignoring
                    // case, so without that flag the Closing branch cannot be reached by a click.
                    actionButton.setEnabled(false);

                    if (getIntent().getStringExtra("FLAG_1") != null && getIntent().getStringExtra("FLAG_1").equalsIgnoreCase("true")) {
                        actionButton.setEnabled(true);
                    }
                    contentLayout.setVisibility(View.VISIBLE);
                    // After the relabel, the next click takes the "Closing" branch.
                    actionButton.setText("Closing");
                    try {
                        // A "KodeActivity" of 11 shows the button and 12 hides it. Any other
                        // value, including a missing extra read as the default 0, hides it and
                        // shows a toast.
                        if (getIntent().getIntExtra("KodeActivity", 0) == 11) {
                            actionButton.setVisibility(View.VISIBLE);
                        } else if (getIntent().getIntExtra("KodeActivity", 0) == 12) {
                            actionButton.setVisibility(View.GONE);
                        } else {
                            actionButton.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "kode activity is null", Toast.LENGTH_SHORT).show();
                        }
                    } catch (NullPointerException e) {
                        Log.e(getLogTag(), "null value in kode activity initiate", e);
                    }
                } else if (actionButton.getText().toString().equalsIgnoreCase("Closing")) {
                    Intent intent;

                    // A "Prospect" value of "0" continues to ProjectListProspekActivity; any other
                    // value continues to CustomerNewActivity.
                    if (prospectFlag.equals("0")) {
                        intent = new Intent(SimulasiBayarActivity.this, ProjectListProspekActivity.class);
                    } else {
                        intent = new Intent(SimulasiBayarActivity.this, CustomerNewActivity.class);
                    }

                    // Forwards the same unit and project JSON, the scheme id as text, the Prospect
                    // flag and the booking fee, so the next screen continues the same sale.
                    intent.putExtra("DATA_PROJECT", this.getIntent().getStringExtra("DATA_PROJECT"));
                    intent.putExtra("DATA", this.getIntent().getStringExtra("DATA"));
                    intent.putExtra("SCHEMEID", "" + ((JsonRecord) schemeInput.getObject()).getId());
                    intent.putExtra("Prospect", this.getIntent().getStringExtra("Prospect"));
                    intent.putExtra("NILAI_BOOKING", nilaiBooking);
                    // Request code 1 is the one onActivityResult checks.
                    startActivityForResult(intent, 1);
                }
            }
        } catch (Exception | Error ex) {
            Log.e(getLogTag(), Log.getStackTraceString(ex));
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share_email, menu);

        shareItem = menu.findItem(R.id.itmn_share);
        mailItem = menu.findItem(R.id.itmn_mailTo);
        // Hidden at creation because there is nothing to share or mail until a schedule has
        // arrived.
        shareItem.setVisible(false);
        mailItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home finishes directly, and every item still passes to super, whose value is
            // returned.
            finish();
        } else if (item.getItemId() == R.id.itmn_share) {
            shareSimulation();
        } else if (item.getItemId() == R.id.itmn_mailTo) {
            showEmailDialog(this);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The progress dialog is shown before any network work and cannot be cancelled, so only the
     * callbacks below close it.
     */
    private void shareSimulation() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        configureProgressDialog(progressDialog);
        progressDialog.show();

        String data = getIntent().getStringExtra("DATA");
        String project = getIntent().getStringExtra("DATA_PROJECT");
        String no_stock = "";
        String kode_project = "";
        String id_scheme = "";
        // If the extras or the selection cannot be read, the three fields keep their initial
        // values and the request still goes out.
        try {
            JSONObject object = new JSONObject(data);
            JSONObject objectProject = new JSONObject(project);
            no_stock = object.getString("NoStock");
            kode_project = objectProject.getString("Kode");
            id_scheme = ((JsonRecord) schemeInput.getObject()).getString("IDScheme");
        } catch (JSONException e) {
            Log.e(getLogTag(), e.toString(), e);
        }



        ApiClient.downloadPaymentSimulation(kode_project, no_stock, id_scheme, new ApiClient.ApiCallback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            Object json = parseJson(response.body().string());
                            if (json instanceof JSONObject) {
                                JSONObject object = (JSONObject) json;
                                String key = object.getString("Value");
                                // A "Value" of "0" means there is no file. Any other value is used
                                // as the download address, and on that path the downloader's
                                // listener closes the dialog.
                                if (key.equals("0")) {
                                    Toast.makeText(getApplicationContext(), "Tidak ada file", Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                    return;
                                }
                                // the download listener dismisses the dialog when finished
                                downloadFile(key, progressDialog);
                                return;
                            } else if (json instanceof JSONArray) {
                                // An array reply is only logged and then falls through to the
                                // dismiss below.
                                Log.e(getLogTag(), "Json is Array");
                            }
                        } catch (JSONException | IOException e) {
                            Log.e(getLogTag(), e.toString(), e);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Connection Problem", Toast.LENGTH_SHORT).show();
                }
                // Reached on every path except the download path and the "0" path, which both
                // return early.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(getLogTag(), t.toString(), t);
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), t.toString(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void downloadFile(String url, final ProgressDialog progressDialog) {
        progressDialog.setMessage("Downloading file...");

        File targetFile;
        try {
            // The file is named after the selected scheme's "Nama", so "A" becomes "A.pdf" in the
            // download directory. Any failure here falls back to "Simulasi Cara Bayar.pdf".
            String name = ((JsonRecord) schemeInput.getObject()).getString("Nama");

            targetFile = new File(StorageDirs.getSimulationDir(), name + ".pdf");

        } catch (Exception e) {
            Log.e(getLogTag(), e.toString(), e);
            targetFile = new File(StorageDirs.getSimulationDir(), "Simulasi Cara Bayar.pdf");
        }

        // Only the file name is passed on; the downloader gets the directory as a separate
        // argument.
        FileDownloader fileDownloader = new FileDownloader(this, url, targetFile.getName(), StorageDirs.getSimulationDir());
        fileDownloader.setListener(new FileDownloader.Listener() {
            @Override
            public void onStart() {
                // Shows the dialog that shareSimulation has already shown, now relabelled
                // "Downloading file...".
                progressDialog.show();
            }

            @Override
            public void onFinish(boolean success, Uri result) {
                if (success) {
                    shareFile(result);
                } else {
                    Toast.makeText(getApplicationContext(), "Get some problem when prepearing media", Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onProgress(Integer... values) {
                // Progress is reported on the 0 to 100 scale set in configureProgressDialog.
                progressDialog.setProgress(values[0]);
            }
        });
        fileDownloader.start();
    }

    private void shareFile(Uri fileUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        // Grants read access to the receiving app so it can open the downloaded file's URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share with.."));
    }

    private void configureProgressDialog(ProgressDialog progressDialog) {
        progressDialog.setIndeterminate(false);
        // Not cancellable, so the dialog stays until a network or download callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Preparing File...");
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    /**
     * The text field takes the recipient's address. Send builds the same fields as
     * sendSimulationRequest plus the trimmed "EmailTujuan" and fetches with code 3, and
     * onFetchResult then shows "Email Sent." or the server's refusal.
     */
    public void showEmailDialog(Context context) {
        final EditText editText = new EditText(context);
        editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        DialogBuilder dialogBuilder = new DialogBuilder(context) {
            @Override
            public void onPositiveClick(Object sender) {
                try {
                    // super runs first, before the request is built.
                    super.onPositiveClick(sender);

                    Intent intent = SimulasiBayarActivity.this.getIntent();
                    String dataProject = intent.getStringExtra("DATA_PROJECT");
                    String dataUnit = intent.getStringExtra("DATA");
                    final JsonRecord recordUnit = new JsonRecord(dataUnit);
                    final JsonRecord recordProject = new JsonRecord(dataProject);

                    Bundle bundle = new Bundle();
                    bundle.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
                    bundle.putString("EmailTujuan", editText.getText().toString().trim());
                    bundle.putString("Project", recordProject.getString("Kode"));
                    bundle.putString("NoStock", recordUnit.getString("NoStock"));
                    bundle.putString("IDScheme", ((JsonRecord) SimulasiBayarActivity.this.schemeInput.getObject()).getString("IDScheme"));
                    SimulasiBayarActivity.this.fetchData(3,
                            com.dalbeto.esalesmustika.app.ApiClient.getInstance().sendEmailSimulasiCB(bundle),
                            true);
                } catch (Exception | Error ex) {
                    Log.e("UnitList", Log.getStackTraceString(ex));
                }
            }
        };
        dialogBuilder.setCustomView(editText);
        dialogBuilder.setPositiveButton("Send");
        dialogBuilder.setNegativeButton("Cancel");
        dialogBuilder.setCancelable(true);
        dialogBuilder.setMessage("Email Address.");
        dialogBuilder.build().show();
    }
}

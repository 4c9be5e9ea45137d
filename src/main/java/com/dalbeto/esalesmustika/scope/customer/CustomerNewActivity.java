/*
 * Collects a new customer's identity and purchase details for one unit, checks them, and sends a
 * closing-approval request. When the request is approved it opens a payment summary screen, and it
 * finishes with RESULT_OK once that screen reports RESULT_OK. init binds the views, fills the
 * spinner lists, starts the sales and project list requests, and prefills from a "Prospect" JSON
 * extra. Requests go through fetchData with a numeric method id, and onFetchResult switches on the
 * same id to refill the lists behind the spinner adapters or handle the approval reply. Two date
 * fields open managed dialogs 999 and 998, whose listeners write the shared year/month/day fields
 * and the yyyy-MM-dd strings that the submit step sends.
 */
package com.dalbeto.esalesmustika.scope.customer;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.ApiClient;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;
import com.dalbeto.esalesmustika.scope.user.UserSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener only for btnSubmit (see onClick). The checkboxes, date
 * fields and radio group each get their own anonymous listener.
 */
public class CustomerNewActivity  extends BaseActivity implements View.OnClickListener {
    private EditText etNama, etAlamat, etEmail,etTelpon, etNoHp, etNpwp, etKtp,  etPekerjaan, etNamaKorporasi, etJabatanKorporasi, etNoSkKorporasi, etBentukKorporasi, etAdminSales, etKeterangan;
    private Spinner spnAgama, spnMarital, spnTujuan, spnSalesPendamping, spnProjectRepeat;
    private RadioGroup rgTipeCustomer;
    private RadioButton rbPerorangan, rbBadanHukum;
    private RadioGroup rgKewarganegaraan;
    private RadioButton rbWni, rbWna;
    /**
     * Each checkbox gates one optional input. Its click listener enables or disables that input,
     * and validateAndSubmit reads the same checked state to decide what to check and what to send.
     */
    private CheckBox cbSalesPendamping, cbAdminSales, cbTglAkhirKtp, cbRepeatOrder;
    private ArrayAdapter<String> adapterAgama;
    private ArrayAdapter<String> adapterMarital;
    private ArrayAdapter<String> adapterTujuan;
    private ArrayAdapter<String> adapterSalesPendamping;
    private ArrayAdapter<String> adapterProjectRepeat;
    private Button btnSubmit;
    /**
     * Holds the approval reply object from the last approval whose "Value" was "1". It is set just
     * before the payment summary screen is started.
     */
    private JSONObject registrationResult;
    /**
     * The exact Bundle sent with the last closing-approval request. It is kept so the success
     * branch of onFetchResult can pass it on as DATA_TRANSAKSI.
     */
    private Bundle dataTransaksi;
    /**
     * Stays null when the "Prospect" extra is missing or cannot be parsed, because init catches
     * that failure and only logs it.
     */
    private JsonRecord prospect;
    /**
     * Read from the NILAI_BOOKING extra with a default of 0, and passed unchanged to the payment
     * summary screen.
     */
    private int nilaiBooking;
    private TextView tvTglLahir, tvTglBerlakuKtp;
    /**
     * Shared by both date listeners and onCreateDialog. The listeners overwrite these fields with
     * the picked date, and onCreateDialog overwrites them with today's date before it builds a
     * dialog.
     */
    private int year;
    private int month;
    private int day;
    private LinearLayout llBadanHukum;
    /**
     * The birth date in yyyy-MM-dd form, sent as TglLahir. It is written by the birth-date
     * listener and by showFormattedDate when prefilling. It stays "" if neither has run.
     */
    private String tglLahirFormatted = "";
    /**
     * Written only by the KTP date listener and sent only while cbTglAkhirKtp is checked.
     * Unchecking the box clears the visible text but not this string; the string is then ignored
     * because the unchecked branch sends a fixed date.
     */
    private String tglKtpAkhirFormatted = "";
    /**
     * These lists are the backing lists of the spinner adapters built in init. onFetchResult
     * changes them in place and then calls notifyDataSetChanged, so they must never be replaced
     * with new list objects.
     */
    private ArrayList<String> tujuanList = new ArrayList<String>();
    private ArrayList<String> agamaList = new ArrayList<String>();
    private ArrayList<String> maritalList = new ArrayList<String>();
    /**
     * The name list feeds the spinner and the code list is indexed by the spinner position when
     * submitting. Both must stay the same length and in the same order.
     */
    private ArrayList<String> namaSalesList = new ArrayList<String>();
    private ArrayList<String> kodeSalesList = new ArrayList<String>();
    /**
     * The project name/code pair works the same way as the sales pair: the spinner position
     * selects the code sent as KodeProject.
     */
    private ArrayList<String> namaProjectList = new ArrayList<String>();
    private ArrayList<String> kodeProjectList = new ArrayList<String>();

    /**
     * Receives a zero-based month. For example, picking 5 March 1990 gives monthOfYear 2, so the
     * string built is "3-5-1990 " and is read with the MM-dd-yyyy pattern.
     */
    private DatePickerDialog.OnDateSetListener dateListenerLahir = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            CustomerNewActivity.this.year = year;
            month = monthOfYear;
            day = dayOfMonth;
            Toast.makeText(CustomerNewActivity.this,
                    month + 1 + "-" + day + "-" + year + " ", Toast.LENGTH_SHORT).show();
            // The same picked date is formatted twice: a "dd MMMM yyyy" form for display and a
            // "yyyy-MM-dd" form kept for the request.
            tvTglLahir.setText(convertDate((month + 1) + "-" + day + "-" + year + " ", "MM-dd-yyyy", "dd MMMM yyyy"));
            tglLahirFormatted = convertDate((month + 1) + "-" + day + "-" + year + " ", "MM-dd-yyyy", "yyyy-MM-dd");
        }
    };

    /**
     * Works like the birth-date listener, but writes the KTP end-date view and
     * tglKtpAkhirFormatted instead.
     */
    private DatePickerDialog.OnDateSetListener dateListenerKtp = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            CustomerNewActivity.this.year = year;
            month = monthOfYear;
            day = dayOfMonth;
            Toast.makeText(CustomerNewActivity.this,
                    month + 1 + "-" + day + "-" + year + " ", Toast.LENGTH_SHORT).show();
            tvTglBerlakuKtp.setText(convertDate((month + 1) + "-" + day + "-" + year + " ", "MM-dd-yyyy", "dd MMMM yyyy"));
            tglKtpAkhirFormatted = convertDate((month + 1) + "-" + day + "-" + year + " ", "MM-dd-yyyy", "yyyy-MM-dd");
        }
    };

    /**
     * The spinner positions 1 to 7 match the order of the built-in agamaList entries, where
     * position 0 is "- Pilih -". The match is on exact upper-case strings, so the prospect value
     * must already be upper case to select anything.
     */
    private void selectAgama(Spinner spn, String agama){
        switch (agama){
            case "ISLAM":
                spn.setSelection(1);
                break;
            case "KRISTEN":
                spn.setSelection(2);
                break;
            case "KATOLIK":
                spn.setSelection(3);
                break;
            case "BUDHA":
                spn.setSelection(4);
                break;
            case "HINDU":
                spn.setSelection(5);
                break;
            case "KONGHUCU":
                spn.setSelection(6);
                break;
            case "LAINNYA":
                spn.setSelection(7);
                break;
            // Any other value leaves the spinner on its current selection.
            default:
                break;
        }
    }

    /**
     * Parses a timestamp such as "1990-03-05T00:00:00" with the server pattern. It shows it as "05
     * March 1990" (month name in the device's default locale) and keeps "1990-03-05" for the
     * request.
     */
    private void showFormattedDate(TextView tv, String dateString) {
        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMMM yyyy");
        SimpleDateFormat requestFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = serverFormat.parse(dateString);
            tv.setText(displayFormat.format(date));
            // This writes tglLahirFormatted whatever TextView is passed, so a prefilled birth date
            // is submitted without the user opening the picker.
            tglLahirFormatted = requestFormat.format(date);
        } catch (ParseException e) {
            Log.e(getLogTag(), e.toString());
        }
    }

    /**
     * Copies prospect fields into the form. When prospect is null, the first call throws, and
     * init's catch logs the exception. Because init calls this last, all view wiring is already
     * done by then.
     */
    private void fillFromProspect(){
        etNama.setText(prospect.getString("Nama"));
        etAlamat.setText(prospect.getString("Alamat"));
        etEmail.setText(prospect.getString("Email"));
        etNoHp.setText(prospect.getString("NoHP"));
        selectAgama(spnAgama, prospect.getString("Agama"));
        showFormattedDate(tvTglLahir, prospect.getString("TglLahir"));
    }

    /**
     * Uses click listeners rather than checked-change listeners, so isChecked() inside onClick
     * already reflects the new state after the user's tap.
     */
    private void setupCheckboxListeners(){
        cbSalesPendamping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbSalesPendamping.isChecked()) {
                    spnSalesPendamping.setEnabled(true);
                } else{
                    spnSalesPendamping.setEnabled(false);
                }
            }
        });

        cbAdminSales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbAdminSales.isChecked()) {
                    etAdminSales.setEnabled(true);
                    // Moves focus to the field as soon as it becomes editable.
                    etAdminSales.requestFocus();
                } else {
                    etAdminSales.setEnabled(false);
                }
            }
        });

        // Unchecked means the KTP end date is not entered. The view is disabled, shows the "Seumur
        // Hidup" hint, and any picked date is cleared from the display.
        cbTglAkhirKtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbTglAkhirKtp.isChecked()) {
                    tvTglBerlakuKtp.setEnabled(true);
                    tvTglBerlakuKtp.setHint("");
                } else{
                    tvTglBerlakuKtp.setEnabled(false);
                    tvTglBerlakuKtp.setHint("Seumur Hidup");
                    tvTglBerlakuKtp.setText("");
                }
            }
        });

        cbRepeatOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbRepeatOrder.isChecked()) {
                    spnProjectRepeat.setEnabled(true);
                } else{
                    spnProjectRepeat.setEnabled(false);
                }
            }
        });
    }

    /**
     * method is the id passed to fetchData: 1 is the closing-approval reply, 2 to 4 refill the
     * fixed lists (tujuan, agama, marital), 5 is sales and 6 is projects. Every failure, including
     * a JSONException when data is not the expected JSON shape, is caught and only logged.
     */
    @Override
    protected void onFetchResult(int method, ApiResult result, String status) {
        try {
            switch (method) {
                case 1: //closingApproval
                    // Any non-zero code or any message other than "200 OK" counts as a failure.
                    // The server's "Value" text is shown when the body parses to a JSONObject, and
                    // a generic toast with status is shown otherwise.
                    if (result.getCode() != 0 || !result.getMessage().equals("200 OK")) {
                        Object jResult = parseJson(result.getData());
                        if (jResult != null) {
                            if (jResult instanceof JSONObject){
                                JSONObject jObj = (JSONObject) jResult;
                                Toast.makeText(this, jObj.getString("Value"), Toast.LENGTH_LONG).show();
                            } else
                                Toast.makeText(getApplicationContext(), "Something Wrong!! [" + status + "]", Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(getApplicationContext(), "Something Wrong!! [" + status + "]", Toast.LENGTH_LONG).show();
                        break;
                    }
                    // On success the body is parsed again. Only a JSONObject whose "Value" is
                    // exactly "1" counts as approval. Any other Value is shown to the user, and a
                    // JSONArray body is ignored.
                    Object jResult_ = parseJson(result.getData());
                    if (jResult_ != null) {
                        if (jResult_ instanceof JSONObject) {
                            JSONObject jObj = (JSONObject) jResult_;
                            if (jObj.getString("Value").equals("1")) {
                                // The payment summary screen receives the contract number from the
                                // reply and the project from the DATA_PROJECT extra. It also
                                // receives the customer email from the form, the original DATA
                                // extra, nilaiBooking and the submitted parameter Bundle.
                                JsonRecord proyek = new JsonRecord(getIntent().getStringExtra("DATA_PROJECT"));
                                registrationResult = jObj;
                                Intent intent = new Intent(this, RingkasanPembayaranActivity.class);
                                intent.putExtra("DATA_NOKONTRAK", jObj.getString("NoKontrak"));
                                intent.putExtra("DATA_PROJECTID", proyek.getString("Kode"));
                                intent.putExtra("Email", etEmail.getText().toString().trim());
                                intent.putExtra("DATA_PROJECT", proyek.toString());
                                intent.putExtra("DATA", getIntent().getStringExtra("DATA"));
                                intent.putExtra("NILAI_BOOKING", nilaiBooking);
                                intent.putExtra("DATA_TRANSAKSI", dataTransaksi);
                                // Request code 1 is matched in onActivityResult, which closes this
                                // screen when the summary returns RESULT_OK.
                                startActivityForResult(intent, 1);
                            } else {
                                if (jObj.getString("Value") != null)
                                    Toast.makeText(this, jObj.getString("Value"), Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(this, jObj.getString("Message"), Toast.LENGTH_SHORT).show();
                            }
                        } else if (jResult_ instanceof JSONArray) {
                        }
                    }
                    break;
                // Cases 2 to 4 share one rule: a non-empty response replaces the list and puts "-
                // Pilih -" back at index 0, while an empty response keeps the existing list. The
                // validation relies on that header entry.
                case 2:
                    JSONArray tujuanRows = new JSONArray(result.getData());
                    if (tujuanRows.length()>0){
                        tujuanList.clear();
                        tujuanList.add("- Pilih -");
                    }
                    for(int i=0;i<tujuanRows.length();i++){
                        JSONObject jsnObj = tujuanRows.getJSONObject(i);
                        tujuanList.add(jsnObj.getString("Tujuan"));
                        // The adapter is notified after every added row. It wraps tujuanList
                        // itself, so the spinner shows the new rows.
                        adapterTujuan.notifyDataSetChanged();
                    }
                    break;
                case 3:
                    JSONArray agamaRows = new JSONArray(result.getData());
                    if (agamaRows.length()>0){
                        agamaList.clear();
                        agamaList.add("- Pilih -");
                    }
                    for(int i=0;i<agamaRows.length();i++){
                        JSONObject jsnObj = agamaRows.getJSONObject(i);
                        agamaList.add(jsnObj.getString("Agama"));
                        adapterAgama.notifyDataSetChanged();
                    }
                    break;
                case 4:
                    JSONArray maritalRows = new JSONArray(result.getData());
                    if (maritalRows.length()>0){
                        maritalList.clear();
                        maritalList.add("- Pilih -");
                    }
                    for(int i=0;i<maritalRows.length();i++){
                        JSONObject jsnObj = maritalRows.getJSONObject(i);
                        maritalList.add(jsnObj.getString("Marital"));
                        adapterMarital.notifyDataSetChanged();
                    }
                    break;
                case 5:
                    // Both lists get the header first, which keeps them aligned. For example, rows
                    // [{Nama:"A",KodeSales:"S1"}] give ["- Pilih -","A"] and ["- Pilih -","S1"],
                    // so choosing position 1 sends "S1".
                    JSONArray salesRows = new JSONArray(result.getData());
                    if (salesRows.length()>0){
                        namaSalesList.clear();
                        kodeSalesList.clear();
                        namaSalesList.add("- Pilih -");
                        kodeSalesList.add("- Pilih -");
                    }
                    for(int i=0;i<salesRows.length();i++){
                        JSONObject jsnObj = salesRows.getJSONObject(i);
                        namaSalesList.add(jsnObj.getString("Nama"));
                        kodeSalesList.add(jsnObj.getString("KodeSales"));
                        adapterSalesPendamping.notifyDataSetChanged();
                    }
                    break;
                // Same replace-with-header rule as the sales case. Here the loop sits inside the
                // length check, which behaves the same because an empty array runs no iterations.
                case 6:
                    JSONArray project = new JSONArray(result.getData());
                    if (project.length()>0){
                        namaProjectList.clear();
                        kodeProjectList.clear();
                        namaProjectList.add("- Pilih -");
                        kodeProjectList.add("- Pilih -");
                        for(int i=0;i<project.length();i++){
                            JSONObject jsnObj = project.getJSONObject(i);
                            namaProjectList.add(jsnObj.getString("NamaProject"));
                            kodeProjectList.add(jsnObj.getString("Kode"));
                            adapterProjectRepeat.notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        } catch (Error e){
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    /**
     * setContentView must run before any findViewById. Every step sits in one try, so an exception
     * part-way through leaves the later views unbound and is only logged.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getLayoutId());
        setActionBarTitle("Registrasi Customer");
        try {
            nilaiBooking = getIntent().getIntExtra("NILAI_BOOKING", 0);
            try {
                // A missing or bad "Prospect" extra is tolerated here, leaving prospect null for
                // fillFromProspect and for the ProspectID in the request.
                prospect = new JsonRecord(getIntent().getStringExtra("Prospect"));
            } catch (Exception e) {
                Log.e(getLogTag(), e.toString());
            }
            //Layout Badan Hukum
            llBadanHukum = findViewById(R.id.ll_badanHukumChecked);

            //TextView
            tvTglLahir = findViewById(R.id._1_txvw_01);
            tvTglBerlakuKtp = findViewById(R.id.tv_tglBerlakuKTP);
            // Attaches the click listeners now, because both date views have just been bound.
            setupDatePickers();

            //Tanggal Ktp dan Tanggal Lahir
            Calendar cal = Calendar.getInstance();
            // Seeds the shared date fields with today's date. onCreateDialog seeds them again when
            // it builds a dialog.
            day = cal.get(Calendar.DAY_OF_MONTH);
            month = cal.get(Calendar.MONTH);
            year = cal.get(Calendar.YEAR);

            //EditText
            etNama = findViewById(R.id._1_edtx_01);
            etAlamat = findViewById(R.id._1_edtx_02);
            etEmail = findViewById(R.id._1_edtx_05);
            etTelpon = findViewById(R.id._1_edtx_06);
            etNoHp = findViewById(R.id._1_edtx_07);
            etNpwp = findViewById(R.id._1_edtx_08);
            etKtp = findViewById(R.id._1_edtx_09);
            etPekerjaan = findViewById(R.id._1_edtx_10);
            etNamaKorporasi = findViewById(R.id.et_namaKorporasi);
            etJabatanKorporasi = findViewById(R.id.et_jabatanKorporasi);
            etNoSkKorporasi = findViewById(R.id.et_noSkKorporasi);
            etBentukKorporasi = findViewById(R.id.et_bentukKorporasi);
            etAdminSales = findViewById(R.id.et_adminSales);
            etKeterangan = findViewById(R.id.edtx_keterangan);

            //Spinner
            spnAgama = findViewById(R.id._1_spnr_01);
            spnMarital = findViewById(R.id._1_spnr_02);
            spnTujuan = findViewById(R.id._1_spnr_03);
            spnSalesPendamping = findViewById(R.id.spnr_salePendamping);
            spnProjectRepeat = findViewById(R.id.spnr_projectRepeat);

            //RadioButton
            rgTipeCustomer = findViewById(R.id.rg_tipeCustomer);
            rbPerorangan = findViewById(R.id.rb_perorangan);
            rbBadanHukum = findViewById(R.id.rb_badanHukum);
            rgKewarganegaraan = findViewById(R.id.rdgrp_kewarganegaraan);
            rbWni = findViewById(R.id.rb_wni);
            rbWna = findViewById(R.id.rb_wna);

            //CheckBox
            cbSalesPendamping = findViewById(R.id.cbx_salesPendamping);
            cbAdminSales = findViewById(R.id.cbx_adminSales);
            cbTglAkhirKtp = findViewById(R.id.cbx_tglAkhirKtp);
            cbRepeatOrder = findViewById(R.id.cbx_repeatOrder);
            // The two dependent spinners start disabled to match their unchecked boxes. Afterwards
            // only the checkbox clicks change that state.
            if (!cbSalesPendamping.isChecked())
                spnSalesPendamping.setEnabled(false);
            if (!cbRepeatOrder.isChecked())
                spnProjectRepeat.setEnabled(false);
            setupCheckboxListeners();

            // Only rb_badanHukum reveals the corporate fields. rb_perorangan hides them, and
            // validateAndSubmit clears them in that case.
            rgTipeCustomer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.rb_perorangan) {
                        llBadanHukum.setVisibility(View.GONE);
                    } else if (checkedId == R.id.rb_badanHukum) {
                        llBadanHukum.setVisibility(View.VISIBLE);
                    }
                }
            });

            // The order here fixes the positions that selectAgama uses (ISLAM = 1 … LAINNYA = 7).
            agamaList.add("- Pilih -");
            agamaList.add("Islam");
            agamaList.add("Kristen");
            agamaList.add("Katolik");
            agamaList.add("Budha");
            agamaList.add("Hindu");
            agamaList.add("Konghucu");
            agamaList.add("Lainnya");

            maritalList.add("- Pilih -");
            maritalList.add("Menikah");
            maritalList.add("Belum Menikah");
            maritalList.add("Cerai");
            maritalList.add("Lain-lain");

            tujuanList.add("- Pilih -");
            tujuanList.add("Investasi");
            tujuanList.add("Jual Kembali");
            tujuanList.add("Dipakai Sendiri");
            tujuanList.add("Lainnya");

            // The sales list starts with just the header so its spinner is not empty before the
            // sales response arrives. The project list starts empty until its response arrives.
            namaSalesList.add("- Pilih -");
            // Each adapter wraps the field list object directly. That is why onFetchResult edits
            // these lists in place and only calls notifyDataSetChanged.
            adapterAgama = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, agamaList);
            adapterMarital = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, maritalList);
            adapterTujuan = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tujuanList);
            adapterSalesPendamping = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, namaSalesList);
            adapterProjectRepeat = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, namaProjectList);

            spnAgama.setAdapter(adapterAgama);
            spnMarital.setAdapter(adapterMarital);
            spnTujuan.setAdapter(adapterTujuan);
            spnSalesPendamping.setAdapter(adapterSalesPendamping);
            spnProjectRepeat.setAdapter(adapterProjectRepeat);
            btnSubmit = findViewById(R.id._1_bttn_01);
            btnSubmit.setOnClickListener(this);
            // The list requests start only after the adapters exist, because their results call
            // notifyDataSetChanged on them.
            loadSalesList();
            loadProjectList();

            fillFromProspect();
        } catch (Exception| Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    @Override
    protected String getLogTag() {
        return "CustomerNewActivity";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_new_customer;
    }

    /**
     * Asks for the sales list of the signed-in user's email under method id 5. An exception, for
     * example when no user is in the session, is logged and the spinner keeps only its header.
     */
    public void loadSalesList() {
        try{
            Bundle param = new Bundle();
            param.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
            fetchData(5, ApiClient.getInstance().getListSales(param), true);
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    /**
     * Project list request under id 6, scoped to the current user's email. Unlike loadSalesList,
     * it catches only Exception, not Error.
     */
    public void loadProjectList() {
        try {
            Bundle param = new Bundle();
            param.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
            fetchData(6, ApiClient.getInstance().getListProject(param), true);
        } catch (Exception e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    /**
     * Checks run in a fixed order and the first failing one shows a toast and returns, so only one
     * message appears per tap. Empty checks use the raw text, while length checks use trimmed
     * text.
     */
    public void validateAndSubmit() {
        try {
            if (etNama.getText().toString().isEmpty()) {
                Toast.makeText(getApplicationContext(), "Nama tidak boleh kosong.", Toast.LENGTH_LONG).show();
                return;
            }
            if (etAlamat.getText().toString().isEmpty()) {
                Toast.makeText(getApplicationContext(), "Alamat tidak boleh kosong.", Toast.LENGTH_LONG).show();
                return;
            }
            if (tvTglLahir.getText().toString().isEmpty()) {
                Toast.makeText(getApplicationContext(), "Tanggal Lahir tidak boleh kosong.", Toast.LENGTH_LONG).show();
                return;
            }
            if (!etTelpon.getText().toString().isEmpty() && (etTelpon.getText().toString().trim().length() < 7) || (etTelpon.getText().toString().trim().length() > 13)) {
                Toast.makeText(getApplicationContext(), "No Telpon tidak boleh lebih dari 13 digit dan kurang dari 7 digit", Toast.LENGTH_SHORT).show();
                return;
            }
            if (etNoHp.getText().toString().isEmpty()) {
                Toast.makeText(getApplicationContext(), "No HP tidak boleh kosong.", Toast.LENGTH_LONG).show();
                return;
            }
            // Mobile number length must be 9 to 13 characters after trimming; 8 or 14 characters
            // is rejected.
            if ((etNoHp.getText().toString().trim().length() < 9) || (etNoHp.getText().toString().trim().length() > 13)) {
                Toast.makeText(getApplicationContext(), "No HP tidak boleh lebih dari 13 digit dan kurang dari 9 digit", Toast.LENGTH_SHORT).show();
                return;
            }
            if (etNpwp.getText().toString().isEmpty()) {
                Toast.makeText(getApplicationContext(), "NPWP tidak boleh kosong.", Toast.LENGTH_LONG).show();
                return;
            }
            // NPWP must be exactly 15 characters after trimming and KTP exactly 16. Only the
            // length is checked, not whether the characters are digits.
            if (etNpwp.getText().toString().trim().length() != 15) {
                Toast.makeText(getApplicationContext(), "NPWP harus 15 digit", Toast.LENGTH_SHORT).show();
                return;
            }
            if (etKtp.getText().toString().isEmpty()) {
                Toast.makeText(getApplicationContext(), "KTP tidak boleh kosong.", Toast.LENGTH_LONG).show();
                return;
            }
            if (etKtp.getText().toString().trim().length() != 16) {
                Toast.makeText(getApplicationContext(), "KTP harus 16 digit", Toast.LENGTH_SHORT).show();
                return;
            }
            if (etPekerjaan.getText().toString().isEmpty()) {
                Toast.makeText(getApplicationContext(), "Pekerjaan harus diisi.", Toast.LENGTH_LONG).show();
                return;
            }
            if (!rbWni.isChecked() && !rbWna.isChecked()) {
                Toast.makeText(getApplicationContext(), "Pilih Kewarganegaraan", Toast.LENGTH_LONG).show();
                return;
            }
            // A spinner counts as unselected when its item is empty or still the "- Pilih -"
            // header at position 0.
            if (String.valueOf(spnAgama.getSelectedItem()).trim().isEmpty() || String.valueOf(spnAgama.getSelectedItem()).trim().equals("- Pilih -")) {
                Toast.makeText(getApplicationContext(), "Pilih Jenis Agama.", Toast.LENGTH_LONG).show();
                return;
            }
            if (String.valueOf(spnMarital.getSelectedItem()).trim().isEmpty() || String.valueOf(spnMarital.getSelectedItem()).trim().equals("- Pilih -")) {
                Toast.makeText(getApplicationContext(), "Pilih Marital Status.", Toast.LENGTH_LONG).show();
                return;
            }
            if (String.valueOf(spnTujuan.getSelectedItem()).trim().isEmpty() || String.valueOf(spnTujuan.getSelectedItem()).trim().equals("- Pilih -")) {
                Toast.makeText(getApplicationContext(), "Pilih Tujuan Pembelian.", Toast.LENGTH_LONG).show();
                return;
            }
            // An end date is required only when the box is ticked. Unticked means no end date is
            // entered and a fixed value is sent instead.
            if (cbTglAkhirKtp.isChecked() && (tvTglBerlakuKtp.getText().toString().isEmpty())) {
                Toast.makeText(getApplicationContext(), "Tanggal Akhir KTP Tidak Boleh Kosong", Toast.LENGTH_LONG).show();
                tvTglBerlakuKtp.requestFocus();
                return;
            }
            if (cbRepeatOrder.isChecked() && (String.valueOf(spnProjectRepeat.getSelectedItem()).trim().equals("- Pilih -") || String.valueOf(spnProjectRepeat.getSelectedItem()).trim().isEmpty())) {
                Toast.makeText(getApplicationContext(), "Pilih Project Repeat Order!", Toast.LENGTH_LONG).show();
                spnProjectRepeat.requestFocus();
                return;
            }
            if (!rbPerorangan.isChecked() && !rbBadanHukum.isChecked()) {
                Toast.makeText(getApplicationContext(), "Pilih Tipe Customer", Toast.LENGTH_LONG).show();
                return;
            }
            // For a legal entity the four corporate fields are checked in order and focus moves to
            // the first empty one.
            if (rbBadanHukum.isChecked()) {
                if (etNamaKorporasi.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Nama Penanggung Jawab Koperasi Tidak Boleh Kosong", Toast.LENGTH_LONG).show();
                    etNamaKorporasi.requestFocus();
                    return;
                } else if (etJabatanKorporasi.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Jabatan Korporasi Tidak Boleh Kosong", Toast.LENGTH_LONG).show();
                    etJabatanKorporasi.requestFocus();
                    return;
                } else if (etNoSkKorporasi.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "No.SK Korporasi Tidak Boleh Kosong", Toast.LENGTH_LONG).show();
                    etNoSkKorporasi.requestFocus();
                    return;
                } else if (etBentukKorporasi.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Bentuk Korporasi Tidak Boleh Kosong", Toast.LENGTH_LONG).show();
                    etBentukKorporasi.requestFocus();
                    return;
                }
            } else if (rbPerorangan.isChecked()) {
                // For an individual any corporate text typed earlier is wiped, so the form stays
                // consistent with the empty strings sent for those keys.
                etNamaKorporasi.setText("");
                etJabatanKorporasi.setText("");
                etNoSkKorporasi.setText("");
                etBentukKorporasi.setText("");
            }
            if (cbSalesPendamping.isChecked() && (String.valueOf(spnSalesPendamping.getSelectedItem()).trim().isEmpty() || String.valueOf(spnSalesPendamping.getSelectedItem()).trim().equals("- Pilih -"))) {
                Toast.makeText(getApplicationContext(), "Pilih Sales Pendamping", Toast.LENGTH_LONG).show();
                return;
            }

            // The else branch runs only when all checks above passed. It builds the request Bundle
            // from the form and the launching Intent.
            if (cbAdminSales.isChecked() && etAdminSales.getText().toString().isEmpty()) {
                Toast.makeText(getApplicationContext(), "Admin Sales Tidak Boleh Kosong", Toast.LENGTH_LONG).show();
                etAdminSales.requestFocus();
                return;
            } else {
                Bundle param = new Bundle();
                // The project, unit and scheme come from the DATA_PROJECT, DATA and SCHEMEID
                // extras. A missing DATA_PROJECT or DATA makes these lines throw, and the outer
                // catch toasts the exception text.
                JsonRecord proyek = new JsonRecord(getIntent().getStringExtra("DATA_PROJECT"));
                JsonRecord unit = new JsonRecord(getIntent().getStringExtra("DATA"));
                String schemeCashTop = getIntent().getStringExtra("SCHEMEID");
                param.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
                param.putString("Project", proyek.getString("Kode"));

                if (cbRepeatOrder.isChecked()) {
                    param.putString("RepeatOrder", "true");
                    int projectPosition = spnProjectRepeat.getSelectedItemPosition();
                    // The spinner position indexes the parallel code list, so position 0 would
                    // send the header text; the repeat-order check above already rejects position
                    // 0.
                    param.putString("KodeProject", kodeProjectList.get(projectPosition));
                } else {
                    param.putString("RepeatOrder", "false");
                    param.putString("KodeProject", "");
                }

                param.putString("IDScheme", schemeCashTop);
                param.putString("NoStock", unit.getString("NoStock"));
                param.putString("Nama", etNama.getText().toString().trim());
                param.putString("Alamat", etAlamat.getText().toString().trim());
                param.putString("AlamatKoresponden", "-");
                param.putString("TglLahir", tglLahirFormatted);
                param.putString("Agama", String.valueOf(spnAgama.getSelectedItem()).trim());
                param.putString("EmailCustomer", etEmail.getText().toString().trim());
                // An empty phone is sent as "-"; the same is done for Keterangan, and
                // AlamatKoresponden is always "-".
                String NoTelp = etTelpon.getText().toString().trim();
                if (NoTelp.isEmpty()) {
                    NoTelp = "-";
                }
                param.putString("NoTelp", NoTelp);
                param.putString("NoHP", etNoHp.getText().toString().trim());
                param.putString("NPWP", etNpwp.getText().toString().trim());
                param.putString("NoKTP", etKtp.getText().toString().trim());
                param.putString("Marital", String.valueOf(spnMarital.getSelectedItem()).trim());
                param.putString("Pekerjaan", etPekerjaan.getText().toString().trim());
                param.putString("TujuanPembelian", String.valueOf(spnTujuan.getSelectedItem()).trim());
                String keterangan = etKeterangan.getText().toString().trim();
                param.putString("Keterangan", keterangan.isEmpty() ? "-" : keterangan);

                // The earlier check already requires WNI or WNA to be chosen.
                if (rbWni.isChecked()) {
                    param.putString("Kewarganegaraan", "WNI");
                } else if (rbWna.isChecked()) {
                    param.putString("Kewarganegaraan", "WNA");
                } else {
                    Toast.makeText(this, "Pilih kewarganegaraan", Toast.LENGTH_SHORT).show();
                    return;
                }

                // KTPSU is "false" with the picked end date when the box is ticked, and "true"
                // with a fixed date otherwise.
                if (cbTglAkhirKtp.isChecked()){
                    param.putString("KTPSU", "false");
                    param.putString("TglKTPAkhir", tglKtpAkhirFormatted);
                }
                else {
                    param.putString("KTPSU", "true");
                    param.putString("TglKTPAkhir", "1900-01-01");
                }
                // TipeCs is the visible label of the chosen radio button, so changing that label
                // text changes the value sent.
                if (rbPerorangan.isChecked()) {
                    param.putString("TipeCs", rbPerorangan.getText().toString().trim());
                    param.putString("Penanggungjawab", String.valueOf(""));
                    param.putString("JabatanKorp", String.valueOf(""));
                    param.putString("NoSKKorp", String.valueOf(""));
                    param.putString("BentukKorp", String.valueOf(""));
                } else if (rbBadanHukum.isChecked()) {
                    param.putString("TipeCs", rbBadanHukum.getText().toString().trim());
                    param.putString("Penanggungjawab", etNamaKorporasi.getText().toString().trim());
                    param.putString("JabatanKorp", etJabatanKorporasi.getText().toString().trim());
                    param.putString("NoSKKorp", etNoSkKorporasi.getText().toString().trim());
                    param.putString("BentukKorp", etBentukKorporasi.getText().toString().trim());
                }
                // Sends the code from kodeSalesList at the spinner position. The validation above
                // has already excluded the "- Pilih -" entry.
                if (cbSalesPendamping.isChecked()) {
                    int position = spnSalesPendamping.getSelectedItemPosition();
                    param.putString("SalesPendamping", kodeSalesList.get(position));
                } else {
                    param.putString("SalesPendamping", String.valueOf(""));
                }
                if (cbAdminSales.isChecked()) {
                    param.putString("AdminSales", etAdminSales.getText().toString().trim());
                } else {
                    param.putString("AdminSales", String.valueOf(""));
                }

                // A screen opened without a "Prospect" extra has no prospect and sends an empty id.
                param.putString("ProspectID", prospect == null ? "" : prospect.getString("ProspectID"));
                // Saved before the request is sent so a successful reply can forward the exact
                // parameters to the next screen.
                dataTransaksi = param;
                Log.e(getLogTag(), param.toString());
                // Method id 1 routes the reply to the closing-approval branch of onFetchResult.
                fetchData(1, ApiClient.getInstance().closingApproval(param), true);
            }
        } catch (Exception e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        } catch (Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Closes this screen with RESULT_OK only when the payment summary it launched (request 1)
     * returned RESULT_OK. Any other request code closes it without setting a result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                case 1:
                    if (resultCode == Activity.RESULT_OK) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                    break;
                default:
                    finish();
                    break;
            }
        } catch (Exception e) {
            Log.e("CustomerNewActivity", Log.getStackTraceString(e));
        } catch (Error e) {
            Log.e("CustomerNewActivity", Log.getStackTraceString(e));
        }
    }

    /**
     * The superclass handles the back press first; finish() then makes sure this screen is closed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        try {
            // Only btnSubmit is registered with this listener, so any other view is ignored.
            if (view.equals(btnSubmit)) {
                validateAndSubmit();
            }
        } catch (Exception e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        } catch (Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    /**
     * Activity-managed dialogs are created once per id and reused by later showDialog calls. The
     * reset to today therefore sets only the first date offered for each id, and it also
     * overwrites the shared year/month/day fields.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // ambil tanggal hari ini
        Calendar now = Calendar.getInstance();
        now.setTime(new Date(System.currentTimeMillis()));
        day = now.get(Calendar.DAY_OF_MONTH);
        month = now.get(Calendar.MONTH);
        year = now.get(Calendar.YEAR);

        // buat dialog baru untuk date picker, dengan mengeset tanggal hari ini sbg pilihan default
        switch (id) {
            // 999 and 998 are the ids requested by setupDatePickers for the birth date and the KTP
            // end date. Any other id returns null.
            case 999:
                return new DatePickerDialog(this, dateListenerLahir,
                        year, month, day);
            case 998:
                return new DatePickerDialog(this, dateListenerKtp,
                        year, month, day);
            default:
                return null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defers every menu item to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Links each date view to its dialog id. The matching listener is chosen in onCreateDialog, so
     * the ids here and there must stay in sync.
     */
    public void setupDatePickers() {
        tvTglLahir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(999);
            }
        });

        tvTglBerlakuKtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(998);
            }
        });
    }


}

/*
 * Lists the follow-ups of one prospect, whose record arrives as a JSON string in the "Prospect"
 * extra, and lets the user add a follow-up or open one in ProspectDetailFollowUpActivity.
 * loadFollowUps swaps the list for a progress bar and fetches the data; parseFollowUps builds
 * FollowUp objects, each with its comments from parseComments, and showFollowUps puts them in a
 * new adapter. The floating button opens showAddDialog, whose OK passes the text to addFollowUp,
 * which saves it and on a "1" reply reloads through onFollowUpAdded. Tapping a row starts the
 * detail screen with request code 1, and a RESULT_OK return reloads the list. The prospect ID is
 * read again from the extra each time it is needed rather than kept in a field.
 */
package com.dalbeto.esalesmustika.scope.prospek.followup;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import okhttp3.ResponseBody;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.api2.ApiClient;
import com.dalbeto.esalesmustika.app.engine.util.DimenUtil;
import com.dalbeto.esalesmustika.app.model.FollowUp;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;
import com.dalbeto.esalesmustika.scope.prospek.adapter.FollowUpListAdapter;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProspectListFollowUpActivity extends BaseActivity
        implements AdapterView.OnItemClickListener {

    private ListView followUpList;
    private ProgressBar loadingBar;

    /**
     * Holds the list from the last array reply of loadFollowUps; an object reply, an error or a
     * failure leaves it as it was.
     */
    private List<FollowUp> followUps = null;
    private FollowUpListAdapter followUpAdapter = null;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getLayoutId());

        // Stays null if building the record throws NullPointerException; then no subtitle is set
        // and no first load starts, so the list stays empty until a follow-up is added.
        JsonRecord jsonRecord = null;
        try {
            jsonRecord = new JsonRecord(getIntent().getStringExtra("Prospect"));
        } catch (NullPointerException e) {
            Log.e(getLogTag(), e.toString(), e);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            if (jsonRecord != null) {
                getSupportActionBar().setSubtitle(jsonRecord.getString("Nama"));
            }
        }

        // The button only opens the input dialog; nothing is saved until OK is pressed there.
        FloatingActionButton fabAdd = findViewById(R.id.fab_add);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog(v);
            }
        });

        followUpList = findViewById(R.id.list_followUp);
        loadingBar = findViewById(R.id.prg_loading);

        // Row taps go to onItemClick, which opens the detail screen for the tapped follow-up.
        followUpList.setOnItemClickListener(this);

        if (jsonRecord != null) {
            loadFollowUps(jsonRecord.getString("ProspectID"));
        }
    }

    @Override
    protected String getLogTag() {
        return getClass().getSimpleName();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_prospect_list_follow_up;
    }

    /**
     * Only request code 1, the detail screen, is handled. The reload reads the prospect from this
     * activity's own "Prospect" extra, not from the result intent passed in. Any failure there is
     * logged and the list is left as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    try {
                        JsonRecord jsonRecord = new JsonRecord(getIntent().getStringExtra("Prospect"));
                        String prospectId = jsonRecord.getString("ProspectID");
                        loadFollowUps(prospectId);
                    } catch (Exception e) {
                        Log.e(getLogTag(), e.toString(), e);
                    }
                }
                break;
            default:
                Toast.makeText(this, "No Action!", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item at the tapped position is cast to FollowUp and passed whole under
        // "DATA", the key the detail screen reads. Request code 1 is the only code
        // onActivityResult acts on.
        FollowUp followUp = (FollowUp) parent.getItemAtPosition(position);
        Intent intent = new Intent(this, ProspectDetailFollowUpActivity.class);
        intent.putExtra("DATA", followUp);
        startActivityForResult(intent, 1);
    }

    /**
     * Parses the nested "Komentar" array of one follow-up, with the same rules as the detail
     * screen: a row lacking any of the five string keys is logged and skipped, and a null array
     * gives a toast and an empty list.
     */
    private List<FollowUp.Comment> parseComments(JSONArray data) {
        List<FollowUp.Comment> comments = new ArrayList<>();
        if (data != null) {
            if (data.length() > 0)
                for (int i = 0; i < data.length(); i++) {
                    FollowUp.Comment comment = new FollowUp.Comment();
                    try {
                        JSONObject dataObject = data.getJSONObject(i);
                        comment.setInputDate(dataObject.getString("TglInput"));
                        comment.setUserId(dataObject.getString("UserID"));
                        comment.setFollowUpId(dataObject.getString("FollowUpID"));
                        comment.setComment(dataObject.getString("Comment"));
                        comment.setInputBy(dataObject.getString("InputBy"));

                        comments.add(comment);
                    } catch (JSONException e) {
                        Log.e(getLogTag(), "++++-------++++\n" +
                                "---->>> Komentar on row " + i + " not added", e);
                    }
                }
        } else Toast.makeText(this, "Null data on Komentar", Toast.LENGTH_SHORT).show();
        return comments;
    }

    /**
     * Builds one FollowUp per row from six string keys plus its nested comments. getJSONArray
     * throws when "Komentar" is missing or is not an array, so such a row is dropped as a whole,
     * just like one missing a string key. For example, three rows where the second has no "Ket"
     * give a list of two. An empty array toasts "No data to show" and a null one "Null data"; both
     * return an empty list.
     */
    private List<FollowUp> parseFollowUps(JSONArray data) {
        List<FollowUp> followUps = new ArrayList<>();
        if (data != null) {
            if (data.length() > 0)
                for (int i = 0; i < data.length(); i++) {
                    FollowUp followUp = new FollowUp();
                    try {
                        JSONObject jsonObject = data.getJSONObject(i);
                        followUp.setFollowUpId(jsonObject.getString("FollowUpID"));
                        followUp.setNote(jsonObject.getString("Ket"));
                        followUp.setName(jsonObject.getString("Nama"));
                        followUp.setProspectId(jsonObject.getString("ProspectID"));
                        followUp.setUserId(jsonObject.getString("UserID"));
                        followUp.setInputDate(jsonObject.getString("TglInput"));
                        JSONArray komentar = jsonObject.getJSONArray("Komentar");
                        List<FollowUp.Comment> comments = parseComments(komentar);
                        followUp.setComments(comments);

                        followUps.add(followUp);
                    } catch (JSONException e) {
                        Log.e(getLogTag(), "++++-------++++\n" +
                                "---->>> FollowUp on row " + i + " not added", e);
                    }
                }
            else Toast.makeText(this, "No data to show", Toast.LENGTH_SHORT).show();
        } else Toast.makeText(this, "Null data", Toast.LENGTH_SHORT).show();
        return followUps;
    }

    /**
     * A new adapter is built on each load instead of the old one being refilled.
     */
    private void showFollowUps(List<FollowUp> followUps) {
        followUpAdapter = new FollowUpListAdapter(this, followUps);
        followUpList.setAdapter(followUpAdapter);
    }

    /**
     * showLoading hides the list until a callback calls showList, which happens on success, error
     * and failure alike. An array reply replaces the follow-ups; an object reply only shows its
     * "Value" as a toast and leaves the shown list untouched.
     */
    private void loadFollowUps(final String prospectId) {
        showLoading();
        ApiClient.fetchFollowUps(prospectId, new ApiClient.ApiCallback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            Object json = ProspectListFollowUpActivity.this.parseJson(response.body().string());
                            if (json instanceof JSONObject) {
                                JSONObject dataObject = (JSONObject) json;
                                // A missing "Value" is only logged here, and the list is still
                                // shown again below.
                                try {
                                    String value = dataObject.getString("Value");
                                    // "0" means there are no follow ups yet
                                    if (value.equals("0")) {
                                        value = "Tidak ada data Follow Up";
                                    }
                                    Toast.makeText(getApplicationContext(), value, Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    Log.e(getLogTag(), e.toString(), e);
                                } catch (NullPointerException e) {
                                    Log.e(getLogTag(), e.toString(), e);
                                }
                            } else if (json instanceof JSONArray) {
                                JSONArray dataArray = (JSONArray) json;
                                followUps = parseFollowUps(dataArray);
                                showFollowUps(followUps);
                            }
                        } catch (JSONException | IOException e) {
                            Log.e(getLogTag(), e.toString(), e);
                        }
                    }
                } else Toast.makeText(getApplicationContext(), "Something Problem", Toast.LENGTH_SHORT).show();
                // Reached after every branch above, including a null body or a caught parse error,
                // so the progress bar is hidden again.
                showList();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(getLogTag(), t.toString(), t);
                loadingBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Connection Failed", Toast.LENGTH_SHORT).show();
                showList();
            }
        });
    }

    /**
     * Made non-cancelable so the user cannot close it while the save is running; both callbacks of
     * addFollowUp dismiss it.
     */
    private void setupLoadingDialog(ProgressDialog progressDialog) {
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
    }

    /**
     * The empty check is on the untrimmed text, so only a truly empty note is refused and a note
     * of spaces is sent.
     */
    private void addFollowUp(final String note) {
        if (note.isEmpty()) {
            Toast.makeText(this, "Keterangan Kosong!", Toast.LENGTH_SHORT).show();
        } else {
            JsonRecord jsonRecord = null;
            try {
                jsonRecord = new JsonRecord(getIntent().getStringExtra("Prospect"));
            } catch (NullPointerException e) {
                // Without the extra there is no prospect to add the follow up to.
                Log.e(getLogTag(), e.toString(), e);
                return;
            }

            // Reached only when the record was built, since the catch above returns.
            final String prospectId = jsonRecord.getString("ProspectID");

            final ProgressDialog progressDialog = new ProgressDialog(this);
            setupLoadingDialog(progressDialog);
            progressDialog.show();
            ApiClient.saveFollowUp(prospectId, note, new ApiClient.ApiCallback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                Object json = parseJson(response.body().string());

                                if (json instanceof JSONObject) {
                                    JSONObject dataObject = (JSONObject) json;
                                    String value = dataObject.getString("Value");
                                    // "1" means the follow up was stored
                                    if (value.equals("1")) {
                                        // Success reloads the list through loadFollowUps, whose
                                        // progress bar shows while this dialog is dismissed below.
                                        onFollowUpAdded(prospectId);
                                    } else {
                                        Toast.makeText(getApplicationContext(), value, Toast.LENGTH_SHORT).show();
                                    }
                                } else if (json instanceof JSONArray) {
                                    Log.e(getLogTag(), "Json is array on regist Follow Up SA");
                                }
                            } catch (JSONException | IOException e) {
                                Log.e(getLogTag(), e.toString(), e);
                            }
                        }
                    } else Toast.makeText(getApplicationContext(), "Something Problem!", Toast.LENGTH_SHORT).show();
                    // Runs after every branch above, so the dialog closes even when the reply
                    // cannot be read.
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e(getLogTag(), t.toString(), t);
                    Toast.makeText(getApplicationContext(), "Connection Failed", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * The ID passed in is the one used for the save, so the reload shows the list the new
     * follow-up was added to.
     */
    private void onFollowUpAdded(String prospectId) {
        Toast.makeText(ProspectListFollowUpActivity.this, "Follow Up Ditambahkan", Toast.LENGTH_SHORT).show();
        loadFollowUps(prospectId);
    }

    /**
     * The screen has two states, toggled by this method and showList: progress bar shown with the
     * list hidden, or the reverse.
     */
    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        followUpList.setVisibility(View.GONE);
    }

    private void showList() {
        followUpList.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Builds the input dialog in code: one EditText inside a LinearLayout, with left and right
     * margins from DimenUtil.dpToPx(this, 18) and none above or below.
     */
    private void showAddDialog(final View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Masukan Judul");

        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = DimenUtil.dpToPx(this, 18);
        lparam.setMargins(margin, 0, margin, 0);
        final EditText input = new EditText(this);
        input.setHint("Judul Follow Up");
        input.setLayoutParams(lparam);
        layout.addView(input);

        builder.setView(layout);

        // A null listener still closes the dialog on CANCEL, with nothing saved.
        builder.setNegativeButton("CANCEL", null);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is passed on as typed; addFollowUp does the empty check and the save.
                String content = input.getText().toString();
                addFollowUp(content);
            }
        });
        builder.show();
    }
}

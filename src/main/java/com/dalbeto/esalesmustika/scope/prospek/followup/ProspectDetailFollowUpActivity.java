/*
 * Shows one follow-up, passed as a serialized FollowUp in the "DATA" extra, with its name and note
 * in the header and its comment thread below, and lets the user post new comments. init binds the
 * views and hands the extra to bindFollowUp, which fills the header and starts loadComments with
 * the follow-up ID. loadComments fetches the thread, parseComments turns the JSON array into
 * Comment objects, and showComments puts them in a fresh adapter. sendComment posts the typed text
 * and, when the server answers "1", calls loadComments again so the whole thread is fetched anew.
 * The comments and commentAdapter fields are replaced together on each load.
 */
package com.dalbeto.esalesmustika.scope.prospek.followup;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.ResponseBody;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.api2.ApiClient;
import com.dalbeto.esalesmustika.app.engine.util.DialogUtils;
import com.dalbeto.esalesmustika.app.model.FollowUp;
import com.dalbeto.esalesmustika.scope.prospek.adapter.FollowUpAdapter;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProspectDetailFollowUpActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton sendButton;
    private TextView titleText;
    private TextView subtitleText;
    private EditText commentInput;
    private ListView commentList;
    /**
     * Built anew by showComments on every load and never updated in place, so it always shows the
     * last fetched thread.
     */
    private FollowUpAdapter commentAdapter = null;

    private List<FollowUp.Comment> comments = null;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getLayoutId());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Stays null when the extra is absent; bindFollowUp then leaves the header empty and skips
        // the load, but still wires the send button.
        FollowUp followUp = null;
        try {
            followUp = (FollowUp) getIntent().getSerializableExtra("DATA");
        } catch (NullPointerException e) {
            Log.e(getLogTag(), "Null data FollowUp", e);
        }

        titleText = findViewById(R.id.txvw_title);
        subtitleText = findViewById(R.id.txvw_subtitle);
        sendButton = findViewById(R.id.imgb_send);

        commentInput = findViewById(R.id.edtx_comment);
        commentList = findViewById(R.id.list_komentar);
        commentList.setItemsCanFocus(false);

        // Must run after the findViewById calls above, since bindFollowUp writes to the title,
        // subtitle and send button fields.
        bindFollowUp(followUp);
    }

    @Override
    protected String getLogTag() {
        return getClass().getSimpleName();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_prospect_follow_up;
    }

    @Override
    public void onClick(View v) {
        // Only the send button gets this activity as its listener, set in bindFollowUp; any other
        // view id that reaches here just gets a "No Action" toast.
        switch (v.getId()) {
            case R.id.imgb_send:
                sendComment(v);
                break;
            default:
                Toast.makeText(this, "No Action", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * The header is filled and the comments fetched only when data is present, while the send
     * listener is set in both cases.
     */
    private void bindFollowUp(final FollowUp followUp) {
        if (followUp != null) {
            titleText.setText(followUp.getName());
            subtitleText.setText(followUp.getNote());

            loadComments(followUp.getFollowUpId());
        }
        sendButton.setOnClickListener(this);
    }

    /**
     * Each row must be an object holding all five string keys; a row that fails is logged with its
     * index and skipped while the others are kept. For example, four rows where the third has no
     * "InputBy" give a list of three. A null array gives a toast and an empty list, never null.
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
     * Selects the last row so the newest comment is in view; with five comments that is position
     * 4.
     */
    private void showComments(final List<FollowUp.Comment> comments) {
        this.comments = comments;
        commentAdapter = new FollowUpAdapter(this, this.comments);
        commentList.setAdapter(commentAdapter);
        commentList.setSelection(comments.size() - 1);
    }

    /**
     * Empty text only moves focus to the input and sends nothing, and the text is not trimmed, so
     * spaces alone are sent. The button is disabled and the input cleared before the request, and
     * both callbacks enable the button again.
     */
    private void sendComment(final View view) {
        final String comment = commentInput.getText().toString();
        if (comment.isEmpty()) {
            commentInput.requestFocus();
        } else {
            view.setEnabled(false);
            commentInput.setText("");
            final String followUpId;
            try {
                // The extra is read again here rather than kept from init. Without it nothing is
                // sent, and the comment and the button are given back.
                followUpId = ((FollowUp) getIntent().getSerializableExtra("DATA")).getFollowUpId();
            } catch (NullPointerException e) {
                Log.e(getLogTag(), "Null data FollowUp", e);
                commentInput.setText(comment);
                view.setEnabled(true);
                return;
            }

            ApiClient.saveFollowUpComment(followUpId, comment, new ApiClient.ApiCallback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Every path through this method, including a null body or a caught parse
                    // error, falls through to enable the button again below.
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                Object json = parseJson(response.body().string());
                                if (json instanceof JSONObject) {
                                    String value = ((JSONObject) json).getString("Value");
                                    // "1" means the comment was stored
                                    if (value.equals("1")) {
                                        Toast.makeText(getApplicationContext(), "Komentar ditambahkan", Toast.LENGTH_SHORT).show();
                                        // On success the whole thread is refetched from the server
                                        // rather than the local comment being added to the list;
                                        // any other "Value" is shown as the toast text.
                                        loadComments(followUpId);
                                    } else Toast.makeText(getApplicationContext(), value, Toast.LENGTH_SHORT).show();
                                } else if (json instanceof JSONArray) {
                                    Log.e(getLogTag(), "Json is array on Regist Comment FollowUP");
                                }
                            } catch (JSONException | IOException e) {
                                Log.e(getLogTag(), e.toString(), e);
                            }
                        }
                    } else Toast.makeText(getApplicationContext(), "Something Problem", Toast.LENGTH_SHORT).show();
                    view.setEnabled(true);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e(getLogTag(), t.toString(), t);
                    Toast.makeText(getApplicationContext(), "Connection Failed", Toast.LENGTH_SHORT).show();
                    // The cleared text is not put back here; only the missing-extra path above
                    // restores it.
                    view.setEnabled(true);
                }
            });
        }
    }

    /**
     * The loading dialog set up by DialogUtils is dismissed in both callbacks. A JSON array reply
     * is the comment list; a JSON object reply carries a "Value" message, shown as a toast when it
     * is not empty, and the list on screen is left as it was.
     */
    private void loadComments(final String followUpId) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        DialogUtils.configureLoading(progressDialog);
        progressDialog.show();
        ApiClient.fetchFollowUpComments(followUpId, new ApiClient.ApiCallback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            Object json = parseJson(response.body().string());
                            if (json instanceof JSONObject) {
                                JSONObject dataObject = (JSONObject) json;
                                String value = dataObject.getString("Value");
                                if (!value.isEmpty()) {
                                    Toast.makeText(getApplicationContext(), value, Toast.LENGTH_SHORT).show();
                                }
                            } else if (json instanceof JSONArray) {
                                JSONArray dataArray = (JSONArray) json;
                                List<FollowUp.Comment> comments = parseComments(dataArray);
                                showComments(comments);
                            }
                        } catch (JSONException | IOException e) {
                            Log.e(getLogTag(), e.toString(), e);
                        }
                    }
                } else Toast.makeText(getApplicationContext(), "Something Problem", Toast.LENGTH_SHORT).show();
                // Runs after every branch above, including a null body or a caught parse error.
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

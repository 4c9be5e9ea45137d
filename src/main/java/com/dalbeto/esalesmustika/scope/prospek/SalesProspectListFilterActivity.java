/*
 * Collects a from date and a to date and returns them to the launching activity as a result. init
 * builds two DatePickerFieldView fields that share a yyyy-MM-dd format. Apply checks that both are
 * filled, puts their values in the "Dari" and "Sampai" extras with RESULT_OK, and closes; Reset
 * clears every field in the form. Leaving by the toolbar back arrow closes without setting a
 * result.
 */
package com.dalbeto.esalesmustika.scope.prospek;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.engine.view.DatePickerFieldView;
import com.dalbeto.esalesmustika.app.engine.view.InputFieldView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SalesProspectListFilterActivity extends BaseActivity {
    private Toolbar toolbar;
    private ImageButton backButton;
    private LinearLayout formContainer;
    private Button resetButton, applyButton;
    private DatePickerFieldView fromDateField, toDateField;
    //----------------------------------------------------------------------------------------------
    @Override
    protected String getLogTag() {
        return "ProspectListFilter";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_form_blank;
    }
    //----------------------------------------------------------------------------------------------
    @Override
    protected void init(Bundle savedState) {
        setContentView(getLayoutId());
        try {
            toolbar = findViewById(R.id._0_tlbr_01);
            setTitle("Filter");

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            formContainer = findViewById(R.id._1_lily_11);
            resetButton = findViewById(R.id._1_bttn_01);
            applyButton = findViewById(R.id._1_bttn_02);
            backButton = findViewById(R.id._0_ibtn_02);

            // The second toolbar button has no use on this screen and is hidden.
            backButton.setVisibility(View.GONE);
            formContainer.setFocusable(false);
            formContainer.setFocusableInTouchMode(true);

            // One format instance is shared by both fields, so the from and to values come out in
            // the same yyyy-MM-dd form.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            fromDateField = new DatePickerFieldView(this, R.id._0_edcu_01, dateFormat);
            toDateField = new DatePickerFieldView(this, R.id._0_edcu_02, dateFormat, fromDateField);

            fromDateField.setHint("Dari");
            toDateField.setHint("Sampai");

            formContainer.addView(fromDateField);
            formContainer.addView(toDateField);

            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Walks the container's children from last to first, casting each to
                    // InputFieldView and calling reset. A reset that throws is logged, and the
                    // loop goes on to the next child.
                    for (int i = formContainer.getChildCount() - 1; i >= 0; i--) {
                        InputFieldView child = (InputFieldView) formContainer.getChildAt(i);
                        Log.e(SalesProspectListFilterActivity.class.getSimpleName(), formContainer.getChildCount() + " - " + i + " - Child is null:" + (child == null)  + " -- " + (child == null ? "" : child.getId()));
                        try {
                            assert child != null;
                            child.reset();
                        } catch (Exception e) {
                            Log.e(SalesProspectListFilterActivity.class.getSimpleName(), Log.getStackTraceString(e));
                        }
                    }
                }
            });

            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both dates are required. An empty field shows a toast naming it and keeps
                    // the screen open, so the caller only ever receives RESULT_OK with both extras
                    // set.
                    if(fromDateField.getText().toString().isEmpty()){
                        Toast.makeText(getApplicationContext(), "Pilih Tanggal Dari!", Toast.LENGTH_LONG).show();
                        return;
                    }

                    if(toDateField.getText().toString().isEmpty()){
                        Toast.makeText(getApplicationContext(), "Pilih Tanggal Sampai!", Toast.LENGTH_LONG).show();
                        return;
                    }
                        Intent intent = new Intent();
                        // The extras carry getValue rather than the raw text that was checked for
                        // emptiness above.
                        intent.putExtra("Dari", fromDateField.getValue().toString());
                        intent.putExtra("Sampai", toDateField.getValue().toString());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                }
            });
        } catch (Exception|Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }


    //##############################################################################################

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Pada contoh ini, hanya event click pada tombol back (panah)
        // di toolbar yang dibuatkan event-nya
        if (id == android.R.id.home) {
            // Hides the soft keyboard of the focused view, if any, before closing; super still
            // runs afterwards for every item.
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

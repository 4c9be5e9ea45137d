/*
 * Form screen for a cash-installment calculation that does no arithmetic itself: it checks five
 * fields and passes their values as Intent extras to CalculatorCBResultActivity. The DP and
 * installment values always share one unit, rupiah or percent, because a change in either radio
 * group switches both groups and reformats both fields. Each mode change detaches a field's
 * current watcher, clears the field and attaches a new watcher. onStart blanks the whole form each
 * time the screen becomes visible.
 */
package com.dalbeto.esalesmustika.scope.calculator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.scope.payment.PaymentUtils;

public class CalculatorCBActivity extends AppCompatActivity {
    private Button calculateButton;
    private EditText contractValue, dpCount, dpValue, installmentCount, installmentValue;
    private RadioGroup downPayGroup, installmentGroup;
    private RadioButton rpDownPayRadio, persenDownPayRadio, rpInstallmentRadio, persenInstallmentRadio;
    /**
     * Current watchers on the DP and installment value fields, kept so a mode change can detach
     * them before attaching the replacement.
     */
    private TextWatcher dpWatcher;
    private TextWatcher installmentWatcher;

    /**
     * Sends data only when validateForm passes. The contract, DP and installment values lose their
     * commas, e.g. "250,000,000" becomes "250000000", while the two counts go out as typed.
     * sifat-nilai is 1 if either percent button is checked and 0 otherwise; because both groups
     * are kept in step, this one flag covers both values.
     */
    private void submit(View view) {
        if (validateForm()) {
            String nilaiKontrak = contractValue.getText().toString().replace(",", "");
            String jmlDP = dpCount.getText().toString();
            String jmlAngsuran = installmentCount.getText().toString();
            String nilaiDP = dpValue.getText().toString();
            if(nilaiDP.contains(",")) {
                nilaiDP = nilaiDP.replace(",","");
            }
            String nilaiAngsuran = installmentValue.getText().toString();
            if(nilaiAngsuran.contains(",")) {
                nilaiAngsuran = nilaiAngsuran.replace(",","");
            }
            int sifatNilai = 0;

            if(persenInstallmentRadio.isChecked() || persenDownPayRadio.isChecked()) {
                sifatNilai = 1;
            }

            Intent i = new Intent(this, CalculatorCBResultActivity.class);
            i.putExtra("nilai-kontrak",nilaiKontrak);
            i.putExtra("sifat-nilai",sifatNilai);
            i.putExtra("jumlah-dp", jmlDP);
            i.putExtra("jumlah-ang", jmlAngsuran);
            i.putExtra("nilai-dp", nilaiDP);
            i.putExtra("nilai-ang", nilaiAngsuran);
            startActivity(i);
        }
    }

    /**
     * Both percent ids fall through to percent mode and both rupiah ids to rupiah mode, so it does
     * not matter which group fired; any other id, such as the -1 of a cleared group, also gives
     * rupiah mode.
     */
    private void onPaymentTypeChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rdbtn_persenDownPay:
                //set % for dp
            case R.id.rdbtn_persenAngsuran:
                setPercentMode();
                break;

            case R.id.rdbtn_rpDownPay:
                //manage dp
            case R.id.rdbtn_rpAngsuran:
                setRupiahMode();
                break;

                default:
                    setRupiahMode();
        }
    }

    /**
     * Checks the percent button in both groups so they agree. Then, for each value field, it
     * detaches the old watcher before clearing the field, allows decimals and attaches a fresh
     * percent watcher. Removing the watcher first means the outgoing watcher never reformats the
     * cleared text, and only one formatter stays attached.
     */
    private void setPercentMode()
    {
        persenDownPayRadio.setChecked(true);
        persenInstallmentRadio.setChecked(true);

        //manage dp
        dpValue.removeTextChangedListener(dpWatcher);
        dpValue.setText("");
        dpValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        dpWatcher = PaymentUtils.percentWatcher(dpValue);
        dpValue.addTextChangedListener(dpWatcher);

        //manage installment
        installmentValue.removeTextChangedListener(installmentWatcher);
        installmentValue.setText("");
        installmentValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        installmentWatcher = PaymentUtils.percentWatcher(installmentValue);
        installmentValue.addTextChangedListener(installmentWatcher);
    }

    /**
     * Mirror of setPercentMode for rupiah: both rupiah buttons are checked, and both value fields
     * are emptied, limited to digits and given a new rupiah watcher each.
     */
    private void setRupiahMode() {
        rpDownPayRadio.setChecked(true);
        rpInstallmentRadio.setChecked(true);

        //manage dp
        dpValue.removeTextChangedListener(dpWatcher);
        dpValue.setText("");
        dpValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        dpWatcher = PaymentUtils.rupiahWatcher(dpValue);
        dpValue.addTextChangedListener(dpWatcher);

        //manage installment
        installmentValue.removeTextChangedListener(installmentWatcher);
        installmentValue.setText("");
        installmentValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        installmentWatcher = PaymentUtils.rupiahWatcher(installmentValue);
        installmentValue.addTextChangedListener(installmentWatcher);
    }
    /**
     * Checks the fields from top to bottom and stops at the first empty one, giving it an error
     * and focus, so only one error shows at a time. Returns true only when all five fields have
     * text; values are not checked, so "0" passes.
     */
    private boolean validateForm() {
        boolean isComplete = false;
        if(contractValue.getText().toString().isEmpty()) {
            contractValue.setError("Nilai Kontrak harus diisi");
            contractValue.requestFocus();
        } else if (dpCount.getText().toString().isEmpty()) {
            dpCount.setError("Jumlah DP harus diisi");
            dpCount.requestFocus();
        } else if (dpValue.getText().toString().isEmpty()) {
            dpValue.setError("Nilai DP harus diisi");
            dpValue.requestFocus();
        } else if (installmentCount.getText().toString().isEmpty()) {
            installmentCount.setError("Jumlah Angsuran harus diisi");
            installmentCount.requestFocus();
        } else if (installmentValue.getText().toString().isEmpty()) {
            installmentValue.setError("Nilai Angsuran harus diisi");
            installmentValue.requestFocus();
        }else {
            isComplete = true;
        }
        return isComplete;
    }
    /**
     * Binds each field with a rupiah watcher, including the DP and installment counts. The two
     * value fields start in rupiah mode, with their watchers stored so they can be swapped later.
     * Both radio groups send changes to the same handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kalkulator_cb);

        // Show the Up button in the action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //UI reference
        contractValue = findViewById(R.id.edtx_nilaiKontrak);
        contractValue.addTextChangedListener(PaymentUtils.rupiahWatcher(contractValue));

        dpCount = findViewById(R.id.edtx_jumlahDownPay);
        dpCount.addTextChangedListener(PaymentUtils.rupiahWatcher(dpCount));

        dpValue = findViewById(R.id.edtx_nilaiDownPay);
        dpValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        dpWatcher = PaymentUtils.rupiahWatcher(dpValue);
        dpValue.addTextChangedListener(dpWatcher);

        installmentCount = findViewById(R.id.edtx_jumlahAngsuran);
        installmentCount.addTextChangedListener(PaymentUtils.rupiahWatcher(installmentCount));

        installmentValue = findViewById(R.id.edtx_nilaiAngsuran);
        installmentValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        installmentWatcher = PaymentUtils.rupiahWatcher(installmentValue);
        installmentValue.addTextChangedListener(installmentWatcher);

        downPayGroup = findViewById(R.id.rdgrp_nilaiDownPay);
        downPayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onPaymentTypeChanged(group, checkedId);
            }
        });

        installmentGroup = findViewById(R.id.rdgrp_nilaiAngsuran);
        installmentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onPaymentTypeChanged(group, checkedId);
            }
        });

        rpDownPayRadio = findViewById(R.id.rdbtn_rpDownPay);
        persenDownPayRadio = findViewById(R.id.rdbtn_persenDownPay);
        rpInstallmentRadio = findViewById(R.id.rdbtn_rpAngsuran);
        persenInstallmentRadio = findViewById(R.id.rdbtn_persenAngsuran);

        calculateButton = findViewById(R.id.btn_hitung);
        calculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(v);
            }
        });
    }

    /**
     * Only the home item is handled, as back; everything else goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after onCreate and again on each return to this screen, e.g. back from the result
     * activity, so earlier inputs never survive and focus returns to the contract value. The
     * clearing passes through the attached watchers.
     */
    @Override
    protected void onStart() {
        super.onStart();

        contractValue.setText("");
        dpCount.setText("");
        dpValue.setText("");
        installmentCount.setText("");
        installmentValue.setText("");

        contractValue.requestFocus();
    }
}

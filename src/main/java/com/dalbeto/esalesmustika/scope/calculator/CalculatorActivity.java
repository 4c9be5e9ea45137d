/*
 * Form screen that collects KPA price, cost, down-payment, period and rate inputs, validates them
 * and asks the server for a calculation. Every field gets a formatting TextWatcher in onCreate,
 * and the down-payment watcher is swapped whenever the rupiah/percent radio changes. Tapping the
 * button validates the form, strips commas from the inputs, packs them into a Bundle and calls
 * ApiClient.getCalculator; a successful result opens KPAResultActivity with both the result and
 * the Bundle. The menu offers back navigation and a reset to zeros.
 */
package com.dalbeto.esalesmustika.scope.calculator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.api.ApiClient;
import com.dalbeto.esalesmustika.scope.model.CalculatorResult;
import com.dalbeto.esalesmustika.scope.payment.PaymentUtils;

public class CalculatorActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener
{
    private EditText pricelist;
    private EditText discount;
    private EditText excessLand;
    private EditText landCost;
    private EditText adminCost;
    private EditText kprCost;
    private EditText endowmentCost;
    private EditText installmentCost;
    private EditText otherCost;

    private RadioGroup dpTypeGroup;

    private EditText downPayment;
    private EditText period;
    private EditText effectiveRate;

    /**
     * Holds the current down-payment formatter so it can be removed before another is attached;
     * onCreate assigns the first one.
     */
    private TextWatcher downPaymentWatcher = null;

    /**
     * Shown while the calculator request is running and hidden when its callback runs.
     */
    private View loadingView;


    /**
     * Returns the field's text with every comma removed so it can be sent as a plain number, e.g.
     * "1,500,000" becomes "1500000"; text without commas comes back unchanged, and an empty field
     * gives "0", the value resetFields writes.
     */
    private String getTextValue(EditText e)
    {
        String v = e.getText().toString();
        if (v.contains(","))
        {
            v = v.replace(",", "");
        }
        if (v.isEmpty())
        {
            v = "0";
        }

        return v;
    }

    /**
     * Starts KPAResultActivity with the server result under "data" and the input Bundle under
     * "bundle"; the result can go into an extra because CalculatorResult is Serializable.
     */
    private void openResult(CalculatorResult result, Bundle bundle)
    {
        Intent intent = new Intent(CalculatorActivity.this, KPAResultActivity.class);
        intent.putExtra("data", result);
        intent.putExtra("bundle", bundle);

        startActivity(intent);
    }

    /**
     * True only when the text is non-empty and not exactly "0", so the "0" that resetFields writes
     * counts as missing.
     */
    private boolean isRequired(String value)
    {
        return !value.isEmpty() && !value.equals("0");
    }

    /**
     * Drops the commas from both strings, parses them as doubles and reports whether the first is
     * strictly larger, so equal values pass; e.g. "2,000" against "1,500" compares 2000 with 1500
     * and returns true.
     */
    private boolean isGreaterThan(String value1, String value2)
    {
        Double first = Double.parseDouble(value1.replace(",", ""));
        Double second = Double.parseDouble(value2.replace(",", ""));
        return Double.compare(first, second) > 0;
    }

    private void setLoading(boolean show)
    {
        // This check keeps a network callback that arrives after the activity is destroyed from
        // touching its views.
        if (!isDestroyed())
        {
            if (show)
                loadingView.setVisibility(View.VISIBLE);
            else
                loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Writes "0" into every input, and each write passes through the attached watchers as typed
     * text would. Because isRequired rejects "0", a reset form fails validation until pricelist,
     * DP, period and rate are filled in again.
     */
    private void resetFields()
    {
        pricelist.setText("0");
        discount.setText("0");
        excessLand.setText("0");
        landCost.setText("0");
        adminCost.setText("0");
        kprCost.setText("0");
        endowmentCost.setText("0");
        installmentCost.setText("0");
        otherCost.setText("0");

        downPayment.setText("0");
        period.setText("0");
        effectiveRate.setText("0");
    }

    private void calculate()
    {
        // validateInputs marks every bad field before it returns, so nothing is sent while any
        // check fails.
        if (!validateInputs())
            return;

        final String dPricelist = getTextValue(pricelist);
        final String dDiscount = getTextValue(discount);
        final String dExcessLand = getTextValue(excessLand);
        final String dLandCost = getTextValue(landCost);
        final String dAdminCost = getTextValue(adminCost);
        final String dKprCost = getTextValue(kprCost);
        final String dEndowmentCost = getTextValue(endowmentCost);
        final String dInstallmentCost = getTextValue(installmentCost);
        final String dOtherCost = getTextValue(otherCost);
        final int dDpType = getDpType();
        final String dDownPayment = getTextValue(downPayment);
        final String dPeriod = getTextValue(period);
        final String dEffectiveRate = getTextValue(effectiveRate);

        //saving input to be shown by result
        final Bundle bundle = new Bundle();
        // Every input is saved, including the admin, KPR, endowment, installment and other costs
        // that getCalculator is not given, so all of them travel to the result screen.
        bundle.putString("pricelist", dPricelist);
        bundle.putString("diskon", dDiscount);
        bundle.putString("lebih-tanah", dExcessLand);
        bundle.putString("biaya-tanah", dLandCost);
        bundle.putString("biaya-admin", dAdminCost);
        bundle.putString("biaya-kpr", dKprCost);
        bundle.putString("biaya-endapan", dEndowmentCost);
        bundle.putString("biaya-cicilan", dInstallmentCost);
        bundle.putString("biaya-lain", dOtherCost);
        bundle.putInt("sifat-dp", dDpType);
        bundle.putString("nilai-dp", dDownPayment);
        bundle.putString("periode", dPeriod);
        bundle.putString("bunga", dEffectiveRate);

        //result
        setLoading(true);
        // Only pricelist, discount, excess land, land cost, period, rate, DP type and DP value are
        // sent. The loading view is shown before the call, and the callback hides it on both
        // success and failure.
        ApiClient.getCalculator(
                dPricelist, dDiscount, dExcessLand, dLandCost, dPeriod, dEffectiveRate,
                dDpType, dDownPayment,
                new ApiClient.ResultCallback<CalculatorResult>() {
                    @Override
                    public void onResult(CalculatorResult r, boolean isOk, String msg) {
                        // On success the result and the saved Bundle open the result screen; on
                        // failure a toast is shown, the message is logged and the form keeps its
                        // values.
                        if (isOk)
                        {
                            openResult(r, bundle);
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), "Connection failed!", Toast.LENGTH_SHORT).show();
                            Log.e("CalculatorActivity", "getResponse: " + msg);
                        }
                        setLoading(false);
                    }
                }
        );
    }

    /**
     * Runs every check instead of stopping at the first, so several fields can show errors at
     * once, and returns false if any check failed. Discount and DP must not exceed pricelist, but
     * a value equal to pricelist is allowed.
     */
    private boolean validateInputs()
    {
        boolean result = true;

        String sPricelist = getTextValue(pricelist), sDPayment = getTextValue(downPayment);

        if (!isRequired(sPricelist))
        {
            result = false;
            pricelist.setError("Pricelist harus diisi");
        }

        if (isGreaterThan(getTextValue(discount), sPricelist))
        {
            result = false;
            discount.setError("Diskon lebih besar dari Pricelist");
        }

        if (!isRequired(sDPayment))
        {
            result = false;
            downPayment.setError("Nilai DP harus diisi");
        }

        if (isGreaterThan(sDPayment, sPricelist))
        {
            result = false;
            downPayment.setError("Nilai DP lebih besar dari Pricelist");
        }

        if (!isRequired(period.getText().toString()))
        {
            result = false;
            period.setError("Periode harus diisi");
        }

        if (!isRequired(effectiveRate.getText().toString()))
        {
            result = false;
            effectiveRate.setError("Effective Rate harus diisi");
        }

        return result;
    }

    /**
     * Returns 0 when the rupiah button is checked and 1 in every other case, including when
     * nothing is checked; this number is sent to the server and stored as "sifat-dp".
     */
    private int getDpType()
    {
        if (dpTypeGroup.getCheckedRadioButtonId() == R.id.radioRp) {
            return 0;
        }

        return 1;
    }

    /**
     * Switches the DP field between rupiah and percent entry. The text is cleared first, so a
     * value typed in one unit is never read in the other. The old watcher is removed before the
     * new one is added, so only one formatter ever acts on the field.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        //clear value
        downPayment.setText("");

        //detach watcher
        downPayment.removeTextChangedListener(downPaymentWatcher);

        switch (checkedId) {
            case R.id.radioRp:
                downPayment.setInputType(InputType.TYPE_CLASS_NUMBER);
                downPaymentWatcher = PaymentUtils.rupiahWatcher(downPayment);
                break;

            case R.id.radioPersent:
                downPayment.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                downPaymentWatcher = PaymentUtils.percentWatcher(downPayment);
                break;
        }

        //attach new watcher
        downPayment.addTextChangedListener(downPaymentWatcher);
    }

    /**
     * Binds all views, then attaches a rupiah watcher to each money field and to period, and a
     * percent watcher to the rate. The DP field starts in rupiah mode, set up the same way as the
     * radioRp branch of onCheckedChanged, with its watcher stored so a later radio change can
     * remove it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lp_calculator);

        //setup back button
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //references
        loadingView = findViewById(R.id.viewLoading);

        dpTypeGroup = findViewById(R.id.radioDp);
        dpTypeGroup.setOnCheckedChangeListener(this);

        pricelist = findViewById(R.id.textNilaiKontrak);
        discount = findViewById(R.id.textDiskon);
        excessLand = findViewById(R.id.textLebihTanah);
        landCost = findViewById(R.id.textBiayaTanah);
        adminCost = findViewById(R.id.textBiayaAdmin);
        kprCost = findViewById(R.id.textBiayaKpr);
        endowmentCost = findViewById(R.id.textBiayaEndapan);
        installmentCost = findViewById(R.id.textBiayaCicilan);
        otherCost = findViewById(R.id.textBiayaLain);

        downPayment = findViewById(R.id.textDope);
        period = findViewById(R.id.textPeriode);
        effectiveRate = findViewById(R.id.textEffectiveRate);

        //setup filter
        pricelist.addTextChangedListener(PaymentUtils.rupiahWatcher(pricelist));
        discount.addTextChangedListener(PaymentUtils.rupiahWatcher(discount));
        excessLand.addTextChangedListener(PaymentUtils.rupiahWatcher(excessLand));
        landCost.addTextChangedListener(PaymentUtils.rupiahWatcher(landCost));
        adminCost.addTextChangedListener(PaymentUtils.rupiahWatcher(adminCost));
        kprCost.addTextChangedListener(PaymentUtils.rupiahWatcher(kprCost));
        endowmentCost.addTextChangedListener(PaymentUtils.rupiahWatcher(endowmentCost));
        installmentCost.addTextChangedListener(PaymentUtils.rupiahWatcher(installmentCost));
        otherCost.addTextChangedListener(PaymentUtils.rupiahWatcher(otherCost));
        period.addTextChangedListener(PaymentUtils.rupiahWatcher(period));

        downPayment.setInputType(InputType.TYPE_CLASS_NUMBER);
        downPaymentWatcher = PaymentUtils.rupiahWatcher(downPayment);
        downPayment.addTextChangedListener(downPaymentWatcher);

        effectiveRate.addTextChangedListener(PaymentUtils.percentWatcher(effectiveRate));

        Button buttonCalculate = findViewById(R.id.button);
        buttonCalculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentUtils.hideKeyboard(getApplicationContext(), v);
                calculate();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_reset, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home acts as back and reset zeroes the form, and both return true to consume the event; any
     * other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }
        else if (id == R.id.action_reset) {
            resetFields();
        }
        else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }
}

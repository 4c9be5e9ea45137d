/*
 * Result of a bank virtual-account payment request (opened by VirtualAccount with the gateway's
 * answer under "data", the amount under "AMOUNT" and the transaction id under "INVOICE"). Shows the
 * virtual-account number the customer pays to, the amount and the invoice; OK ends the screen with
 * RESULT_OK.
 */
package com.dalbeto.esalesmustika.scope.payment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;

public class VAResult extends BaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getLayoutId());
        setActionBarTitle(getTitleText());

        // The gateway answer gives the number to pay to as res_pay_code.
        JsonRecord answer = new JsonRecord(getIntent().getStringExtra("data"));
        String amount = getIntent().getStringExtra("AMOUNT");

        TextView payLabel = findViewById(R.id.textPayLabel);
        TextView payCode = findViewById(R.id.textPayCode);
        TextView amountText = findViewById(R.id.textAmount);
        TextView invoiceText = findViewById(R.id.textInvoice);
        Button okButton = findViewById(R.id.btnOk);

        payLabel.setText(getPayCodeLabel());
        payCode.setText(answer.getString("res_pay_code"));
        amountText.setText("Jumlah : " + formatRupiah(amount));
        invoiceText.setText("No. Invoice : " + getIntent().getStringExtra("INVOICE"));

        PaymentUtils.applyFont(getApplicationContext(), payCode, "fonts/dokuregular.ttf");
        PaymentUtils.applyFont(getApplicationContext(), okButton, "fonts/dokuregular.ttf");

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    protected String getTitleText() {
        return "Virtual Account";
    }

    protected String getPayCodeLabel() {
        return "Nomor Virtual Account";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.va_result;
    }

    @Override
    protected String getLogTag() {
        return this.getClass().getSimpleName();
    }
}

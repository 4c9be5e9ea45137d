/*
 * Gson model for the KPA calculation response, holding the installment, down-payment value and
 * excess-land cost as strings, exactly as the server sent them. It is Serializable, so
 * CalculatorActivity can pass it to the result screen as an Intent extra.
 */
package com.dalbeto.esalesmustika.scope.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Rombongan kelas untuk mengolah data JSON hasil perhitungan biaya KPA menjadi object.
 * Dikirim ke {@link com.dalbeto.esalesmustika.scope.calculator.KPAResultActivity}.
 * */
public class CalculatorResult implements Serializable {
    @SerializedName("Installment")
    @Expose
    private String installment;

    @SerializedName("NilaiDP")
    @Expose
    private String downPaymentValue;

    @SerializedName("BiayaLebihTanah")
    @Expose
    private String excessLandCost;

    public String getInstallment() {
        return installment;
    }

    public String getDownPaymentValue() {
        return downPaymentValue;
    }

    public String getExcessLandCost() {
        return excessLandCost;
    }
}

/*
 * Gson model for the payment-scheme (cara bayar) calculation: the amount of one down-payment
 * instalment, the amount of one monthly instalment, and the schedule of bills. A failed
 * calculation carries Error or Message instead.
 */
package com.dalbeto.esalesmustika.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentScheduleResponse {
    @SerializedName("Error")
    @Expose
    private String error;

    @SerializedName("Message")
    @Expose
    private String message;

    @SerializedName("NilaiDP")
    @Expose
    private double downPayment;

    @SerializedName("NilaiAngsuran")
    @Expose
    private double installment;

    @SerializedName("JadwalTagihan")
    @Expose
    private List<Installment> schedule;

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public double getDownPayment() {
        return downPayment;
    }

    public double getInstallment() {
        return installment;
    }

    public List<Installment> getSchedule() {
        return schedule;
    }

    /** One bill of the schedule; No counts the bills from 0 in order. */
    public static class Installment {
        @SerializedName("No")
        @Expose
        private int number;

        @SerializedName("Tagihan")
        @Expose
        private String bill;

        @SerializedName("Nilai")
        @Expose
        private double amount;

        public int getNumber() {
            return number;
        }

        public String getBill() {
            return bill;
        }

        public double getAmount() {
            return amount;
        }
    }
}

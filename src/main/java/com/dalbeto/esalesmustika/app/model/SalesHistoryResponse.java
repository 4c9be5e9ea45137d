/*
 * Gson model for the sales history of a period (GetHistoryPenjualan): the contracts closed between
 * Dari and Sampai and their totals. A failed request carries Message (and Value) instead; the
 * numbers come as text, exactly as the server sent them.
 */
package com.dalbeto.esalesmustika.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SalesHistoryResponse {
    @SerializedName("Message")
    @Expose
    private String message;

    @SerializedName("Value")
    @Expose
    private String value;

    @SerializedName("History")
    @Expose
    private List<Contract> history;

    @SerializedName("Total")
    @Expose
    private Total total;

    /** null when the request succeeded. */
    public String getMessage() {
        return message;
    }

    public String getValue() {
        return value;
    }

    public List<Contract> getHistory() {
        return history;
    }

    public Total getTotal() {
        return total;
    }

    /** One contract of the period. */
    public static class Contract {
        @SerializedName("NoKontrak")
        @Expose
        private String contractNo;

        @SerializedName("TglKontrak")
        @Expose
        private String contractDate;

        @SerializedName("NoUnit")
        @Expose
        private String unitNo;

        @SerializedName("NamaCustomer")
        @Expose
        private String customerName;

        @SerializedName("NilaiKontrak")
        @Expose
        private String contractValue;

        public String getContractNo() {
            return contractNo;
        }

        /** yyyy-MM-dd'T'HH:mm:ss */
        public String getContractDate() {
            return contractDate;
        }

        public String getUnitNo() {
            return unitNo;
        }

        public String getCustomerName() {
            return customerName;
        }

        public String getContractValue() {
            return contractValue;
        }
    }

    /** The period's totals: units sold, their area in m2 and the sales value. */
    public static class Total {
        @SerializedName("Unit")
        @Expose
        private String unit;

        @SerializedName("Luas")
        @Expose
        private String area;

        @SerializedName("Penjualan")
        @Expose
        private String sales;

        public String getUnit() {
            return unit;
        }

        public String getArea() {
            return area;
        }

        public String getSales() {
            return sales;
        }
    }
}

/*
 * Gson model for the backend's plain answer {"Value":"..."}: "1" for a sent email, or the link of
 * a generated PDF.
 */
package com.dalbeto.esalesmustika.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseResponse {
    @SerializedName("Value")
    @Expose
    private String value;

    /** null when the answer has no Value. */
    public String getValue() {
        return value;
    }
}

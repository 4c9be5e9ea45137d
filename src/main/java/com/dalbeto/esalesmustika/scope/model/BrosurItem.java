/*
 * Gson model for one brochure entry. The JSON keys Project, Nama, LinkDownload and Tipe fill four
 * private string fields, which can only be read through getters. A key missing from the JSON
 * leaves its field null.
 */
package com.dalbeto.esalesmustika.scope.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Rombongan kelas untuk mengolah data JSON brosur menjadi object.
 * */
public class BrosurItem {

    @SerializedName("Project")
    @Expose
    private String project;

    @SerializedName("Nama")
    @Expose
    private String name;

    @SerializedName("LinkDownload")
    @Expose
    private String linkDownload;

    @SerializedName("Tipe")
    @Expose
    private String type;

    public String getProject() {
        return project;
    }

    public String getName() {
        return name;
    }

    public String getLinkDownload() {
        return linkDownload;
    }

    public String getType() {
        return type;
    }
}

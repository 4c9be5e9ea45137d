/*
 * Gson model for one gallery image, filled from the Nama and LinkDownload JSON keys; it has no
 * setters, so its values come only from deserialization.
 */
package com.dalbeto.esalesmustika.scope.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Rombongan kelas untuk mengolah data JSON gambar galeri menjadi object.
 * */
public class GalleryImage {
    @SerializedName("Nama")
    @Expose
    private String name;

    @SerializedName("LinkDownload")
    @Expose
    private String linkDownload;

    public String getName() {
        return name;
    }

    public String getLinkDownload() {
        return linkDownload;
    }
}

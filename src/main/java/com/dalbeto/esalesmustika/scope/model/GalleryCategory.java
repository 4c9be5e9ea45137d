/*
 * Gson model for one gallery category; IDKategori maps to an int, so a missing key leaves
 * categoryId at 0 rather than null, while Kategori stays a string.
 */
package com.dalbeto.esalesmustika.scope.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Kelas untuk mengelola data JSON kategori galeri menjadi object.
 * */
public class GalleryCategory {
    @SerializedName("IDKategori")
    @Expose
    private int categoryId;

    @SerializedName("Kategori")
    @Expose
    private String category;

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategory() {
        return category;
    }
}

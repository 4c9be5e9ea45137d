/*
 * Gson model for one news item, mapping Judul, Isi, Tgl and LinkImage to title, content, date and
 * image link. The date is kept as the raw JSON string and is not parsed or formatted here.
 */
package com.dalbeto.esalesmustika.scope.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Rombongan kelas untuk mengolah data JSON berita menjadi object.
 * */
public class NewsItem {
    @SerializedName("Judul")
    @Expose
    private String title;

    @SerializedName("Isi")
    @Expose
    private String content;

    @SerializedName("Tgl")
    @Expose
    private String date;

    @SerializedName("LinkImage")
    @Expose
    private String imageLink;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getImageLink() {
        return imageLink;
    }
}

/*
 * One sales activity as GetMasterActivity lists it (ActivityID, UserID, Tgl, JamMulai, JamSelesai,
 * Aktivitas, Progres, SumberID, LokasiID, Keterangan). Serializable, so the list screen can pass it
 * to the detail screen as an Intent extra.
 */
package com.dalbeto.esalesmustika.app.model;

import org.json.JSONObject;

import java.io.Serializable;

public class SalesActivity implements Serializable {

    private String activityId;
    private String userId;
    private String date;
    private String startTime;
    private String endTime;
    private String description;
    private int activity;
    private boolean progress;
    private String source;
    private String location;

    /** Reads a row of the activity list; a missing or null key gives "" (0, false). */
    public static SalesActivity fromJson(JSONObject json) {
        SalesActivity salesActivity = new SalesActivity();
        salesActivity.activityId = text(json, "ActivityID");
        salesActivity.userId = text(json, "UserID");
        salesActivity.date = text(json, "Tgl");
        salesActivity.startTime = text(json, "JamMulai");
        salesActivity.endTime = text(json, "JamSelesai");
        salesActivity.description = text(json, "Keterangan");
        salesActivity.activity = json.optInt("Aktivitas");
        salesActivity.progress = json.optBoolean("Progres");
        salesActivity.source = text(json, "SumberID");
        salesActivity.location = text(json, "LokasiID");
        return salesActivity;
    }

    private static String text(JSONObject json, String name) {
        return json.isNull(name) ? "" : json.optString(name);
    }

    public String getActivityId() {
        return activityId;
    }

    public String getUserId() {
        return userId;
    }

    /** yyyy-MM-dd'T'HH:mm:ss */
    public String getDate() {
        return date;
    }

    /** h:mm AM|PM */
    public String getStartTime() {
        return startTime;
    }

    /** h:mm AM|PM, or "" */
    public String getEndTime() {
        return endTime;
    }

    public String getDescription() {
        return description;
    }

    /** 1 on, 0 off */
    public int getActivity() {
        return activity;
    }

    public boolean getProgress() {
        return progress;
    }

    public String getSource() {
        return source;
    }

    public String getLocation() {
        return location;
    }
}

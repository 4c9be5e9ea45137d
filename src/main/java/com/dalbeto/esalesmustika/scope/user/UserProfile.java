/*
 * Holds the signed-in user's login fields and moves them to and from one row of the USER table.
 * The package-private Cursor constructor reads a row that UserSession's query returns. toValues
 * builds the matching ContentValues for UserSession.saveUser, and both use the same column names.
 * loginStatus is kept in the Ext_Type column, where UserSession treats 1 as the signed-in user.
 * getToken derives the request token from the stored IMEI and email.
 */
package com.dalbeto.esalesmustika.scope.user;

import android.content.ContentValues;
import android.database.Cursor;

import java.security.MessageDigest;

/**
 * The signed-in user as the login answer gives it, kept as one row of the USER table.
 */
public class UserProfile {

    /**
     * Message and Value are only stored with the row and read back.
     */
    private String message;
    private String value;
    private String userId;
    private String name;
    private String email;
    private long tipeSales;
    private String secRole;
    private String namaRole;
    private long level;
    private String linkFoto;
    private long pointPenjualan;
    private long pointClub;
    /**
     * Stored under Ext_Type; a value of 1 marks the row that getCurrentUser returns.
     */
    private int loginStatus;
    private String statusMember;
    private String tipeUser;
    private String password;
    private String imei;
    private String dept;

    public UserProfile() {
    }

    /**
     * The cursor must already sit on a row that has every column read here, such as a row queried
     * with UserSession.COLUMNS. The ID column is not read.
     */
    UserProfile(Cursor cursor) {
        message = cursor.getString(cursor.getColumnIndex("Message"));
        value = cursor.getString(cursor.getColumnIndex("Value"));
        userId = cursor.getString(cursor.getColumnIndex("UserID"));
        name = cursor.getString(cursor.getColumnIndex("Name"));
        email = cursor.getString(cursor.getColumnIndex("Email"));
        tipeSales = cursor.getLong(cursor.getColumnIndex("TipeSales"));
        secRole = cursor.getString(cursor.getColumnIndex("SecRole"));
        namaRole = cursor.getString(cursor.getColumnIndex("NamaRole"));
        level = cursor.getLong(cursor.getColumnIndex("Level"));
        linkFoto = cursor.getString(cursor.getColumnIndex("LinkFoto"));
        pointPenjualan = cursor.getLong(cursor.getColumnIndex("PointPenjualan"));
        pointClub = cursor.getLong(cursor.getColumnIndex("PointClub"));
        // Ext_Type is read into loginStatus; like PW for password, this column name does not
        // follow the field name.
        loginStatus = cursor.getInt(cursor.getColumnIndex("Ext_Type"));
        statusMember = cursor.getString(cursor.getColumnIndex("StatusMember"));
        tipeUser = cursor.getString(cursor.getColumnIndex("TipeUser"));
        password = cursor.getString(cursor.getColumnIndex("PW"));
        imei = cursor.getString(cursor.getColumnIndex("IMEI"));
        dept = cursor.getString(cursor.getColumnIndex("Dept"));
    }

    /**
     * The keys match the columns the Cursor constructor reads, so a saved profile reads back field
     * for field. No ID value is put in.
     */
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("Message", message);
        values.put("Value", value);
        values.put("UserID", userId);
        values.put("Name", name);
        values.put("Email", email);
        values.put("TipeSales", tipeSales);
        values.put("SecRole", secRole);
        values.put("NamaRole", namaRole);
        values.put("Level", level);
        values.put("LinkFoto", linkFoto);
        values.put("PointPenjualan", pointPenjualan);
        values.put("PointClub", pointClub);
        // loginStatus goes back out under Ext_Type, so a profile saved with 1 here is the one
        // getCurrentUser finds.
        values.put("Ext_Type", loginStatus);
        values.put("StatusMember", statusMember);
        values.put("TipeUser", tipeUser);
        values.put("PW", password);
        values.put("IMEI", imei);
        values.put("Dept", dept);
        return values;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTipeSales(long tipeSales) {
        this.tipeSales = tipeSales;
    }

    public void setSecRole(String secRole) {
        this.secRole = secRole;
    }

    public void setNamaRole(String namaRole) {
        this.namaRole = namaRole;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public void setLinkFoto(String linkFoto) {
        this.linkFoto = linkFoto;
    }

    public void setPointPenjualan(long pointPenjualan) {
        this.pointPenjualan = pointPenjualan;
    }

    public void setPointClub(long pointClub) {
        this.pointClub = pointClub;
    }

    /**
     * Ends up in Ext_Type, where 1 marks the signed-in user for UserSession.
     */
    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    public void setStatusMember(String statusMember) {
        this.statusMember = statusMember;
    }

    public void setTipeUser(String tipeUser) {
        this.tipeUser = tipeUser;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public long getLevel() {
        return level;
    }

    public String getPassword() {
        return password;
    }

    public String getImei() {
        return imei;
    }

    /** The name the user signs in with: the email. */
    public String getUserName() {
        return email;
    }

    public String getStatusMember() {
        return statusMember;
    }

    /**
     * Returns pointPenjualan, which the profile screen shows as Point Penjualan.
     */
    public long getSalesPoints() {
        return pointPenjualan;
    }

    public long getClubPoints() {
        return pointClub;
    }

    /**
     * The raw link; UserInfoActivity escapes its spaces before loading it.
     */
    public String getPhotoUrl() {
        return linkFoto;
    }

    /** The security role, e.g. "SA.MGR" for a sales manager. */
    public String getRoleId() {
        return secRole;
    }

    /** The project the user works for: the department the login gives. */
    public String getProjectName() {
        return dept;
    }

    /** The token of the user's calls: md5(IMEI + Email) in hex. */
    public String getToken() {
        // Checked exceptions from the digest or the encoding are rethrown unchecked, so callers
        // need no catch.
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((imei + email).getBytes("UTF-8"))) {
                // Each of the 16 digest bytes becomes two lowercase hex digits, so the token is 32
                // characters long. %02x pads 10 to "0a" and shows byte -1 as "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

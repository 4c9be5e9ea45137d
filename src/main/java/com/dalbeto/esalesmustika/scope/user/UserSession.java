package com.dalbeto.esalesmustika.scope.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalbeto.esalesmustika.app.database.ApSqliteHelper;

/**
 * The session of the signed-in user: the row of the USER table whose login status (Ext_Type) is 1.
 */
public class UserSession {

    public static final String[] COLUMNS = {"ID", "UserID", "Message", "Value", "Name", "Email",
            "TipeSales", "SecRole", "NamaRole", "Level", "LinkFoto", "PointPenjualan", "PointClub",
            "Ext_Type", "StatusMember", "TipeUser", "PW", "IMEI", "Dept"};

    private static UserSession instance;

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    /**
     * Stores the user; with replace, a row of the same UserID is replaced.
     * @return the row id, or -1 when it could not be stored
     */
    public long saveUser(ContentValues values, boolean replace) {
        try {
            SQLiteDatabase db = ApSqliteHelper.getInstance().getWritableDatabase();
            return db.insertWithOnConflict("USER", null, values,
                    replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_ABORT);
        } catch (Exception e) {
            Log.e("UserSession", Log.getStackTraceString(e));
            return -1;
        }
    }

    /**
     * @return the signed-in user, or null when nobody is signed in
     */
    public UserProfile getCurrentUser() {
        try {
            SQLiteDatabase db = ApSqliteHelper.getInstance().getReadableDatabase();
            try (Cursor cursor = db.query("USER", COLUMNS, "Ext_Type = ?", new String[]{"1"},
                    null, null, "ID DESC", "1")) {
                return cursor.moveToFirst() ? new UserProfile(cursor) : null;
            }
        } catch (Exception e) {
            Log.e("UserSession", Log.getStackTraceString(e));
            return null;
        }
    }
}

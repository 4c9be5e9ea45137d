/*
 * Opens the "esalesdb" database through its own nested helper and offers two one-shot maintenance
 * actions: deleting every USER row, and logging each stored email. The constructor stores the
 * helper and an open writable database in static fields, so each new DbHandler replaces the ones
 * used by all instances. Both actions close that database when done, so a fresh DbHandler is
 * needed before the next action.
 */
package com.dalbeto.esalesmustika.app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dalbeto.esalesmustika.scope.user.UserSession;

public class DbHandler {

    private static UserDbHelper helper;
    private static SQLiteDatabase database;


    public DbHandler(Context context) {
        helper = new UserDbHelper(context);
        // Opening here runs onCreate when the file is new, or onUpgrade when it is older than
        // version 8.
        database = helper.getWritableDatabase();
    }

    public void deleteAll() {
        // Null where-clause and arguments delete every row in USER.
        database.delete("USER", null, null);
        Log.e("DBHandler", "SQLite DB delete all record --->> Success !!!");
        database.close();
    }

    public void printAll() {
        // UserSession.COLUMNS must include "Email"; otherwise getColumnIndex returns -1 and
        // getString fails.
        Cursor cursor = database.query("USER", UserSession.COLUMNS, null, null, null, null, null);
        cursor.moveToFirst();
        int i = 1;
        cursor.moveToFirst();
        // On an empty table the cursor is already after the last row, so nothing is logged;
        // otherwise i numbers the rows from 1.
        while (cursor.isAfterLast() == false) {
            Log.e("DBHandler", "------->> User Exist -->> " + i + " " + cursor.getString(cursor.getColumnIndex("Email")));
            i++;
            cursor.moveToNext();
        }
        Log.e("DBHandler", "SQLite DB print all record --->> Success !!!");
        cursor.close();
        database.close();
    }
    /**
     * Uses the same name, version and USER schema as ApSqliteHelper, so both helpers open one
     * shared file; only SQLiteException is caught here.
     */
    private static class UserDbHelper extends SQLiteOpenHelper {
        public UserDbHelper(Context context) {
            super(context, "esalesdb", null, 8);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                Log.e("DBHandler", "SQLite DB onCreate --->> Prepare ???");
                final String SQL_CREATE_USER_TABLE = "CREATE TABLE IF NOT EXISTS 'USER' ('ID' INTEGER PRIMARY KEY,'UserID' TEXT UNIQUE,'Message' TEXT,'Value' TEXT,'Name' TEXT,'Email' TEXT,'TipeSales' INTEGER,'SecRole' TEXT,'NamaRole' TEXT,'Level' INTEGER,'LinkFoto' TEXT,'PointPenjualan' INTEGER,'PointClub' INTEGER,'Ext_Type' INTEGER,'StatusMember' TEXT,'TipeUser' TEXT,'PW' TEXT,'IMEI' TEXT,'Dept' TEXT)";
                db.execSQL(SQL_CREATE_USER_TABLE);
                Log.e("DBHandler", "SQLite DB onCreate --->> Success !!!");
            } catch (SQLiteException ex) {
                Log.e("DBHandler", "SQLite DB onCreate Error message :\n--->> " + ex.toString());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                Log.e("DBHandler", "SQLite DB onUpgrade --->> Prepare ???");
                final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS USER";
                db.execSQL(SQL_DELETE_TABLE);
                Log.e("DBHandler", "SQLite DB onUpgrade --->> Success !!!");
                onCreate(db);
            } catch (SQLiteException ex) {
                Log.e("DBHandler", "SQLite DB onUpgrade Error message : \n--->> " + ex.toString());
            }
        }
    }
}

/*
 * Holds a single SQLiteOpenHelper for the "esalesdb" database at schema version 8. Its only table,
 * USER, stores user records keyed by ID, with a unique UserID. init must run before getInstance,
 * which throws until then. Later init calls keep the first instance and ignore their context.
 */
package com.dalbeto.esalesmustika.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ApSqliteHelper extends SQLiteOpenHelper {
    private static ApSqliteHelper instance = null;

    public static ApSqliteHelper getInstance() throws Exception{
        if (instance == null)
            throw new Exception("ApSQLHelper No initated.");
        else
            return instance;
    }

    public static void init(Context context) {
        if (instance == null){
            Log.e("ApSQLiteHelper", "2--SINGKONG---------------------------------");
            instance = new ApSqliteHelper(context);
            Log.e("ApSQLiteHelper", "2++--SINGKONG---------------------------------");
        }
    }

    private ApSqliteHelper(Context context) {
        // Nothing is opened here; SQLiteOpenHelper runs onCreate or onUpgrade on the first
        // getReadableDatabase or getWritableDatabase call.
        super(context, "esalesdb", null, 8);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Failures are logged and swallowed, so the database still opens even if USER was not
        // created.
        try {
            Log.e("ApSQLiteHelper", "1--SINGKONG---------------------------------");
            String createUserTable = "CREATE TABLE IF NOT EXISTS 'USER' ('ID' INTEGER PRIMARY KEY,'UserID' TEXT UNIQUE,'Message' TEXT,'Value' TEXT,'Name' TEXT,'Email' TEXT,'TipeSales' INTEGER,'SecRole' TEXT,'NamaRole' TEXT,'Level' INTEGER,'LinkFoto' TEXT,'PointPenjualan' INTEGER,'PointClub' INTEGER,'Ext_Type' INTEGER,'StatusMember' TEXT,'TipeUser' TEXT,'PW' TEXT,'IMEI' TEXT,'Dept' TEXT)";
            db.execSQL(createUserTable);
            Log.e("ApSQLiteHelper", "1++--SINGKONG---------------------------------");
        } catch (Exception | Error ex) {
            Log.e("ApSQLiteHelper", Log.getStackTraceString(ex));
        }
    }

    /**
     * The version numbers are ignored: any upgrade drops USER, discarding every stored user, and
     * recreates it empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("ApSQLiteHelper", "3--SINGKONG---------------------------------");
        final String SQL_DELETE_ALL = "DROP TABLE IF EXISTS USER";
        db.execSQL(SQL_DELETE_ALL);
        Log.e("ApSQLiteHelper", "3++--SINGKONG-DROP---------------------------------");
        onCreate(db);
    }

}

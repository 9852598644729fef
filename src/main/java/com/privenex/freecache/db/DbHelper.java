/*
 * Single process-wide SQLite helper for the database named by DATABASE_NAME at version
 * DATABASE_VERSION. On first creation it runs the exception-app table's CREATE statement, and when
 * the stored version is lower it hands the upgrade to ExceptionAppDB.
 */
package com.privenex.freecache.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper
{
    public static String TAG = DbHelper.class.getSimpleName();

    private static DbHelper sInstance;

    private Context mContext;

    // Database Version
    public static final int DATABASE_VERSION = 1;

    // Database Name
    public static final String DATABASE_NAME = "junkcleaner";



    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Lazily builds the one instance; the context from the first call is kept, and context
     * arguments on later calls are ignored.
     */
    public static synchronized DbHelper i(Context context) {
        if (sInstance == null) {
            sInstance = new DbHelper(context);
        }
        return sInstance;
    }


    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // creating required tables
        db.execSQL(ExceptionAppDB.getCreateQuery());

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            ExceptionAppDB.onUpgrade(db, oldVersion, newVersion);
        }
    }
}

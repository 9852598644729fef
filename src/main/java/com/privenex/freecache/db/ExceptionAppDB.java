/*
 * Data access for the ExceptionApp table, which stores package names with integer ids. Every query
 * and write is a static synchronized method that opens the database through App.getDbHelper(), so
 * calls from different threads run one at a time on the class lock. Rows move in and out as
 * AppEntity objects through getContentValues and readCursor. add, deleteAll and the id-based
 * deletes post ExceptionListChangedEvent on the default EventBus; update and delete by package
 * post nothing.
 */
package com.privenex.freecache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privenex.freecache.App;
import com.privenex.freecache.events.ExceptionListChangedEvent;
import com.privenex.taflib.helpers.LogHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ExceptionAppDB
{
    public static String TAG = ExceptionAppDB.class.getSimpleName();


    public static final String TABLE_NAME = "ExceptionApp";


    private static final String COL_ID = "id";
    private static final String COL_PACKAGE = "package";


    private Context mContext;
    private SQLiteDatabase mDB;


    /**
     * Holder idiom: INSTANCE is built when Loader is first touched, which happens on the first i()
     * call, and JVM class initialisation makes that creation happen once.
     */
    private static class Loader
    {
        private static final ExceptionAppDB INSTANCE= new ExceptionAppDB();
    }


    /**
     * Replaces the stored context on every call and returns the single instance; the static
     * methods below reach the database through App.getDbHelper() instead.
     */
    public static ExceptionAppDB i(Context context)
    {
        ExceptionAppDB instance = Loader.INSTANCE;
        instance.setContext(context);
        return Loader.INSTANCE;
    }

    public static String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Yields "CREATE TABLE ExceptionApp(id INTEGER PRIMARY KEY,package TEXT)"; id is SQLite's
     * rowid alias, so inserts that omit it get a new id assigned.
     */
    public static String getCreateQuery() {
        String query = "CREATE TABLE " + TABLE_NAME + "("
                + COL_ID + " INTEGER PRIMARY KEY," + COL_PACKAGE + " TEXT" + ")";
        return query;
    }

    /**
     * Column names in table order: id, then package.
     */
    public static String[] getColumns()
    {
        return new String[]{COL_ID,COL_PACKAGE};
    }

    /**
     * Empty body: a version increase leaves the table's schema and rows as they are.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Deletes by the entity's id, not its package, then posts the change event whether or not a
     * row matched.
     */
    public static synchronized void delete(AppEntity entity) {

        App.getDbHelper().getWritableDatabase().delete(ExceptionAppDB.getTableName(),  COL_ID + " = ?",
                new String[]{String.valueOf(entity.getId())});
        EventBus.getDefault().post(new ExceptionListChangedEvent());
    }

    /**
     * Finds the first row with this package and deletes it by id; a null or unknown package does
     * nothing, and no change event is posted here.
     */
    public static synchronized void delete(String pkg)
    {
        AppEntity entity = getOneByPackage(pkg);
        if (entity!=null) {
            App.getDbHelper().getWritableDatabase().delete(ExceptionAppDB.getTableName(), COL_ID + " = ?",
                    new String[]{String.valueOf(entity.getId())});
        }
    }

    /**
     * Deletes by raw id and posts the change event even when no row matched.
     */
    public static synchronized void delete(int id)
    {
        App.getDbHelper().getWritableDatabase().delete(ExceptionAppDB.getTableName(),  COL_ID + " = ?",
                new String[]{String.valueOf(id)});
        EventBus.getDefault().post(new ExceptionListChangedEvent());
    }

    public static synchronized void deleteAll() {

        // A null where clause removes every row.
        App.getDbHelper().getWritableDatabase().delete(ExceptionAppDB.getTableName(), null,
                null);
        EventBus.getDefault().post(new ExceptionListChangedEvent());
    }

    /**
     * Rewrites only the package column of the row with the entity's id. Errors are logged, not
     * thrown.
     */
    public static synchronized void update(AppEntity entity)
    {
        try {
            SQLiteDatabase db = App.getDbHelper().getWritableDatabase();
            ContentValues values = getContentValues(entity);

            // If no row has this id, nothing changes; no change event is posted either way.
            db.update(ExceptionAppDB.getTableName(), values, COL_ID + " = ?",
                    new String[]{String.valueOf(entity.getId())});
        } catch (Exception e)
        {
            LogHelper.logx(e);
        }
    }

    public static synchronized boolean exists(String pkg){
        return colExists(COL_PACKAGE, pkg);
    }

    /**
     * Counts rows where the column equals val. The column name is concatenated into the selection,
     * so it must be a real column name, while the value is bound as an argument.
     */
    public static synchronized boolean colExists(String col, String val)
    {
        String selectString = col + "=?";

        // Add the String you are searching by here.
        String[] args = new String[] {val};

        Cursor cursor = App.getDbHelper().getReadableDatabase().query(getTableName(), null, selectString, args, null, null, null);
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        return exists;
    }

    /**
     * Inserts only when no row already holds this package, so packages stay unique through this
     * path. Errors are logged, not thrown, and the event is posted only after the insert call was
     * made.
     */
    public static synchronized void add(AppEntity entity) {

        try {
            boolean exists = exists(entity.getPackage());
            if (!exists) {
                SQLiteDatabase db = App.getDbHelper().getWritableDatabase();
                // insert returns the new rowid as a long, or -1 on failure; it is cast to int and
                // written back into the entity, so the caller can then delete or update by id.
                entity.setId((int) db.insert(ExceptionAppDB.getTableName(), null, getContentValues(entity)));

                EventBus.getDefault().post(new ExceptionListChangedEvent());
            }
        } catch(Exception e){
            LogHelper.logx(e);
        }
    }

    /**
     * Returns the first row with this id, or null when none matches.
     */
    public static synchronized AppEntity getOne(int id){
        String selectString = "id=?";

        String[] args = new String[] {"" +id};

        Cursor cursor = App.getDbHelper().getReadableDatabase().query(getTableName(), null, selectString, args, null, null, null, null);

        AppEntity entity = null;
        if (cursor.moveToFirst()) {

            entity = new AppEntity();
            readCursor(cursor, entity);
        }
        cursor.close();

        return entity;
    }

    /**
     * Generic single-row lookup: colName is concatenated into the selection and colValue bound;
     * returns the first match or null.
     */
    public static synchronized AppEntity getOne(String colName, String colValue){
        String selectString = colName+"=?";

        // Add the String you are searching by here.
        String[] args = new String[] {colValue};

        Cursor cursor = App.getDbHelper().getReadableDatabase().query(getTableName(), null, selectString, args, null, null, null, null);

        AppEntity entity = null;
        if (cursor.moveToFirst()) {

            entity = new AppEntity();
            readCursor(cursor, entity);
        }
        cursor.close();

        return entity;
    }


    public static synchronized AppEntity getOneByPackage(String pkg){
        // The null guard avoids binding a null argument to the query.
        if (pkg==null) return null;
        return getOne(COL_PACKAGE, pkg);
    }
    /**
     * Reads every row into new entities in cursor order; an empty table yields an empty list,
     * never null.
     */
    public static synchronized List<AppEntity> getAll() {
        List<AppEntity> instances = new ArrayList<AppEntity>();
        String selectQuery = "SELECT  * FROM " + getTableName();

        Cursor cursor = App.getDbHelper().getReadableDatabase().rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                AppEntity entity = new AppEntity();
                readCursor(cursor, entity);
                instances.add(entity);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return instances;
    }

    /**
     * Row count taken from a cursor over all rows.
     */
    public static synchronized int getCount() {
        String selectQuery = "SELECT  * FROM " + getTableName();

        Cursor cursor = App.getDbHelper().getReadableDatabase().rawQuery(selectQuery, null);
        int count = cursor.getCount();
        cursor.close();

        return  count;
    }


    /**
     * Columns are located by name, so column order in the table does not matter.
     */
    private static void readCursor(Cursor cursor, AppEntity entity) {
        entity.setId(cursor.getInt(cursor.getColumnIndex(COL_ID)));
        entity.setPackage(cursor.getString(cursor.getColumnIndex(COL_PACKAGE)));
    }

    /**
     * Only package is put; id is left out, so insert lets SQLite assign it and update keeps the
     * existing id.
     */
    private static ContentValues getContentValues(AppEntity entity) {
        ContentValues values = new ContentValues();
        values.put(COL_PACKAGE, entity.getPackage() );
        return  values;
    }


    public void setContext(Context context){
        mContext = context;
    }
}

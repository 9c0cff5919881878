/*
 * Stores recorded track points in a local SQLite table and reads them back. Each row holds one
 * point's longitude, latitude, speed, bearing and time, plus a trace id string that groups points
 * into one trace. queryList rebuilds a time-ordered list of TraceLocation objects for a trace id,
 * while the other methods insert, update or delete single rows by their _ID. Every method opens
 * the database itself through getWritableDatabase or getReadableDatabase, and the Cursor-returning
 * queries leave closing to the caller.
 */
package com.pririlix.mobike.usercenter.track;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.amap.api.trace.TraceLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存轨迹到数据库
 */
public class TraceDataBase extends SQLiteOpenHelper {

    /**
     * The one-argument constructor also uses this as the database file name, so the file and the
     * table are both named "trace_table".
     */
    private final static String TABLE_NAME = "trace_table";
    /**
     * Raising this number makes onUpgrade run on existing installs, which drops the table and
     * every stored point.
     */
    private final static int VERSION = 2;
    /**
     * These column names are also the keys callers must use when filling ContentValues for insert
     * and update.
     */
    public static final String TRACE_ID = "traceid";
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";
    public static final String SPEED = "speed";
    public static final String BEARING = "bearing";
    public static final String TIME = "time";

    public TraceDataBase(Context context) {
        this(context, TABLE_NAME, null, VERSION);
    }

    public TraceDataBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade call this again right after its drop. _ID is an INTEGER
        // PRIMARY KEY, so SQLite assigns it when an inserted row leaves it out.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                "(" +
                BaseColumns._ID + " INTEGER PRIMARY KEY," +
                LONGITUDE + " REAL," +
                LATITUDE + " REAL," +
                SPEED + " REAL," +
                BEARING + " REAL," +
                TIME + " INTEGER," +
                TRACE_ID + " TEXT" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: the old table and its rows are discarded and recreated empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Returns -1 for null values without opening the database. Otherwise it returns
     * SQLiteDatabase.insert's result, which is the new row id, or -1 if the insert fails.
     */
    public long insert(ContentValues values) {
        if (values == null) {
            return -1;
        }

        SQLiteDatabase db = this.getWritableDatabase();
        return db.insert(TABLE_NAME, null, values);
    }

    /**
     * The id is a long, so it goes into the SQL only as a number. The result has at most one row
     * because _ID is the primary key.
     */
    public Cursor query(long id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select * from " + TABLE_NAME + " where " + BaseColumns._ID + "=" + id;
        return db.rawQuery(sql, null);
    }

    /**
     * Orders by time with the oldest point first, and queryList keeps that order.
     */
    public Cursor query(String traceid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select * from " + TABLE_NAME + " where " + TRACE_ID + "=? order by " + TIME + " asc";
        return db.rawQuery(sql, new String[]{String.valueOf(traceid)});
    }

    public Cursor queryAll() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Orders all traces together with the newest first, unlike the per-trace query, which
        // sorts ascending.
        String sql = "select * from " + TABLE_NAME + " order by " + TIME + " desc";
        return db.rawQuery(sql, null);
    }

    /**
     * 根据轨迹id查询轨迹点
     *
     * @param traceID 轨迹id
     * @return 按时间升序排列的轨迹点
     */
    public List<TraceLocation> queryList(String traceID) {
        // An unknown id yields an empty list, never null.
        Cursor cursor = query(traceID);

        List<TraceLocation> list = new ArrayList<TraceLocation>();

        // On an empty result moveToFirst returns false, so the loop body never runs.
        if (cursor.moveToFirst()) {
            do {
                TraceLocation location = new TraceLocation();
                double latitude = cursor.getDouble(cursor.getColumnIndex(LATITUDE));
                location.setLatitude(latitude);
                double longitude = cursor.getDouble(cursor.getColumnIndex(LONGITUDE));
                location.setLongitude(longitude);
                // SPEED and BEARING are stored as REAL but read back as float to match
                // TraceLocation's setters.
                float speed = cursor.getFloat(cursor.getColumnIndex(SPEED));
                location.setSpeed(speed);
                float bearing = cursor.getFloat(cursor.getColumnIndex(BEARING));
                location.setBearing(bearing);
                long time = cursor.getLong(cursor.getColumnIndex(TIME));
                location.setTime(time);


                list.add(location);
            } while (cursor.moveToNext());
        }
        // The cursor opened by query is closed here, so the caller only receives the list.
        cursor.close();

        return list;
    }


    /**
     * Returns -1 for null values. Otherwise it returns the number of rows changed, which is 0 when
     * no row has that id.
     */
    public int update(ContentValues values, long id) {


        if (values == null) {
            return -1;
        }
        SQLiteDatabase db = this.getWritableDatabase();

        return db.update(TABLE_NAME, values, BaseColumns._ID + "=" + id, null);
    }

    public int delete(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_NAME, BaseColumns._ID + "=" + id, null);
    }

    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row but keeps the table. Nothing is returned, so callers cannot learn how
        // many rows were deleted.
        db.execSQL("DELETE FROM " + TABLE_NAME);
    }

}

/*
 * Stores start-of-trip entries in the database file ssdb5.db, table startTrip, with trip id,
 * latitude, longitude and mode as text and no date column. insertContact writes one row,
 * deleteContact removes a row by numeric id, and getAllData returns a cursor over all rows. The
 * schema is version 1, and onUpgrade drops and rebuilds the table.
 */
package app.ang;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteDBStartTrip extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "ssdb5.db";
    public static final String CHECKIN_TABLE_NAME = "startTrip";
    public static final String trip_id = "trip_id";
    public static final String loc_lat = "loc_lat";
    public static final String loc_lng = "loc_lng";
    /**
     * These column name constants are the ContentValues keys, and each must match a column in
     * onCreate.
     */
    public static final String mode_checkin = "mode";




    public SqliteDBStartTrip(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id aliases the rowid and is assigned by SQLite.
        db.execSQL("create table " + CHECKIN_TABLE_NAME + " (id integer primary key, trip_id text," +
                "loc_lat text,loc_lng text, mode text)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every stored start entry is lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS startTrip");
        onCreate(db);
    }

    public boolean insertContact(String trip_id_str, String loc_lat_str, String loc_lng_str, String mode_checkin_str) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(trip_id, trip_id_str);
        contentValues.put(loc_lat, loc_lat_str);
        contentValues.put(loc_lng, loc_lng_str);
        contentValues.put(mode_checkin, mode_checkin_str);
        // The row id returned by insert is ignored, so the method returns true in every case.
        db.insert(CHECKIN_TABLE_NAME, null, contentValues);
        return true;
    }

    public Integer deleteContact(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The result is the number of rows deleted.
        return db.delete(CHECKIN_TABLE_NAME,
                "id = ? ",
                new String[]{Integer.toString(id)});
    }

    public Cursor getAllData() {
        SQLiteDatabase db = this.getReadableDatabase();
        // The cursor stays open until the caller closes it.
        Cursor res = db.rawQuery("Select * from " + CHECKIN_TABLE_NAME, null);
        return res;
    }
}

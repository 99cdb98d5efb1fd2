/*
 * Records end-of-trip entries in the database file ang.db, table endtable, with trip id, latitude,
 * longitude, date-time, km and remark, all as text. Rows are added with insertContact, removed by
 * numeric id and read back as a cursor over the whole table. An upgrade recreates the table empty.
 */
package app.ang;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteDBEndTrip extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "ang.db";
    public static final String CHECKIN_TABLE_NAME = "endtable";
    /**
     * Only trip_id has a constant; the other keys in insertContact are literals that must match
     * the column names in onCreate.
     */
    public static final String trip_id = "trip_id";


    public SqliteDBEndTrip(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id aliases the rowid, so SQLite assigns it on insert.
        db.execSQL("create table " + CHECKIN_TABLE_NAME + "(id integer primary key,trip_id text," +
                "loc_lat text,loc_lng text,dt text,km text,remark text" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS endtable");
        // Recreating the table after the drop loses all stored rows.
        onCreate(db);
    }

    public boolean insertContact(String trip_id_str, String loc_lat_str, String loc_lng_str, String dt_str, String km_str, String remark_str) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(trip_id, trip_id_str);
        contentValues.put("loc_lat", loc_lat_str);
        contentValues.put("loc_lng", loc_lng_str);
        contentValues.put("dt", dt_str);
        contentValues.put("km", km_str);
        contentValues.put("remark", remark_str);

        // The row id from insert is not used, and the method returns true regardless.
        db.insert(CHECKIN_TABLE_NAME, null, contentValues);
        return true;
    }

    public Integer deleteContact(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of rows deleted, 0 if the id is absent.
        return db.delete(CHECKIN_TABLE_NAME,
                "id = ? ",
                new String[]{Integer.toString(id)});
    }

    public Cursor getAllData() {
        SQLiteDatabase db = this.getReadableDatabase();
        // The caller closes the cursor.
        Cursor res = db.rawQuery("Select * from " + CHECKIN_TABLE_NAME, null);
        return res;
    }
}

/*
 * Stores auto check-in records in the database file ssdb1.db, one row per check-in with trip id,
 * latitude, longitude, mode and date-time, all as text. insertContact adds a row, deleteContact
 * removes one by its numeric id, getAllData returns a cursor over every row, IsEmpty counts rows
 * and getAppCategoryDetail joins the dt values. The schema is version 1, and an upgrade drops the
 * table and recreates it empty.
 */
package app.ang;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SqliteDBAutoCheckIn extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "ssdb1.db";
    public static final String CHECKIN_TABLE_NAME = "autocheckInTable";
    /**
     * These constants are the ContentValues keys in insertContact and must match the column names
     * created in onCreate.
     */
    public static final String trip_id = "trip_id";
    public static final String loc_lat = "loc_lat";
    public static final String loc_lng = "loc_lng";
    public static final String mode_checkin = "mode";
    public static final String dt_checkin = "dt";




    public SqliteDBAutoCheckIn(Context context) {
        super(context, DATABASE_NAME, null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // An "integer primary key" column aliases the rowid, so SQLite fills id when insertContact
        // leaves it out.
        db.execSQL("create table " + CHECKIN_TABLE_NAME + "(id integer primary key, trip_id text," +
                "loc_lat text,loc_lng text, mode text,dt text)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards every stored check-in.
        db.execSQL("DROP TABLE IF EXISTS autocheckInTable");
        onCreate(db);
    }
    public boolean insertContact(String trip_id_str,String loc_lat_str,String loc_lng_str,String mode_checkin_str,String dt_checkin_str) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(trip_id, trip_id_str);
        contentValues.put(loc_lat,loc_lat_str );
        contentValues.put(loc_lng, loc_lng_str);
        contentValues.put(mode_checkin, mode_checkin_str);
        contentValues.put(dt_checkin, dt_checkin_str);

        // The method returns true whatever insert returns.
        db.insert(CHECKIN_TABLE_NAME, null, contentValues);
        Log.v("LocalDB", "1");
        return true;
    }
    public Integer deleteContact(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the count of deleted rows, or 0 when no row has that id.
        return db.delete(CHECKIN_TABLE_NAME,
                "id = ? ",
                new String[]{Integer.toString(id)});
    }
    public Cursor getAllData() {
        SQLiteDatabase db = this.getReadableDatabase();
        // The caller owns this cursor and has to close it.
        Cursor res = db.rawQuery("Select * from " + CHECKIN_TABLE_NAME, null);
        return res;
    }
    public Boolean IsEmpty(){
        Boolean empty=false;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor=db.rawQuery("SELECT count(*) FROM autocheckInTable",null);
        // count(*) always yields exactly one row, so moveToFirst lands on it, and a count of 0
        // gives true.
        cursor.moveToFirst();
        if(cursor.getInt(0)>0)
        {
            empty = false;
        }
        else
        {
            empty = true;
        }
        cursor.close();
        return empty;
    }
    public String getAppCategoryDetail() {
        SQLiteDatabase db = this.getReadableDatabase();
        String categroyName = null;
        Cursor cursor = db.rawQuery("SELECT  * FROM autocheckInTable", null);
        if (cursor.moveToFirst()) {
            do {
                // Values are joined without a separator, so dt values "x" and "y" give "xy"; an
                // empty table returns null.
                categroyName = (categroyName == null ? "" : categroyName) + cursor.getString(cursor.getColumnIndex(dt_checkin));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return categroyName;
    }
}

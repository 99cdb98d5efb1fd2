/*
 * Keeps trip ids in the database file ssdb2.db, table cancleTripTB. Its methods add an id, delete
 * a row by its numeric id and read all rows through a cursor, and an upgrade drops the table.
 */
package app.ang;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteDBCancleTrip extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "ssdb2.db";
    public static final String CHECKIN_TABLE_NAME = "cancleTripTB";
    public static final String trip_id = "trip_id";


    public SqliteDBCancleTrip(Context context) {
        super(context, DATABASE_NAME, null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id aliases the rowid, so SQLite assigns it when insertContact leaves it out.
        db.execSQL("create table " + CHECKIN_TABLE_NAME + "(id integer primary key, trip_id text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS cancleTripTB");
        onCreate(db);
    }

    public boolean insertContact(String trip_id_str) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(trip_id, trip_id_str);
        // The result of insert is not checked, and true comes back in every case.
        db.insert(CHECKIN_TABLE_NAME, null, contentValues);
        return true;
    }

    public Integer deleteContact(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns how many rows were deleted.
        return db.delete(CHECKIN_TABLE_NAME,
                "id = ? ",
                new String[]{Integer.toString(id)});
    }

    public Cursor getAllData() {
        SQLiteDatabase db = this.getReadableDatabase();
        // The caller must close the returned cursor.
        Cursor res = db.rawQuery("Select * from " + CHECKIN_TABLE_NAME, null);
        return res;
    }

}

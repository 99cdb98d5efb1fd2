package app.ang;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.ang.Models.MessageModel;

import java.util.ArrayList;

/**
 * Local cache of the help-desk conversation, so MessageHelpDesk can show it at once and ask the
 * server only for newer messages.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_PREFIX = "helpdesk_messages_";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_MESSAGES = "messages";

    /**
     * Server message ids are increasing numbers, so ordering by their value puts the oldest first
     * whatever order the pages were fetched in; rowid breaks ties for ids that are not numbers.
     */
    private static final String ORDER_OLDEST_FIRST = "CAST(msg_id AS INTEGER) ASC, rowid ASC";

    /**
     * Each employee has a cache file of their own, named by the employee id of the one logged in.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_PREFIX + context.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE)
                .getString(Constants.EMP_ID, "") + ".db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_MESSAGES + " (msg_id TEXT PRIMARY KEY, msg_type TEXT, msg_txt TEXT, msg_date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
        onCreate(db);
    }

    /**
     * Stores one message. A message whose msg_id is already stored is left as it is.
     */
    public void insert(MessageModel model) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("msg_id", model.getMsg_id());
        values.put("msg_type", model.getMsg_type());
        values.put("msg_txt", model.getMsg_txt());
        values.put("msg_date", model.getMsg_date());
        db.insertWithOnConflict(TABLE_MESSAGES, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        db.close();
    }

    /**
     * Every stored message, oldest first.
     */
    public ArrayList<MessageModel> getMessages() {
        ArrayList<MessageModel> list = new ArrayList<MessageModel>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_MESSAGES, new String[]{"msg_id", "msg_type", "msg_txt", "msg_date"},
                null, null, null, null, ORDER_OLDEST_FIRST);
        try {
            while (cursor.moveToNext()) {
                MessageModel model = new MessageModel();
                model.setMsg_id(cursor.getString(0));
                model.setMsg_type(cursor.getString(1));
                model.setMsg_txt(cursor.getString(2));
                model.setMsg_date(cursor.getString(3));
                list.add(model);
            }
        } finally {
            cursor.close();
            db.close();
        }
        return list;
    }

    /**
     * The ids of the stored messages in the same order as getMessages(), so the last one is the
     * newest.
     */
    public ArrayList<String> getMessageIds() {
        ArrayList<String> ids = new ArrayList<String>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_MESSAGES, new String[]{"msg_id"}, null, null, null, null, ORDER_OLDEST_FIRST);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
            db.close();
        }
        return ids;
    }
}

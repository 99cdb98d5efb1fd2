package app.ang.Room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The Room database of local trips. Its implementation, Db_Impl, is written by hand (Room's
 * annotation processor is not run), so the annotation below only documents the schema.
 */
@Database(entities = {MyData.class}, version = 1, exportSchema = false)
public abstract class Db extends RoomDatabase {

    private static final String DATABASE_NAME = "local_trips.db";

    private static Db INSTANCE;
    private static Context instanceContext;

    public abstract DAO userDao();

    /**
     * One database per application. Every caller uses it from a background thread (AsyncTask),
     * as Room requires.
     */
    public static synchronized Db getAppDatabase(Context context) {
        Context app = context.getApplicationContext();
        if (INSTANCE == null || instanceContext != app) {
            INSTANCE = Room.databaseBuilder(app, Db.class, DATABASE_NAME).build();
            instanceContext = app;
        }
        return INSTANCE;
    }
}

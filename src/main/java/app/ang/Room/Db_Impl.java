/*
 * Supplies Room with the open helper, invalidation tracker and DAO for Db. On first open,
 * RoomOpenHelper calls createAllTables, which builds MyData and room_master_table and records
 * IDENTITY_HASH. On later opens the stored hash is compared with IDENTITY_HASH before onOpen runs.
 * onOpen keeps the database and starts invalidation tracking. userDao lazily creates one DAO_Impl
 * that all callers share.
 */
package app.ang.Room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

/**
 * Hand-written in place of Room's generated implementation of Db (room-runtime 2.2.5), which
 * Room.databaseBuilder loads by this name. It creates the MyData table with the columns DAO_Impl
 * reads and writes, and hands out one DAO_Impl.
 */
public final class Db_Impl extends Db {

    /**
     * Identity of the schema below, stored in room_master_table and checked on every open.
     * Change it together with the CREATE TABLE text.
     */
    private static final String IDENTITY_HASH = "app.ang.MyData.v1";

    /**
     * The column names must match what DAO_Impl binds and reads. Because id is AUTOINCREMENT,
     * SQLite never reuses the id of a deleted row, and every other column is nullable TEXT.
     */
    private static final String CREATE_MYDATA = "CREATE TABLE IF NOT EXISTS `MyData` ("
            + "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `conv_mode` TEXT, `purpose` TEXT, "
            + "`start_time` TEXT, `start_lat` TEXT, `start_lng` TEXT, `trip_status` TEXT, "
            + "`end_time` TEXT, `end_lat` TEXT, `end_lng` TEXT, `cust_travel` TEXT, "
            + "`cust_remarks` TEXT, `arial_dist` TEXT, `emp_id` TEXT)";

    /**
     * Declared volatile so that the unsynchronized null check in userDao sees a fully built
     * DAO_Impl written by another thread.
     */
    private volatile DAO _dAO;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 given to Delegate is the schema version handed to SQLite, and it matches version =
        // 1 in Db's annotation.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL(CREATE_MYDATA);
                _db.execSQL(RoomMasterTable.CREATE_QUERY);
                // The identity row inserted here is what later opens compare against. Creating the
                // tables without it would make the identity check fail on the next open.
                _db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `MyData`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks holds callbacks registered on Room's builder. Db.getAppDatabase
                // registers none, which is why it is checked for null before looping.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase must be set before internalInitInvalidationTracker and the callbacks
                // run, because both use the open database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            /**
             * Only version 1 exists, so no migration ever runs and there is no older schema to
             * validate.
             */
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables or views, so both maps are empty and MyData is the only
        // table the tracker observes.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MyData");
    }

    @Override
    public void clearAllTables() {
        // Deleting from the database must not happen on the main thread, so this throws there
        // instead.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `MyData`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The full checkpoint copies write-ahead-log pages into the main file so that VACUUM
            // can shrink it. VACUUM is skipped while an outer transaction is still open, because
            // SQLite rejects it inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public DAO userDao() {
        // Double-checked locking: the fast path skips the lock once _dAO is set, and the second
        // check inside the lock keeps two threads from each building a DAO_Impl.
        if (_dAO != null) {
            return _dAO;
        }
        synchronized (this) {
            if (_dAO == null) {
                _dAO = new DAO_Impl(this);
            }
            return _dAO;
        }
    }
}

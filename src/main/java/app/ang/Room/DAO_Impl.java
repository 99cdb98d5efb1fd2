/*
 * Maps rows of the `MyData` table to and from `MyData` objects on top of Room's `RoomDatabase`,
 * implementing the `DAO` interface. The constructor builds reusable statement holders once, bound
 * to the same database, and every later call goes through them or through a query string acquired
 * per call. Writes run inside a transaction that only commits when the statement finishes without
 * throwing. Reads run a `SELECT`, copy each column of each row into a new `MyData` through its
 * setters, and close the cursor and release the query before returning. Some counting queries
 * return a single number instead of rows, with 0 when no row comes back.
 */
package app.ang.Room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses unchecked and deprecation warnings across the whole class, including the anonymous
 * adapter subclasses below.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DAO_Impl implements DAO {
  // Every adapter, shared statement and query in this class runs against this one database, so
  // transactions begun here also cover the adapters' work.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by each `insert` call, so the SQL text is compiled
  // against `__db` and not rebuilt per insert.
  private final EntityInsertionAdapter<MyData> __insertionAdapterOfMyData;

  // Deletes by primary key only, so the other fields of the passed `MyData` play no part in which
  // row goes.
  private final EntityDeletionOrUpdateAdapter<MyData> __deletionAdapterOfMyData;

  // Rewrites every column of the row whose `id` matches the object's `id`.
  private final EntityDeletionOrUpdateAdapter<MyData> __updateAdapterOfMyData;

  // Statement shared across calls to the eight-argument `update`; it must be acquired before
  // binding and released afterwards so the next caller can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfUpdate;

  // Shared statement used by `deleteUser`, which removes a row by id without needing a `MyData`
  // object.
  private final SharedSQLiteStatement __preparedStmtOfDeleteUser;

  // All five holders must be built here before any DAO method runs, because the methods
  // dereference them without null checks.
  public DAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMyData = new EntityInsertionAdapter<MyData>(__db) {
      @Override
      public String createQuery() {
        // `nullif(?, 0)` turns an id of 0 into NULL, so a new object whose id was never set does
        // not store 0 as its key and the key is left to the database. `OR ABORT` makes a
        // constraint conflict throw out of `insertAndReturnId`, which skips
        // `setTransactionSuccessful` and rolls the insert back.
        return "INSERT OR ABORT INTO `MyData`(`id`,`conv_mode`,`purpose`,`start_time`,`start_lat`,`start_lng`,`trip_status`,`end_time`,`end_lat`,`end_lng`,`cust_travel`,`cust_remarks`,`arial_dist`,`emp_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyData value) {
        // Bound even when 0; the `nullif` in the SQL does the 0-to-NULL swap, not this code.
        stmt.bindLong(1, value.getId());
        // Each string field repeats the same pattern: a Java null is written as SQL NULL through
        // `bindNull`, anything else through `bindString`.
        if (value.getConv_mode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getConv_mode());
        }
        if (value.getPurpose() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPurpose());
        }
        if (value.getStart_time() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getStart_time());
        }
        if (value.getStart_lat() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStart_lat());
        }
        if (value.getStart_lng() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getStart_lng());
        }
        if (value.getTrip_status() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTrip_status());
        }
        if (value.getEnd_time() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getEnd_time());
        }
        if (value.getEnd_lat() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getEnd_lat());
        }
        if (value.getEnd_lng() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getEnd_lng());
        }
        if (value.getCust_travel() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCust_travel());
        }
        if (value.getCust_remarks() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCust_remarks());
        }
        if (value.getArial_dist() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getArial_dist());
        }
        if (value.getEmp_id() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getEmp_id());
        }
      }
    };
    this.__deletionAdapterOfMyData = new EntityDeletionOrUpdateAdapter<MyData>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so an object whose other fields differ from the stored row still
        // deletes that row; an id with no matching row deletes nothing and does not throw.
        return "DELETE FROM `MyData` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyData value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfMyData = new EntityDeletionOrUpdateAdapter<MyData>(__db) {
      @Override
      public String createQuery() {
        // The statement has 15 placeholders: 14 for the SET list and a 15th for the WHERE clause.
        // Setting `id` to the same value it is matched on leaves the key unchanged.
        return "UPDATE OR ABORT `MyData` SET `id` = ?,`conv_mode` = ?,`purpose` = ?,`start_time` = ?,`start_lat` = ?,`start_lng` = ?,`trip_status` = ?,`end_time` = ?,`end_lat` = ?,`end_lng` = ?,`cust_travel` = ?,`cust_remarks` = ?,`arial_dist` = ?,`emp_id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyData value) {
        stmt.bindLong(1, value.getId());
        if (value.getConv_mode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getConv_mode());
        }
        if (value.getPurpose() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPurpose());
        }
        if (value.getStart_time() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getStart_time());
        }
        if (value.getStart_lat() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStart_lat());
        }
        if (value.getStart_lng() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getStart_lng());
        }
        if (value.getTrip_status() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTrip_status());
        }
        if (value.getEnd_time() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getEnd_time());
        }
        if (value.getEnd_lat() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getEnd_lat());
        }
        if (value.getEnd_lng() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getEnd_lng());
        }
        if (value.getCust_travel() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCust_travel());
        }
        if (value.getCust_remarks() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCust_remarks());
        }
        if (value.getArial_dist() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getArial_dist());
        }
        if (value.getEmp_id() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getEmp_id());
        }
        // The trailing placeholder selects the row to change; since it is the same id as index 1,
        // the row keeps its key. If no row has that id, nothing is updated.
        stmt.bindLong(15, value.getId());
      }
    };
    this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Touches only the seven trip-end columns plus the match on `id`; `conv_mode`, `purpose`,
        // the start columns and `emp_id` keep their stored values.
        final String _query = "UPDATE `MyData` SET `trip_status` = ?, `end_time` = ?, `end_lat` = ?, `end_lng` = ?, `cust_travel` = ?, `cust_remarks` = ?, `arial_dist` = ? WHERE `id` =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM `MyData` WHERE `id` =?";
        return _query;
      }
    };
  }

  @Override
  public Long insert(final MyData data) {
    // Room's check that the call is not made from a thread running one of its suspending
    // transactions; it runs before any database work.
    __db.assertNotSuspendingTransaction();
    // The transaction wraps the adapter call, so a failure inside `insertAndReturnId` leaves
    // nothing written.
    __db.beginTransaction();
    try {
      // Returns the row id SQLite assigned or used, boxed as a `Long`. With an input id of 0 the
      // value comes from the database; with a non-zero id it is that id if the insert succeeds.
      final Long _result = __insertionAdapterOfMyData.insertAndReturnId(data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on both success and exception. Without the earlier `setTransactionSuccessful` the
      // transaction is rolled back, so an exception leaves the table as it was.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final MyData data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // `handle` returns the number of rows removed, but this method discards it, so callers
      // cannot tell whether a row existed.
      __deletionAdapterOfMyData.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final MyData data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count is discarded here as well. An object whose id matches no row
      // updates nothing silently, and is not inserted.
      __updateAdapterOfMyData.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Parameters are bound in the order the SET list names them: status, end time, end latitude and
  // longitude, the two customer fields, the aerial distance, then id in the WHERE clause. Passing
  // null writes SQL NULL into that column and does not keep the old value.
  @Override
  public void update(final String status, final String end_time, final String end_lat,
      final String end_lng, final String Cust_Travel, final String Cust_Remarks,
      final String arial_dist, final int id) {
    __db.assertNotSuspendingTransaction();
    // Acquiring first and releasing in the `finally` below keeps the shared statement from being
    // used by two calls at once and returns it even if execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
    // `_argIndex` is set explicitly before each bind, so each value lands on the placeholder its
    // position in the SQL text expects.
    int _argIndex = 1;
    if (status == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, status);
    }
    _argIndex = 2;
    if (end_time == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, end_time);
    }
    _argIndex = 3;
    if (end_lat == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, end_lat);
    }
    _argIndex = 4;
    if (end_lng == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, end_lng);
    }
    _argIndex = 5;
    if (Cust_Travel == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, Cust_Travel);
    }
    _argIndex = 6;
    if (Cust_Remarks == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, Cust_Remarks);
    }
    _argIndex = 7;
    if (arial_dist == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, arial_dist);
    }
    // Index 8 is the `WHERE id =?` placeholder. Example: `update("0", t, la, ln, a, b, d, 5)`
    // changes only the row with id 5, and no row if 5 does not exist.
    _argIndex = 8;
    _stmt.bindLong(_argIndex, id);
    // Binding happens before the transaction begins; only the execution is inside it.
    __db.beginTransaction();
    try {
      // The returned count of changed rows is ignored.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released only after `endTransaction`, so the statement is not handed to another caller
      // while this transaction is still open.
      __preparedStmtOfUpdate.release(_stmt);
    }
  }

  @Override
  public void deleteUser(final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUser.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in the `finally`, so the shared statement returns to its holder whether the
      // delete succeeded or threw.
      __preparedStmtOfDeleteUser.release(_stmt);
    }
  }

  @Override
  public List<MyData> getAllUsers() {
    final String _sql = "SELECT * FROM `MyData` WHERE `trip_status` =1 ORDER BY `id` ASC";
    // The 0 is the number of bind arguments this query takes, since its SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor must be closed and the statement released in the `finally` below, including when
    // column lookup or row mapping throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up once by name before the loop; `getColumnIndexOrThrow`
      // throws if the result set lacks a named column, so a schema missing any of these fails here
      // before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfConvMode = CursorUtil.getColumnIndexOrThrow(_cursor, "conv_mode");
      final int _cursorIndexOfPurpose = CursorUtil.getColumnIndexOrThrow(_cursor, "purpose");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfStartLat = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lat");
      final int _cursorIndexOfStartLng = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lng");
      final int _cursorIndexOfTripStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_status");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfEndLat = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lat");
      final int _cursorIndexOfEndLng = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lng");
      final int _cursorIndexOfCustTravel = CursorUtil.getColumnIndexOrThrow(_cursor, "cust_travel");
      final int _cursorIndexOfCustRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "cust_remarks");
      final int _cursorIndexOfArialDist = CursorUtil.getColumnIndexOrThrow(_cursor, "arial_dist");
      final int _cursorIndexOfEmpId = CursorUtil.getColumnIndexOrThrow(_cursor, "emp_id");
      // The cursor's row count sizes the list up front; the loop still adds exactly one item per
      // row it visits.
      final List<MyData> _result = new ArrayList<MyData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MyData _item;
        _item = new MyData();
        final int _tmpId;
        // `id` is read as an int, while the write paths bind it as a long.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpConv_mode;
        // `getString` returns null for SQL NULL, so fields written as null come back as null.
        _tmpConv_mode = _cursor.getString(_cursorIndexOfConvMode);
        _item.setConv_mode(_tmpConv_mode);
        final String _tmpPurpose;
        _tmpPurpose = _cursor.getString(_cursorIndexOfPurpose);
        _item.setPurpose(_tmpPurpose);
        final String _tmpStart_time;
        _tmpStart_time = _cursor.getString(_cursorIndexOfStartTime);
        _item.setStart_time(_tmpStart_time);
        final String _tmpStart_lat;
        _tmpStart_lat = _cursor.getString(_cursorIndexOfStartLat);
        _item.setStart_lat(_tmpStart_lat);
        final String _tmpStart_lng;
        _tmpStart_lng = _cursor.getString(_cursorIndexOfStartLng);
        _item.setStart_lng(_tmpStart_lng);
        final String _tmpTrip_status;
        // `trip_status` is read back as a string even though this query filters it against the
        // number 1.
        _tmpTrip_status = _cursor.getString(_cursorIndexOfTripStatus);
        _item.setTrip_status(_tmpTrip_status);
        final String _tmpEnd_time;
        _tmpEnd_time = _cursor.getString(_cursorIndexOfEndTime);
        _item.setEnd_time(_tmpEnd_time);
        final String _tmpEnd_lat;
        _tmpEnd_lat = _cursor.getString(_cursorIndexOfEndLat);
        _item.setEnd_lat(_tmpEnd_lat);
        final String _tmpEnd_lng;
        _tmpEnd_lng = _cursor.getString(_cursorIndexOfEndLng);
        _item.setEnd_lng(_tmpEnd_lng);
        final String _tmpCust_travel;
        _tmpCust_travel = _cursor.getString(_cursorIndexOfCustTravel);
        _item.setCust_travel(_tmpCust_travel);
        final String _tmpCust_remarks;
        _tmpCust_remarks = _cursor.getString(_cursorIndexOfCustRemarks);
        _item.setCust_remarks(_tmpCust_remarks);
        final String _tmpArial_dist;
        _tmpArial_dist = _cursor.getString(_cursorIndexOfArialDist);
        _item.setArial_dist(_tmpArial_dist);
        final String _tmpEmp_id;
        _tmpEmp_id = _cursor.getString(_cursorIndexOfEmpId);
        _item.setEmp_id(_tmpEmp_id);
        _result.add(_item);
      }
      // Returned after the loop has read every row; the cursor is closed only afterwards, in the
      // `finally`.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MyData getUser(final int id) {
    final String _sql = "SELECT * FROM `MyData` WHERE `id` =?";
    // One bind argument is declared here, matching the single `?` in the SQL text.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfConvMode = CursorUtil.getColumnIndexOrThrow(_cursor, "conv_mode");
      final int _cursorIndexOfPurpose = CursorUtil.getColumnIndexOrThrow(_cursor, "purpose");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfStartLat = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lat");
      final int _cursorIndexOfStartLng = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lng");
      final int _cursorIndexOfTripStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_status");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfEndLat = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lat");
      final int _cursorIndexOfEndLng = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lng");
      final int _cursorIndexOfCustTravel = CursorUtil.getColumnIndexOrThrow(_cursor, "cust_travel");
      final int _cursorIndexOfCustRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "cust_remarks");
      final int _cursorIndexOfArialDist = CursorUtil.getColumnIndexOrThrow(_cursor, "arial_dist");
      final int _cursorIndexOfEmpId = CursorUtil.getColumnIndexOrThrow(_cursor, "emp_id");
      final MyData _result;
      // Only the first row is mapped; any further rows the cursor holds are ignored.
      if(_cursor.moveToFirst()) {
        _result = new MyData();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpConv_mode;
        _tmpConv_mode = _cursor.getString(_cursorIndexOfConvMode);
        _result.setConv_mode(_tmpConv_mode);
        final String _tmpPurpose;
        _tmpPurpose = _cursor.getString(_cursorIndexOfPurpose);
        _result.setPurpose(_tmpPurpose);
        final String _tmpStart_time;
        _tmpStart_time = _cursor.getString(_cursorIndexOfStartTime);
        _result.setStart_time(_tmpStart_time);
        final String _tmpStart_lat;
        _tmpStart_lat = _cursor.getString(_cursorIndexOfStartLat);
        _result.setStart_lat(_tmpStart_lat);
        final String _tmpStart_lng;
        _tmpStart_lng = _cursor.getString(_cursorIndexOfStartLng);
        _result.setStart_lng(_tmpStart_lng);
        final String _tmpTrip_status;
        _tmpTrip_status = _cursor.getString(_cursorIndexOfTripStatus);
        _result.setTrip_status(_tmpTrip_status);
        final String _tmpEnd_time;
        _tmpEnd_time = _cursor.getString(_cursorIndexOfEndTime);
        _result.setEnd_time(_tmpEnd_time);
        final String _tmpEnd_lat;
        _tmpEnd_lat = _cursor.getString(_cursorIndexOfEndLat);
        _result.setEnd_lat(_tmpEnd_lat);
        final String _tmpEnd_lng;
        _tmpEnd_lng = _cursor.getString(_cursorIndexOfEndLng);
        _result.setEnd_lng(_tmpEnd_lng);
        final String _tmpCust_travel;
        _tmpCust_travel = _cursor.getString(_cursorIndexOfCustTravel);
        _result.setCust_travel(_tmpCust_travel);
        final String _tmpCust_remarks;
        _tmpCust_remarks = _cursor.getString(_cursorIndexOfCustRemarks);
        _result.setCust_remarks(_tmpCust_remarks);
        final String _tmpArial_dist;
        _tmpArial_dist = _cursor.getString(_cursorIndexOfArialDist);
        _result.setArial_dist(_tmpArial_dist);
        final String _tmpEmp_id;
        _tmpEmp_id = _cursor.getString(_cursorIndexOfEmpId);
        _result.setEmp_id(_tmpEmp_id);
      } else {
        // Callers must check for null, because a missing id is reported this way and not by an
        // exception.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCount() {
    final String _sql = "SELECT `id` FROM `MyData` ORDER BY `id` DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // Column 0 is the only selected column, `id`, read as an int.
        _result = _cursor.getInt(0);
      } else {
        // No row means the table is empty, which is reported as 0.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MyData getLastStatus() {
    final String _sql = "SELECT * FROM `MyData` ORDER BY `id` DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfConvMode = CursorUtil.getColumnIndexOrThrow(_cursor, "conv_mode");
      final int _cursorIndexOfPurpose = CursorUtil.getColumnIndexOrThrow(_cursor, "purpose");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfStartLat = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lat");
      final int _cursorIndexOfStartLng = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lng");
      final int _cursorIndexOfTripStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_status");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfEndLat = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lat");
      final int _cursorIndexOfEndLng = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lng");
      final int _cursorIndexOfCustTravel = CursorUtil.getColumnIndexOrThrow(_cursor, "cust_travel");
      final int _cursorIndexOfCustRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "cust_remarks");
      final int _cursorIndexOfArialDist = CursorUtil.getColumnIndexOrThrow(_cursor, "arial_dist");
      final int _cursorIndexOfEmpId = CursorUtil.getColumnIndexOrThrow(_cursor, "emp_id");
      final MyData _result;
      // `LIMIT 1` allows at most one row, so this branch covers every result except an empty
      // table.
      if(_cursor.moveToFirst()) {
        _result = new MyData();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpConv_mode;
        _tmpConv_mode = _cursor.getString(_cursorIndexOfConvMode);
        _result.setConv_mode(_tmpConv_mode);
        final String _tmpPurpose;
        _tmpPurpose = _cursor.getString(_cursorIndexOfPurpose);
        _result.setPurpose(_tmpPurpose);
        final String _tmpStart_time;
        _tmpStart_time = _cursor.getString(_cursorIndexOfStartTime);
        _result.setStart_time(_tmpStart_time);
        final String _tmpStart_lat;
        _tmpStart_lat = _cursor.getString(_cursorIndexOfStartLat);
        _result.setStart_lat(_tmpStart_lat);
        final String _tmpStart_lng;
        _tmpStart_lng = _cursor.getString(_cursorIndexOfStartLng);
        _result.setStart_lng(_tmpStart_lng);
        final String _tmpTrip_status;
        _tmpTrip_status = _cursor.getString(_cursorIndexOfTripStatus);
        _result.setTrip_status(_tmpTrip_status);
        final String _tmpEnd_time;
        _tmpEnd_time = _cursor.getString(_cursorIndexOfEndTime);
        _result.setEnd_time(_tmpEnd_time);
        final String _tmpEnd_lat;
        _tmpEnd_lat = _cursor.getString(_cursorIndexOfEndLat);
        _result.setEnd_lat(_tmpEnd_lat);
        final String _tmpEnd_lng;
        _tmpEnd_lng = _cursor.getString(_cursorIndexOfEndLng);
        _result.setEnd_lng(_tmpEnd_lng);
        final String _tmpCust_travel;
        _tmpCust_travel = _cursor.getString(_cursorIndexOfCustTravel);
        _result.setCust_travel(_tmpCust_travel);
        final String _tmpCust_remarks;
        _tmpCust_remarks = _cursor.getString(_cursorIndexOfCustRemarks);
        _result.setCust_remarks(_tmpCust_remarks);
        final String _tmpArial_dist;
        _tmpArial_dist = _cursor.getString(_cursorIndexOfArialDist);
        _result.setArial_dist(_tmpArial_dist);
        final String _tmpEmp_id;
        _tmpEmp_id = _cursor.getString(_cursorIndexOfEmpId);
        _result.setEmp_id(_tmpEmp_id);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int empty() {
    final String _sql = "SELECT COUNT(`id`) FROM `MyData`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // A `COUNT` query always produces exactly one row, so the else branch only guards against a
      // cursor that yields no row at all.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int emptyCk() {
    final String _sql = "SELECT COUNT(`id`) FROM `MyData` WHERE `trip_status` =1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MyData> getAllUsersDesc() {
    final String _sql = "SELECT * FROM `MyData` WHERE `trip_status` =0 ORDER BY `id` DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfConvMode = CursorUtil.getColumnIndexOrThrow(_cursor, "conv_mode");
      final int _cursorIndexOfPurpose = CursorUtil.getColumnIndexOrThrow(_cursor, "purpose");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfStartLat = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lat");
      final int _cursorIndexOfStartLng = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lng");
      final int _cursorIndexOfTripStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_status");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfEndLat = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lat");
      final int _cursorIndexOfEndLng = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lng");
      final int _cursorIndexOfCustTravel = CursorUtil.getColumnIndexOrThrow(_cursor, "cust_travel");
      final int _cursorIndexOfCustRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "cust_remarks");
      final int _cursorIndexOfArialDist = CursorUtil.getColumnIndexOrThrow(_cursor, "arial_dist");
      final int _cursorIndexOfEmpId = CursorUtil.getColumnIndexOrThrow(_cursor, "emp_id");
      // Mapping matches `getAllUsers` column for column, so a column change must be made in every
      // read method here.
      final List<MyData> _result = new ArrayList<MyData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MyData _item;
        _item = new MyData();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpConv_mode;
        _tmpConv_mode = _cursor.getString(_cursorIndexOfConvMode);
        _item.setConv_mode(_tmpConv_mode);
        final String _tmpPurpose;
        _tmpPurpose = _cursor.getString(_cursorIndexOfPurpose);
        _item.setPurpose(_tmpPurpose);
        final String _tmpStart_time;
        _tmpStart_time = _cursor.getString(_cursorIndexOfStartTime);
        _item.setStart_time(_tmpStart_time);
        final String _tmpStart_lat;
        _tmpStart_lat = _cursor.getString(_cursorIndexOfStartLat);
        _item.setStart_lat(_tmpStart_lat);
        final String _tmpStart_lng;
        _tmpStart_lng = _cursor.getString(_cursorIndexOfStartLng);
        _item.setStart_lng(_tmpStart_lng);
        final String _tmpTrip_status;
        _tmpTrip_status = _cursor.getString(_cursorIndexOfTripStatus);
        _item.setTrip_status(_tmpTrip_status);
        final String _tmpEnd_time;
        _tmpEnd_time = _cursor.getString(_cursorIndexOfEndTime);
        _item.setEnd_time(_tmpEnd_time);
        final String _tmpEnd_lat;
        _tmpEnd_lat = _cursor.getString(_cursorIndexOfEndLat);
        _item.setEnd_lat(_tmpEnd_lat);
        final String _tmpEnd_lng;
        _tmpEnd_lng = _cursor.getString(_cursorIndexOfEndLng);
        _item.setEnd_lng(_tmpEnd_lng);
        final String _tmpCust_travel;
        _tmpCust_travel = _cursor.getString(_cursorIndexOfCustTravel);
        _item.setCust_travel(_tmpCust_travel);
        final String _tmpCust_remarks;
        _tmpCust_remarks = _cursor.getString(_cursorIndexOfCustRemarks);
        _item.setCust_remarks(_tmpCust_remarks);
        final String _tmpArial_dist;
        _tmpArial_dist = _cursor.getString(_cursorIndexOfArialDist);
        _item.setArial_dist(_tmpArial_dist);
        final String _tmpEmp_id;
        _tmpEmp_id = _cursor.getString(_cursorIndexOfEmpId);
        _item.setEmp_id(_tmpEmp_id);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int Count_Row() {
    final String _sql = "SELECT COUNT(*) FROM `MyData`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // The single count value sits in column 0 of the one result row.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

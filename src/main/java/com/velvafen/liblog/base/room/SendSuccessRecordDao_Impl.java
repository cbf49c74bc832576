/*
 * Stores and reads per-day send and success counters in the send_success_record table through
 * Room. Inserts, updates and deletes go through adapters built once in the constructor, which bind
 * an entity's fields to numbered placeholders, while updateByDay rebinds one shared prepared
 * statement instead. Every write runs inside its own transaction on __db and is committed only
 * when setTransactionSuccessful is reached. Reads run a pooled RoomSQLiteQuery and map cursor rows
 * back to SendSuccessRecord objects. Each cursor and each borrowed statement is released in a
 * finally block, so callers hold nothing after a method returns.
 */
package com.velvafen.liblog.base.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velvafen.liblog.base.entity.db.SendSuccessRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class SendSuccessRecordDao_Impl implements SendSuccessRecordDao {
  /**
   * Database shared by every adapter and query below; all transactions begin and end on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SendSuccessRecord> __insertionAdapterOfSendSuccessRecord;

  private final EntityDeletionOrUpdateAdapter<SendSuccessRecord> __deletionAdapterOfSendSuccessRecord;

  private final EntityDeletionOrUpdateAdapter<SendSuccessRecord> __updateAdapterOfSendSuccessRecord;

  private final SharedSQLiteStatement __preparedStmtOfUpdateByDay;

  public SendSuccessRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSendSuccessRecord = new EntityInsertionAdapter<SendSuccessRecord>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 6 follow the column list, and bind must fill them in that same order;
        // OR ABORT makes a constraint clash fail the statement, so nothing is written.
        return "INSERT OR ABORT INTO `send_success_record` (`id`,`day`,`logId`,`send`,`success`,`clientUnixTime`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt,
          SendSuccessRecord value) {
        // Nullable fields get an explicit NULL bind, while send, success and clientUnixTime are
        // bound with no null check.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getDay() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDay());
        }
        if (value.getLogId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLogId());
        }
        stmt.bindLong(4, value.getSend());
        stmt.bindLong(5, value.getSuccess());
        stmt.bindLong(6, value.getClientUnixTime());
      }
    };
    this.__deletionAdapterOfSendSuccessRecord = new EntityDeletionOrUpdateAdapter<SendSuccessRecord>(__db) {
      @Override
      public String createQuery() {
        // Deletes by id alone; a record whose id is null binds NULL, and since id = NULL is never
        // true in SQL, it deletes nothing.
        return "DELETE FROM `send_success_record` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt,
          SendSuccessRecord value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfSendSuccessRecord = new EntityDeletionOrUpdateAdapter<SendSuccessRecord>(__db) {
      @Override
      public String createQuery() {
        // The new id at placeholder 1 and the match key at placeholder 7 come from the same
        // getter, so the row is found and rewritten but its id stays the same.
        return "UPDATE OR ABORT `send_success_record` SET `id` = ?,`day` = ?,`logId` = ?,`send` = ?,`success` = ?,`clientUnixTime` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt,
          SendSuccessRecord value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getDay() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDay());
        }
        if (value.getLogId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLogId());
        }
        stmt.bindLong(4, value.getSend());
        stmt.bindLong(5, value.getSuccess());
        stmt.bindLong(6, value.getClientUnixTime());
        if (value.getId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getId());
        }
      }
    };
    this.__preparedStmtOfUpdateByDay = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Changes every row with the given day, not only the first, and leaves id, logId and
        // clientUnixTime as they are.
        final String _query = "UPDATE send_success_record SET send= ?, success= ? WHERE day= ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(SendSuccessRecord record) {
    // endTransaction in the finally block commits only if setTransactionSuccessful ran; if
    // insertAndReturnId throws, the transaction is rolled back and the exception propagates. On
    // success the result is the new row id.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfSendSuccessRecord.insertAndReturnId(record);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(Collection<SendSuccessRecord> records) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple runs the delete once per record and sums the rows removed, so records with
      // ids 4, 9 and null, where only 4 exists, return 1; an empty collection returns 0 and still
      // commits.
      _total += __deletionAdapterOfSendSuccessRecord.handleMultiple(records);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(SendSuccessRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // Returns the count of rows whose id matched, so 0 when none does or when the id is null.
      _total += __updateAdapterOfSendSuccessRecord.handle(record);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int getTotalCountBefore(long clientUnixTime) {
    // Counts rows in the app_log table whose clientUnixTime is strictly below the argument; COUNT
    // yields one row even when nothing matches, so the 0 branch only runs on an empty cursor.
    final String _sql = "select COUNT(1) from app_log WHERE clientUnixTime < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, clientUnixTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Closing the cursor and returning the query to Room's pool happen here, so both run even if
      // reading throws; _statement must not be used after release.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public SendSuccessRecord selectByDay(String day) {
    final String _sql = "select * from send_success_record WHERE day= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null day binds NULL, and day = NULL matches no row, so the method then returns null.
    if (day == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, day);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once before reading; getColumnIndexOrThrow throws
      // if the result lacks one of them.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
      final int _cursorIndexOfLogId = CursorUtil.getColumnIndexOrThrow(_cursor, "logId");
      final int _cursorIndexOfSend = CursorUtil.getColumnIndexOrThrow(_cursor, "send");
      final int _cursorIndexOfSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "success");
      final int _cursorIndexOfClientUnixTime = CursorUtil.getColumnIndexOrThrow(_cursor, "clientUnixTime");
      final SendSuccessRecord _result;
      // Only the first row is read: if several rows share a day the rest are ignored, and no match
      // gives null.
      if(_cursor.moveToFirst()) {
        _result = new SendSuccessRecord();
        final Long _tmpId;
        // id is checked with isNull so a NULL column stays null instead of being read as a number.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpDay;
        _tmpDay = _cursor.getString(_cursorIndexOfDay);
        _result.setDay(_tmpDay);
        final String _tmpLogId;
        _tmpLogId = _cursor.getString(_cursorIndexOfLogId);
        _result.setLogId(_tmpLogId);
        final int _tmpSend;
        _tmpSend = _cursor.getInt(_cursorIndexOfSend);
        _result.setSend(_tmpSend);
        final int _tmpSuccess;
        _tmpSuccess = _cursor.getInt(_cursorIndexOfSuccess);
        _result.setSuccess(_tmpSuccess);
        final long _tmpClientUnixTime;
        _tmpClientUnixTime = _cursor.getLong(_cursorIndexOfClientUnixTime);
        _result.setClientUnixTime(_tmpClientUnixTime);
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
  public List<SendSuccessRecord> selectDayBefore(long clientUnixTime) {
    // Strictly earlier: with an argument of 1000, a row at 999 is returned and a row at 1000 is
    // not.
    final String _sql = "select * from send_success_record WHERE clientUnixTime < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, clientUnixTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
      final int _cursorIndexOfLogId = CursorUtil.getColumnIndexOrThrow(_cursor, "logId");
      final int _cursorIndexOfSend = CursorUtil.getColumnIndexOrThrow(_cursor, "send");
      final int _cursorIndexOfSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "success");
      final int _cursorIndexOfClientUnixTime = CursorUtil.getColumnIndexOrThrow(_cursor, "clientUnixTime");
      // Sized from the row count; no match gives an empty list, never null.
      final List<SendSuccessRecord> _result = new ArrayList<SendSuccessRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SendSuccessRecord _item;
        _item = new SendSuccessRecord();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpDay;
        _tmpDay = _cursor.getString(_cursorIndexOfDay);
        _item.setDay(_tmpDay);
        final String _tmpLogId;
        _tmpLogId = _cursor.getString(_cursorIndexOfLogId);
        _item.setLogId(_tmpLogId);
        final int _tmpSend;
        _tmpSend = _cursor.getInt(_cursorIndexOfSend);
        _item.setSend(_tmpSend);
        final int _tmpSuccess;
        _tmpSuccess = _cursor.getInt(_cursorIndexOfSuccess);
        _item.setSuccess(_tmpSuccess);
        final long _tmpClientUnixTime;
        _tmpClientUnixTime = _cursor.getLong(_cursorIndexOfClientUnixTime);
        _item.setClientUnixTime(_tmpClientUnixTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int updateByDay(int send, int success, String day) {
    __db.assertNotSuspendingTransaction();
    // The compiled statement is borrowed from the shared holder and rebound on each call; its
    // release in the finally block lets the next call reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateByDay.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, send);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, success);
    _argIndex = 3;
    if (day == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, day);
    }
    __db.beginTransaction();
    try {
      // Returns how many rows had this day, so 0 means no record exists for it; a null day binds
      // NULL and also gives 0.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateByDay.release(_stmt);
    }
  }
}

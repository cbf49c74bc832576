/*
 * Stores and reads rows of the app_config table as ResultBean values through Room. The constructor
 * builds the insert, delete and update adapters and three reusable statements once. Each write
 * method passes its work to CoroutinesRoom.execute with the transaction flag set, and also wraps
 * that work in its own begin, success and end transaction, so a failure part way leaves the table
 * unchanged. The read methods bind a RoomSQLiteQuery and copy each cursor row, column by column,
 * into a new ResultBean. They close the cursor and release the query in finally blocks, and
 * findAllKey is the only one that runs directly on the calling thread.
 */
package com.velvafen.config.data.db;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velvafen.config.been.ConfigResult.ResultBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import m.b0.d;
import m.x;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ConfigDao_Impl implements ConfigDao {
  // Every adapter and statement is compiled against this database, and every transaction here is
  // opened on it, so all methods share it.
  private final RoomDatabase __db;

  // Used by save, saveAll and insertAll; it binds all eight columns in the order the INSERT lists
  // them.
  private final EntityInsertionAdapter<ResultBean> __insertionAdapterOfResultBean;

  // Used by delete; it matches a row on id alone, so the other fields of the bean passed in play
  // no part.
  private final EntityDeletionOrUpdateAdapter<ResultBean> __deletionAdapterOfResultBean;

  // Used by both update overloads; it rewrites all eight columns of the row whose id equals the
  // bean's id.
  private final EntityDeletionOrUpdateAdapter<ResultBean> __updateAdapterOfResultBean;

  // Each shared statement is compiled once and lent out by acquire; callers must hand it back with
  // release, which the methods below do in finally blocks.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByName;

  private final SharedSQLiteStatement __preparedStmtOfUpdateByName;

  public ConfigDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfResultBean = new EntityInsertionAdapter<ResultBean>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL before it reaches the id column. OR ABORT makes
        // a row that breaks a table constraint fail the statement with an exception instead of
        // being skipped.
        return "INSERT OR ABORT INTO `app_config` (`id`,`paramId`,`paramName`,`paramValue`,`version`,`delFlag`,`type`,`userId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ResultBean value) {
        // Positions 1 to 8 follow the column order of the INSERT text, so changing that order
        // means changing every bind below to match.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getParamId());
        // Nullable string fields go through bindNull, because the statement's bindString rejects a
        // null value.
        if (value.getParamName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getParamName());
        }
        if (value.getParamValue() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getParamValue());
        }
        stmt.bindLong(5, value.getVersion());
        stmt.bindLong(6, value.getDelFlag());
        stmt.bindLong(7, value.getType());
        if (value.getUserId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUserId());
        }
      }
    };
    this.__deletionAdapterOfResultBean = new EntityDeletionOrUpdateAdapter<ResultBean>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `app_config` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ResultBean value) {
        // Only the key is bound, so deleting a bean whose id matches no row changes nothing and
        // raises no error.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfResultBean = new EntityDeletionOrUpdateAdapter<ResultBean>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `app_config` SET `id` = ?,`paramId` = ?,`paramName` = ?,`paramValue` = ?,`version` = ?,`delFlag` = ?,`type` = ?,`userId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ResultBean value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getParamId());
        if (value.getParamName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getParamName());
        }
        if (value.getParamValue() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getParamValue());
        }
        stmt.bindLong(5, value.getVersion());
        stmt.bindLong(6, value.getDelFlag());
        stmt.bindLong(7, value.getType());
        if (value.getUserId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUserId());
        }
        // Position 9 is the WHERE key, and the same id is also written at position 1, so the key
        // itself never changes. For example, a bean with id 5 runs SET id = 5 ... WHERE id = 5; if
        // no row has id 5, nothing is updated and no error occurs.
        stmt.bindLong(9, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row of the table is removed.
        final String _query = "DELETE FROM app_config";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Every row with this name is deleted, so duplicate names all go together.
        final String _query = "DELETE FROM app_config WHERE paramName=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateByName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only paramValue changes; every row with the given name receives the same new value.
        final String _query = "UPDATE app_config SET paramValue = ? WHERE paramName=?";
        return _query;
      }
    };
  }

  @Override
  public Object save(final ResultBean config, final d<? super x> $completion) {
    // The true flag marks this work as a write transaction for CoroutinesRoom.execute.
    return CoroutinesRoom.execute(__db, true, new Callable<x>() {
      @Override
      public x call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
        // block rolls the change back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfResultBean.insert(config);
          __db.setTransactionSuccessful();
          return x.a;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object saveAll(final List<ResultBean> config, final d<? super x> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<x>() {
      @Override
      public x call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list is inserted inside one transaction. If the third of five beans breaks a
          // constraint, the first two are rolled back as well.
          __insertionAdapterOfResultBean.insert(config);
          __db.setTransactionSuccessful();
          return x.a;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAll(final ResultBean[] configs, final d<? super x> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<x>() {
      @Override
      public x call() throws Exception {
        __db.beginTransaction();
        try {
          // The array form follows the same all-or-nothing rule as saveAll.
          __insertionAdapterOfResultBean.insert(configs);
          __db.setTransactionSuccessful();
          return x.a;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final ResultBean config, final d<? super x> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<x>() {
      @Override
      public x call() throws Exception {
        __db.beginTransaction();
        try {
          // The count of deleted rows returned by handle is not used, so callers cannot tell
          // whether a row matched.
          __deletionAdapterOfResultBean.handle(config);
          __db.setTransactionSuccessful();
          return x.a;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final ResultBean config, final d<? super x> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<x>() {
      @Override
      public x call() throws Exception {
        __db.beginTransaction();
        try {
          // A bean whose id matches no row updates nothing, and that is not reported.
          __updateAdapterOfResultBean.handle(config);
          __db.setTransactionSuccessful();
          return x.a;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final List<ResultBean> config, final d<? super x> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<x>() {
      @Override
      public x call() throws Exception {
        __db.beginTransaction();
        try {
          // handleMultiple runs the UPDATE once for each bean in turn, all inside this one
          // transaction.
          __updateAdapterOfResultBean.handleMultiple(config);
          __db.setTransactionSuccessful();
          return x.a;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(final d<? super x> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<x>() {
      @Override
      public x call() throws Exception {
        // The statement is taken before the transaction begins and released only after
        // endTransaction, so it is returned for reuse even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return x.a;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteByName(final String name, final d<? super x> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<x>() {
      @Override
      public x call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByName.acquire();
        int _argIndex = 1;
        // A null name binds NULL, and paramName=NULL is never true in SQL, so a null name deletes
        // nothing.
        if (name == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, name);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return x.a;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteByName.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteByIds(final List<Integer> idList, final d<? super x> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<x>() {
      @Override
      public x call() throws Exception {
        // The IN list gets one placeholder per id. For ids [4, 7, 9], the SQL becomes DELETE FROM
        // app_config WHERE id in (?,?,?), with 4, 7 and 9 bound at positions 1 to 3.
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM app_config WHERE id in (");
        final int _inputSize = idList.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The SQL text depends on the list size, so the statement is compiled fresh on each call
        // instead of being taken from a shared statement.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (Integer _item : idList) {
          // A null entry binds NULL, which the IN test never matches, so that entry removes no
          // row.
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex ++;
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return x.a;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateByName(final String name, final String value, final d<? super x> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<x>() {
      @Override
      public x call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateByName.acquire();
        // The new value goes at position 1 and the name at position 2, matching the order of the
        // SET and WHERE placeholders in the query.
        int _argIndex = 1;
        if (value == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, value);
        }
        _argIndex = 2;
        // As with deleteByName, a null name matches no row, so the update then changes nothing.
        if (name == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, name);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return x.a;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateByName.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object findByName(final String key, final d<? super ResultBean> $completion) {
    // LIMIT 1 returns a single row even when several share the name, and with no ORDER BY the
    // query does not fix which one.
    final String _sql = "SELECT * FROM app_config WHERE paramName = ? LIMIT 1";
    // The query is taken and bound on the caller's thread before the callable runs, and it is
    // released inside the callable's finally block once the cursor is read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    // The false flag marks this as a read without a transaction.
    return CoroutinesRoom.execute(__db, false, new Callable<ResultBean>() {
      @Override
      public ResultBean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once, before any row is read; a missing column
          // throws here.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfParamId = CursorUtil.getColumnIndexOrThrow(_cursor, "paramId");
          final int _cursorIndexOfParamName = CursorUtil.getColumnIndexOrThrow(_cursor, "paramName");
          final int _cursorIndexOfParamValue = CursorUtil.getColumnIndexOrThrow(_cursor, "paramValue");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfDelFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "delFlag");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final ResultBean _result;
          // When no row matches, moveToFirst fails and the method returns null instead of a bean.
          if(_cursor.moveToFirst()) {
            _result = new ResultBean();
            final Integer _tmpId;
            // Each column is copied into the matching setter; the same eight-column mapping
            // repeats in findAll and getAll.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _result.setId(_tmpId);
            final int _tmpParamId;
            _tmpParamId = _cursor.getInt(_cursorIndexOfParamId);
            _result.setParamId(_tmpParamId);
            final String _tmpParamName;
            _tmpParamName = _cursor.getString(_cursorIndexOfParamName);
            _result.setParamName(_tmpParamName);
            final String _tmpParamValue;
            _tmpParamValue = _cursor.getString(_cursorIndexOfParamValue);
            _result.setParamValue(_tmpParamValue);
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            _result.setVersion(_tmpVersion);
            final int _tmpDelFlag;
            _tmpDelFlag = _cursor.getInt(_cursorIndexOfDelFlag);
            _result.setDelFlag(_tmpDelFlag);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _result.setType(_tmpType);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            _result.setUserId(_tmpUserId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the query released on every path, including when column
          // lookup throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object findAll(final d<? super List<ResultBean>> $completion) {
    final String _sql = "SELECT * FROM app_config";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, false, new Callable<List<ResultBean>>() {
      @Override
      public List<ResultBean> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfParamId = CursorUtil.getColumnIndexOrThrow(_cursor, "paramId");
          final int _cursorIndexOfParamName = CursorUtil.getColumnIndexOrThrow(_cursor, "paramName");
          final int _cursorIndexOfParamValue = CursorUtil.getColumnIndexOrThrow(_cursor, "paramValue");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfDelFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "delFlag");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          // The list starts with the row count as its capacity; an empty table yields an empty
          // list, never null.
          final List<ResultBean> _result = new ArrayList<ResultBean>(_cursor.getCount());
          // moveToNext starts before the first row, so the loop visits each row exactly once.
          while(_cursor.moveToNext()) {
            final ResultBean _item;
            _item = new ResultBean();
            final Integer _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final int _tmpParamId;
            _tmpParamId = _cursor.getInt(_cursorIndexOfParamId);
            _item.setParamId(_tmpParamId);
            final String _tmpParamName;
            _tmpParamName = _cursor.getString(_cursorIndexOfParamName);
            _item.setParamName(_tmpParamName);
            final String _tmpParamValue;
            _tmpParamValue = _cursor.getString(_cursorIndexOfParamValue);
            _item.setParamValue(_tmpParamValue);
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            _item.setVersion(_tmpVersion);
            final int _tmpDelFlag;
            _tmpDelFlag = _cursor.getInt(_cursorIndexOfDelFlag);
            _item.setDelFlag(_tmpDelFlag);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _item.setType(_tmpType);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            _item.setUserId(_tmpUserId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAll(final d<? super List<ResultBean>> $completion) {
    // getAll runs the same query with the same row mapping as findAll, so both return equal lists
    // for the same table.
    final String _sql = "SELECT * FROM app_config";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, false, new Callable<List<ResultBean>>() {
      @Override
      public List<ResultBean> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfParamId = CursorUtil.getColumnIndexOrThrow(_cursor, "paramId");
          final int _cursorIndexOfParamName = CursorUtil.getColumnIndexOrThrow(_cursor, "paramName");
          final int _cursorIndexOfParamValue = CursorUtil.getColumnIndexOrThrow(_cursor, "paramValue");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfDelFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "delFlag");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final List<ResultBean> _result = new ArrayList<ResultBean>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ResultBean _item;
            _item = new ResultBean();
            final Integer _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final int _tmpParamId;
            _tmpParamId = _cursor.getInt(_cursorIndexOfParamId);
            _item.setParamId(_tmpParamId);
            final String _tmpParamName;
            _tmpParamName = _cursor.getString(_cursorIndexOfParamName);
            _item.setParamName(_tmpParamName);
            final String _tmpParamValue;
            _tmpParamValue = _cursor.getString(_cursorIndexOfParamValue);
            _item.setParamValue(_tmpParamValue);
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            _item.setVersion(_tmpVersion);
            final int _tmpDelFlag;
            _tmpDelFlag = _cursor.getInt(_cursorIndexOfDelFlag);
            _item.setDelFlag(_tmpDelFlag);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _item.setType(_tmpType);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            _item.setUserId(_tmpUserId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public List<String> findAllKey() {
    final String _sql = "SELECT paramName FROM app_config";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The check throws if the call is made from inside a suspending transaction, before any query
    // is run.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Index 0 is used because the query selects only paramName; a row whose name is NULL adds
        // a null entry, and duplicate names appear once per row.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and query are released here even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}

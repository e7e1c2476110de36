/*
 * Implements the visitor DAO on Room. Reads turn cursor rows into VisitorInfo through
 * readVisitorInfo, inserts replace conflicting rows, and the one-argument deletes share a single
 * helper. The insertion adapter and the delete statements are built once in the constructor; each
 * call acquires them and releases them afterwards. Every write runs in its own transaction and
 * first asserts that it is not inside a suspending transaction. The count is also offered as
 * LiveData, which Room queries again whenever visitor_info changes.
 */
package com.dratalin;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * DAO over the visitor_info table. Validity periods are text and compared as strings, like those
 * of personnel_info.
 */
public final class VisitorInfoDao_Impl implements VisitorDao {
  public final RoomDatabase __db;

  /**
   * Prepared once; on each insert it binds the six fields in the column order of its query.
   */
  public final EntityInsertionAdapter<VisitorInfo> __insertionAdapterOfVisitorInfo;

  public final SharedSQLiteStatement __deleteAllStatement;

  public final SharedSQLiteStatement __deleteByUserIdStatement;

  public final SharedSQLiteStatement __deleteByValidityPeriodStatement;

  public VisitorInfoDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVisitorInfo = new EntityInsertionAdapter<VisitorInfo>(__db) {
      @Override
      public String createQuery() {
        // REPLACE also removes another visitor holding the same id_number (unique index).
        return "INSERT OR REPLACE INTO `visitor_info` (`user_id`,`id_name`,`id_number`,`id_valid`,`user_type`,`effect_time`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, VisitorInfo value) {
        // Bind indexes are 1-based and follow the column list: 1 is user_id and 6 is effect_time.
        // A null field is stored as SQL NULL.
        if (value.getUserId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getUserId());
        }
        if (value.getIdName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getIdName());
        }
        if (value.getIdNumber() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getIdNumber());
        }
        if (value.getValid() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getValid());
        }
        if (value.getUserType() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getUserType());
        }
        if (value.getEffectTime() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getEffectTime());
        }
      }
    };
    // Shared statements are reused across calls, so each use must release them, as clearTable and
    // delete do in their finally blocks.
    this.__deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM visitor_info";
      }
    };
    this.__deleteByUserIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM visitor_info WHERE user_id = ?";
      }
    };
    this.__deleteByValidityPeriodStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the visitors whose validity period ended before the given time.
        return "DELETE FROM visitor_info WHERE id_valid < ?";
      }
    };
  }

  /**
   * Returns the row id of the new row; on a key conflict REPLACE deletes the old row first. If the
   * insert throws, setTransactionSuccessful is skipped and endTransaction rolls back.
   */
  @Override
  public long insert(final VisitorInfo visitorInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfVisitorInfo.insertAndReturnId(visitorInfo);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The query object lives as long as the LiveData and is released in the callable's finalize, not
   * after each run.
   */
  @Override
  public LiveData<Integer> getLiveDataCount() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM visitor_info", 0);
    // Re-runs whenever visitor_info changes.
    return __db.getInvalidationTracker().createLiveData(new String[] {"visitor_info"}, false, new Callable<Integer>() {
      @Override
      public Integer call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // COUNT(*) always yields one row, so an empty table gives 0.
          return _cursor.moveToFirst() ? _cursor.getInt(0) : null;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * In SQLite, LIMIT ?,? takes the offset first and then the row count: offset 20 with limit 10
   * returns the 21st to 30th rows. A negative limit returns every row from the offset on, and with
   * no ORDER BY the page order follows SQLite's scan order.
   */
  @Override
  public List<VisitorInfo> getVisitor(final int offset, final int limit) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM visitor_info LIMIT ?,?", 2);
    _statement.bindLong(1, offset);
    _statement.bindLong(2, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<VisitorInfo> _result = new ArrayList<VisitorInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readVisitorInfo(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Gives the same count as the LiveData, but read once on the calling thread.
   */
  @Override
  public long getCount() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM visitor_info", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? _cursor.getLong(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empties the table in one transaction, so readers see either all rows or none.
   */
  @Override
  public void clearTable() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __deleteAllStatement.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deleteAllStatement.release(_stmt);
    }
  }

  /**
   * Reads only the first row, and the unique index on id_number allows at most one. A null
   * idNumber binds NULL, and because = NULL never matches in SQL, the method then returns null.
   */
  @Override
  public VisitorInfo getVisitorInfoByIdNumber(final String idNumber) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM visitor_info WHERE id_number = ?", 1);
    if (idNumber == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, idNumber);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? readVisitorInfo(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int deleteByUserId(final String userId) {
    return delete(__deleteByUserIdStatement, userId);
  }

  /**
   * Removes the visitors whose id_valid sorts before validityPeriod as text, and returns how many
   * were removed.
   */
  @Override
  public int deleteByValidityPeriod(final String validityPeriod) {
    return delete(__deleteByValidityPeriodStatement, validityPeriod);
  }

  /**
   * Body shared by the one-parameter deletes. It binds value at index 1, where NULL matches no
   * row. It runs the delete in a transaction and returns the affected row count, releasing the
   * statement even on failure.
   */
  private int delete(final SharedSQLiteStatement statement, final String value) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = statement.acquire();
    if (value == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, value);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      statement.release(_stmt);
    }
  }

  /**
   * Finds columns by name, so it works with SELECT * in any column order, and throws if a column
   * is missing.
   */
  private static VisitorInfo readVisitorInfo(final Cursor _cursor) {
    // This no-argument constructor exists because every VisitorInfo property has a default. A NULL
    // user_id would be rejected by the non-null setUserId.
    final VisitorInfo _item = new VisitorInfo();
    _item.setUserId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "user_id")));
    _item.setIdName(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "id_name")));
    _item.setIdNumber(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "id_number")));
    _item.setValid(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "id_valid")));
    _item.setUserType(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "user_type")));
    _item.setEffectTime(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "effect_time")));
    return _item;
  }
}

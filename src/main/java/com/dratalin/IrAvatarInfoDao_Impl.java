/*
 * DAO over ir_avatar_info, in Room's generated form. delete removes one row by user_id,
 * getIRAvatarInfo reads one page with the newest rows first, and clearTable empties the table.
 * Each write runs in a transaction that is marked successful only after its statement has run. If
 * the statement throws, the transaction stays unmarked and endTransaction in finally rolls it
 * back. Every call first asserts that it is not inside a suspending transaction.
 */
package com.dratalin;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO over the ir_avatar_info table: IR avatars that wait to be uploaded, one per user.
 */
public final class IrAvatarInfoDao_Impl implements IrAvatarDao {
  public final RoomDatabase __db;

  /**
   * The deletion adapter binds only user_id, the table's primary key. A record therefore matches
   * by user, whatever its picture path.
   */
  public final EntityDeletionOrUpdateAdapter<IrAvatarInfo> __deletionAdapterOfIrAvatarInfo;

  /**
   * One compiled statement is reused across calls: clearTable acquires it and hands it back in
   * finally.
   */
  public final SharedSQLiteStatement __deleteAllStatement;

  public IrAvatarInfoDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__deletionAdapterOfIrAvatarInfo = new EntityDeletionOrUpdateAdapter<IrAvatarInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ir_avatar_info` WHERE `user_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, IrAvatarInfo value) {
        if (value.getUserId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getUserId());
        }
      }
    };
    this.__deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM ir_avatar_info";
      }
    };
  }

  /**
   * A null record deletes nothing.
   */
  @Override
  public int delete(final IrAvatarInfo irPersonnelAvatarInfo) {
    if (irPersonnelAvatarInfo == null) {
      return 0;
    }
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted. Because user_id is the primary key, that is 1
      // when the user has a row and 0 when not.
      final int _total = __deletionAdapterOfIrAvatarInfo.handle(irPersonnelAvatarInfo);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<IrAvatarInfo> getIRAvatarInfo(final int page, final int size) {
    // The table has no id column; rowid gives the same newest-first order. A negative offset
    // (page 0) counts as 0 in SQLite.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ir_avatar_info ORDER BY rowid desc LIMIT (?-1)*?,?", 3);
    // For example, page 3 with size 20 binds LIMIT (3-1)*20,20: it skips 40 rows and returns up to
    // the next 20.
    _statement.bindLong(1, page);
    _statement.bindLong(2, size);
    _statement.bindLong(3, size);
    __db.assertNotSuspendingTransaction();
    // The cursor is read in place, without a copy and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfIrFacePicture = CursorUtil.getColumnIndexOrThrow(_cursor, "ir_face_picture_path");
      // An empty page gives an empty list, never null.
      final List<IrAvatarInfo> _result = new ArrayList<IrAvatarInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new IrAvatarInfo(_cursor.getString(_cursorIndexOfUserId), _cursor.getString(_cursorIndexOfIrFacePicture)));
      }
      return _result;
    } finally {
      // The cursor is closed and the statement returned to Room's pool even when reading throws.
      _cursor.close();
      _statement.release();
    }
  }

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
      // The statement is handed back only after the transaction has ended, whether it succeeded or
      // not.
      __deleteAllStatement.release(_stmt);
    }
  }
}

/*
 * Room DAO implementation for ir_qr_info rows of qrcode_id and validate_count. The constructor
 * prepares an insert adapter, a delete-by-id adapter and a reusable delete-all statement, and each
 * method runs against __db. Every method first asserts it is not inside a suspending transaction.
 * Writes run inside a transaction that commits only if setTransactionSuccessful is reached.
 */
package com.dratalin;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * DAO over the ir_qr_info table: how often each QR code has been used.
 */
public final class QrInfoDao_Impl implements QrInfoDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<QRInfo> __insertionAdapterOfQrInfo;

  public final EntityDeletionOrUpdateAdapter<QRInfo> __deletionAdapterOfQrInfo;

  public final SharedSQLiteStatement __deleteAllStatement;

  public QrInfoDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQrInfo = new EntityInsertionAdapter<QRInfo>(__db) {
      @Override
      public String createQuery() {
        // REPLACE overwrites the count of a code that is already stored.
        return "INSERT OR REPLACE INTO `ir_qr_info` (`qrcode_id`,`validate_count`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, QRInfo value) {
        statement.bindLong(1, value.getQrCodeId());
        // A null count is stored as SQL NULL, and getQrInfoById reads it back as null.
        if (value.getValidateCount() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, value.getValidateCount());
        }
      }
    };
    this.__deletionAdapterOfQrInfo = new EntityDeletionOrUpdateAdapter<QRInfo>(__db) {
      @Override
      public String createQuery() {
        // Rows match on qrcode_id alone, so the count in the passed object plays no part.
        return "DELETE FROM `ir_qr_info` WHERE `qrcode_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, QRInfo value) {
        statement.bindLong(1, value.getQrCodeId());
      }
    };
    this.__deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM ir_qr_info";
      }
    };
  }

  @Override
  public QRInfo getQrInfoById(final int id) {
    // The query is taken from Room's shared pool with one argument slot and released in the
    // finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ir_qr_info WHERE qrcode_id = ?", 1);
    _statement.bindLong(1, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfQrCodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "qrcode_id");
      final int _cursorIndexOfValidateCount = CursorUtil.getColumnIndexOrThrow(_cursor, "validate_count");
      // No row with that id yields null rather than an exception.
      if (!_cursor.moveToFirst()) {
        return null;
      }
      final Integer _tmpValidateCount = _cursor.isNull(_cursorIndexOfValidateCount) ? null : _cursor.getInt(_cursorIndexOfValidateCount);
      return new QRInfo(_cursor.getInt(_cursorIndexOfQrCodeId), _tmpValidateCount);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long insert(final QRInfo qrInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the written row; an existing code's row is replaced.
      final long _result = __insertionAdapterOfQrInfo.insertAndReturnId(qrInfo);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final QRInfo qrInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Gives the number of rows deleted, which is 0 when the id is absent.
      final int _total = __deletionAdapterOfQrInfo.handle(qrInfo);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearTable() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction and returned to the shared holder after it
    // ends, even when the delete throws.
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
}

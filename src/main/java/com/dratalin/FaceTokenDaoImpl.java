/*
 * Stores and reads face-token records through a Room database, where each record links one
 * face_token string to one user_id. The constructor builds two reusable statements: an
 * insert-or-replace adapter and a delete-all statement. The two write methods each run inside
 * their own transaction. The two read methods bind one argument, run a query through DBUtil, and
 * map the cursor rows by hand. getFaceTokenByToken joins face_tokens to personnel_info and returns
 * the matched person. getFaceTokenByUserId returns that user's token records.
 */
package com.dratalin;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class FaceTokenDaoImpl implements FaceTokenDao {
  public final RoomDatabase __db;

  /**
   * Uses INSERT OR REPLACE, so a new row that conflicts with an existing row on a key constraint
   * replaces that row instead of failing.
   */
  public final EntityInsertionAdapter<FaceToken> __insertionAdapterOfFaceToken;

  public final SharedSQLiteStatement __deleteStatement;

  public FaceTokenDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFaceToken = new EntityInsertionAdapter<FaceToken>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `face_tokens` (`face_token`,`user_id`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, FaceToken value) {
        // Null fields are bound explicitly as SQL NULL rather than passed to bindString, so a
        // token or user id may be missing.
        if (value.getFaceToken() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getFaceToken());
        }
        if (value.getUser_id() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getUser_id());
        }
      }
    };
    // Shared across calls: clearTable acquires this statement and must release it, so later calls
    // can reuse the compiled DELETE.
    this.__deleteStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM face_tokens";
        return _query;
      }
    };
  }

  @Override
  public void insert(final FaceToken face_token) {
    // Guards against blocking calls made from inside a suspending Room transaction on this thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFaceToken.insert(face_token);
      __db.setTransactionSuccessful();
    } finally {
      // Runs in finally, so if the insert throws before setTransactionSuccessful, the transaction
      // is rolled back rather than committed.
      __db.endTransaction();
    }
  }

  @Override
  public void clearTable() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins. It is released only after
    // endTransaction, in the finally block, so it is returned even when the delete fails.
    final SupportSQLiteStatement _stmt = __deleteStatement.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deleteStatement.release(_stmt);
    }
  }

  @Override
  public PersonnelInfo getFaceTokenByToken(final String token) {
    // SELECT * over the join returns the columns of both tables, so user_id appears twice. Because
    // the join requires the two user_id values to be equal, both copies hold the same value.
    final String _sql = "SELECT * FROM personnel_info INNER JOIN face_tokens ON face_tokens.user_id = personnel_info.user_id WHERE face_tokens.face_token =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null token is bound as NULL, and `face_token = NULL` matches no row in SQL, so the method
    // then returns null.
    if (token == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, token);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
      final int _cursorIndexOfFacePicturePath = CursorUtil.getColumnIndexOrThrow(_cursor, "face_picture_path");
      final int _cursorIndexOfIdCard = CursorUtil.getColumnIndexOrThrow(_cursor, "id_card");
      final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_number");
      final int _cursorIndexOfCardNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "card_number");
      final int _cursorIndexOfValidityPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_period");
      final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "user_type");
      final int _cursorIndexOfValidCycle = CursorUtil.getColumnIndexOrThrow(_cursor, "valid_cycle");
      final int _cursorIndexOfExistIRPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "is_exist_ir_photo");
      final int _cursorIndexOfInfraredPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "infrared_photo_path");
      final int _cursorIndexOfConfidenceLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence_level");
      final int _cursorIndexOfUploadEditInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_upload_edit_info");
      final int _cursorIndexOfEffectTime = CursorUtil.getColumnIndexOrThrow(_cursor, "effect_time");
      // This looks up the same name as the user_id index above, so it resolves to the same column,
      // and the second setUserId writes the same value again.
      final int _cursorIndexOfUserId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final PersonnelInfo _result;
      // Only the first matching row is used. Any further rows for the same token are ignored, and
      // an empty result yields null.
      if (_cursor.moveToFirst()) {
        _result = new PersonnelInfo();
        _result.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _result.setUserName(_cursor.getString(_cursorIndexOfUserName));
        _result.setFacePicturePath(_cursor.getString(_cursorIndexOfFacePicturePath));
        _result.setIdCard(_cursor.getString(_cursorIndexOfIdCard));
        _result.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
        _result.setCardNumber(_cursor.getString(_cursorIndexOfCardNumber));
        _result.setValidityPeriod(_cursor.getString(_cursorIndexOfValidityPeriod));
        // Checking isNull first keeps a NULL user_type as null instead of turning it into a
        // number.
        if (_cursor.isNull(_cursorIndexOfUserType)) {
          _result.setUserType(null);
        } else {
          _result.setUserType(_cursor.getInt(_cursorIndexOfUserType));
        }
        _result.setValidCycle(_cursor.getString(_cursorIndexOfValidCycle));
        final Integer _tmp;
        // The flag is stored as an integer. A value of 0 maps to false, any other value such as 1
        // or 2 maps to true, and NULL stays null.
        if (_cursor.isNull(_cursorIndexOfExistIRPhoto)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfExistIRPhoto);
        }
        if (_tmp == null) {
          _result.setExistIRPhoto(null);
        } else {
          _result.setExistIRPhoto(_tmp != 0);
        }
        _result.setInfraredPhotoPath(_cursor.getString(_cursorIndexOfInfraredPhotoPath));
        // The confidence level likewise stays null when the column is NULL, rather than becoming a
        // float.
        if (_cursor.isNull(_cursorIndexOfConfidenceLevel)) {
          _result.setConfidenceLevel(null);
        } else {
          _result.setConfidenceLevel(_cursor.getFloat(_cursorIndexOfConfidenceLevel));
        }
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfUploadEditInfo)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfUploadEditInfo);
        }
        if (_tmp_1 == null) {
          _result.setUploadEditInfo(null);
        } else {
          _result.setUploadEditInfo(_tmp_1 != 0);
        }
        _result.setEffectTime(_cursor.getString(_cursorIndexOfEffectTime));
        _result.setUserId(_cursor.getString(_cursorIndexOfUserId_1));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query object is released back to Room's pool, so neither
      // leaks when the mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FaceToken> getFaceTokenByUserId(final String userId) {
    // In SQLite `==` means the same as `=`. A null userId is bound as NULL, which matches nothing,
    // so the method returns an empty list.
    final String _sql = "SELECT * FROM face_tokens WHERE user_id == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFaceToken = CursorUtil.getColumnIndexOrThrow(_cursor, "face_token");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      // The list is pre-sized to the row count. A result with no rows gives an empty list, never
      // null.
      final List<FaceToken> _result = new ArrayList<FaceToken>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FaceToken _item;
        final String _tmpFaceToken;
        _tmpFaceToken = _cursor.getString(_cursorIndexOfFaceToken);
        final String _tmpUser_id;
        _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
        // The constructor takes the face token first and the user id second, the same order as the
        // columns in the table.
        _item = new FaceToken(_tmpFaceToken,_tmpUser_id);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

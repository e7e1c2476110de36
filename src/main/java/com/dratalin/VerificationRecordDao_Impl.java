/*
 * Writes go through prepared Room adapters inside transactions. Reads build a RoomSQLiteQuery with
 * the query helper, which binds STRANGER_ID first and any time bounds after it. Pass and stranger
 * reads come in four forms: all, up to a maximum, from a minimum, and between two times. They are
 * returned either as paged DataSource factories, newest id first, or as plain lists of records
 * that hold a face image. Row conversion is shared by the list, paged and export paths. Cursors
 * and one-shot statements are closed and released in finally blocks.
 */
package com.dratalin;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dratalin.repo.bean.PassRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO over the verification_record table. A record of user "F1000001" is a stranger's, every
 * other one is a pass record; pass records are read together with the person's name, photo and
 * id card from personnel_info. Times are the record's date text, compared as strings.
 */
public final class VerificationRecordDao_Impl implements FaceRecordDao {
  /**
   * The user id under which stranger records are saved.
   */
  private static final String STRANGER_ID = "F1000001";

  /**
   * Callers append conditions that start with AND, plus their own ORDER BY, and its one
   * placeholder is always bound to STRANGER_ID. Only verification_record's user_id is selected, so
   * the "user_id" column is unambiguous. A NULL user_id fails both != and =, so such a row is
   * neither a pass record nor a stranger record.
   */
  private static final String PASS_RECORD_SELECT = "SELECT verification_record.*, personnel_info.user_name, personnel_info.face_picture_path, personnel_info.id_card FROM verification_record LEFT JOIN personnel_info ON personnel_info.user_id = verification_record.user_id WHERE verification_record.user_id != ?";

  public final RoomDatabase __db;

  public final EntityInsertionAdapter<VerificationInfo> __insertionAdapterOfVerificationInfo;

  public final EntityDeletionOrUpdateAdapter<VerificationInfo> __deletionAdapterOfVerificationInfo;

  public final SharedSQLiteStatement __deleteAllStatement;

  public VerificationRecordDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVerificationInfo = new EntityInsertionAdapter<VerificationInfo>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a record whose id already exists overwrites that row instead of
        // failing. The ten columns match bind indexes 1 to 10 in order.
        return "INSERT OR REPLACE INTO `verification_record` (`user_id`,`date`,`face_image_path`,`confidence`,`type`,`id`,`time_consuming`,`body_temperature`,`bt_reflectivity`,`room_temperature`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, VerificationInfo value) {
        // Each nullable property binds SQL NULL when it is null; the numeric properties are
        // unboxed otherwise.
        if (value.getUserId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getUserId());
        }
        if (value.getDate() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getDate());
        }
        if (value.getFaceImage() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getFaceImage());
        }
        if (value.getConfidence() == null) {
          statement.bindNull(4);
        } else {
          statement.bindDouble(4, value.getConfidence());
        }
        if (value.getType() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, value.getType());
        }
        // A null id lets SQLite assign the next one.
        if (value.getId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, value.getId());
        }
        if (value.getTimeConsuming() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, value.getTimeConsuming());
        }
        if (value.getBodyTemperature() == null) {
          statement.bindNull(8);
        } else {
          statement.bindDouble(8, value.getBodyTemperature());
        }
        if (value.getBtReflectivity() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, value.getBtReflectivity());
        }
        if (value.getRoomTemperature() == null) {
          statement.bindNull(10);
        } else {
          statement.bindDouble(10, value.getRoomTemperature());
        }
      }
    };
    this.__deletionAdapterOfVerificationInfo = new EntityDeletionOrUpdateAdapter<VerificationInfo>(__db) {
      @Override
      public String createQuery() {
        // Matches on id only, so a record carrying just its id can be deleted.
        return "DELETE FROM `verification_record` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, VerificationInfo value) {
        // A null id binds NULL, and id = NULL matches nothing, so such a record deletes no rows.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.getId());
        }
      }
    };
    this.__deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM verification_record";
      }
    };
  }

  @Override
  public long insert(final VerificationInfo faceVerifyRecord) {
    // Room's guard against running this blocking call inside a coroutine transaction. The insert
    // runs in its own transaction and returns the new row id.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfVerificationInfo.insertAndReturnId(faceVerifyRecord);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final VerificationInfo faceVerifyRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows removed, which is 0 when no row has that id.
      final int _total = __deletionAdapterOfVerificationInfo.handle(faceVerifyRecord);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final List<VerificationInfo> records) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each record is deleted in turn and the counts are summed. An exception before
      // setTransactionSuccessful rolls all of the deletes back.
      final int _total = __deletionAdapterOfVerificationInfo.handleMultiple(records);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearTable() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired for this call and released in finally, so the next
    // clearTable can reuse it.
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

  @Override
  public int getCount() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM verification_record", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // COUNT(*) always yields one row; the 0 is only a fallback for an empty cursor.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DataSource.Factory<Integer, PassRecord> getPassRecord() {
    // Newest id first. The factory keeps this bound statement and pages it with LIMIT and OFFSET.
    return passRecords(query(PASS_RECORD_SELECT + " ORDER BY verification_record.id DESC", STRANGER_ID));
  }

  @Override
  public DataSource.Factory<Integer, PassRecord> getPassRecordByMaxTime(final String maxTime) {
    // Keeps date text no later than maxTime in string order, so maxTime must use the stored date
    // format for the bound to mean a time.
    return passRecords(query(PASS_RECORD_SELECT + " AND verification_record.date <= ? ORDER BY verification_record.id DESC", STRANGER_ID, maxTime));
  }

  @Override
  public DataSource.Factory<Integer, PassRecord> getPassRecordByMinTime(final String minTime) {
    // minTime is inclusive and compared as text in the same way.
    return passRecords(query(PASS_RECORD_SELECT + " AND verification_record.date >= ? ORDER BY verification_record.id DESC", STRANGER_ID, minTime));
  }

  @Override
  public DataSource.Factory<Integer, PassRecord> getPassRecord(final String startTime, final String endTime) {
    // BETWEEN includes both ends; a startTime that sorts after endTime returns nothing.
    return passRecords(query(PASS_RECORD_SELECT + " AND verification_record.date BETWEEN ? AND ? ORDER BY verification_record.id DESC", STRANGER_ID, startTime, endTime));
  }

  @Override
  public DataSource.Factory<Integer, PassRecord> searchPassRecord(final String keyword) {
    // The keyword may match anywhere in the name. SQLite's LIKE ignores ASCII case, and % or _ in
    // the keyword act as wildcards. A null keyword makes the pattern NULL, so no row matches, and
    // a record without a person has a NULL name and never matches.
    return passRecords(query(PASS_RECORD_SELECT + " AND personnel_info.user_name LIKE '%' || ? || '%' ORDER BY verification_record.id DESC", STRANGER_ID, keyword));
  }

  @Override
  public DataSource.Factory<Integer, VerificationInfo> getStrangerRecord() {
    // Only verification_record is read, so only writes to that table invalidate these pages.
    return strangerRecords(query("SELECT * FROM verification_record WHERE user_id = ? ORDER BY id DESC", STRANGER_ID));
  }

  @Override
  public DataSource.Factory<Integer, VerificationInfo> getStrangerRecordByMaxTime(final String maxTime) {
    return strangerRecords(query("SELECT * FROM verification_record WHERE user_id = ? AND date <= ? ORDER BY id DESC", STRANGER_ID, maxTime));
  }

  @Override
  public DataSource.Factory<Integer, VerificationInfo> getStrangerRecordByMinTime(final String minTime) {
    return strangerRecords(query("SELECT * FROM verification_record WHERE user_id = ? AND date >= ? ORDER BY id DESC", STRANGER_ID, minTime));
  }

  @Override
  public DataSource.Factory<Integer, VerificationInfo> getStrangerRecord(final String startTime, final String endTime) {
    // Uses the same inclusive text bounds as the pass-record forms.
    return strangerRecords(query("SELECT * FROM verification_record WHERE user_id = ? AND date BETWEEN ? AND ? ORDER BY id DESC", STRANGER_ID, startTime, endTime));
  }

  /**
   * Strangers share one user id, so the keyword is matched against the record id.
   */
  @Override
  public DataSource.Factory<Integer, VerificationInfo> searchStrangerRecord(final String keyword) {
    // The integer id is compared as text; for example, keyword 12 matches ids 12, 112 and 1203.
    return strangerRecords(query("SELECT * FROM verification_record WHERE user_id = ? AND id LIKE '%' || ? || '%' ORDER BY id DESC", STRANGER_ID, keyword));
  }

  @Override
  public List<VerificationInfo> getPassIdWithFaceImage() {
    // Not paged: the whole result is loaded at once in no set order, and only records with a
    // stored face image path are included.
    return verificationInfos(query("SELECT * FROM verification_record WHERE user_id != ? AND face_image_path IS NOT NULL", STRANGER_ID));
  }

  @Override
  public List<VerificationInfo> getPassIdWithFaceImage(final String startTime, final String endTime) {
    // The same list, limited to date text between the two bounds, inclusive.
    return verificationInfos(query("SELECT * FROM verification_record WHERE user_id != ? AND date BETWEEN ? AND ? AND face_image_path IS NOT NULL", STRANGER_ID, startTime, endTime));
  }

  @Override
  public List<VerificationInfo> getPassIdWithFaceImageByMaxTime(final String maxTime) {
    return verificationInfos(query("SELECT * FROM verification_record WHERE user_id != ? AND date <= ? AND face_image_path IS NOT NULL", STRANGER_ID, maxTime));
  }

  @Override
  public List<VerificationInfo> getPassIdWithFaceImageByMinTime(final String minTime) {
    return verificationInfos(query("SELECT * FROM verification_record WHERE user_id != ? AND date >= ? AND face_image_path IS NOT NULL", STRANGER_ID, minTime));
  }

  @Override
  public List<VerificationInfo> getStrangerIdWithFaceImage() {
    // Stranger counterparts of the face-image lists, with the same four kinds of bounds.
    return verificationInfos(query("SELECT * FROM verification_record WHERE user_id = ? AND face_image_path IS NOT NULL", STRANGER_ID));
  }

  @Override
  public List<VerificationInfo> getStrangerIdWithFaceImage(final String startTime, final String endTime) {
    return verificationInfos(query("SELECT * FROM verification_record WHERE user_id = ? AND date BETWEEN ? AND ? AND face_image_path IS NOT NULL", STRANGER_ID, startTime, endTime));
  }

  @Override
  public List<VerificationInfo> getStrangerIdWithFaceImageByMaxTime(final String maxTime) {
    return verificationInfos(query("SELECT * FROM verification_record WHERE user_id = ? AND date <= ? AND face_image_path IS NOT NULL", STRANGER_ID, maxTime));
  }

  @Override
  public List<VerificationInfo> getStrangerIdWithFaceImageByMinTime(final String minTime) {
    return verificationInfos(query("SELECT * FROM verification_record WHERE user_id = ? AND date >= ? AND face_image_path IS NOT NULL", STRANGER_ID, minTime));
  }

  @Override
  public List<VerificationInfo> getVerificationRecord(final int offset, final int limit) {
    // Both placeholders are bound here, limit first and offset second. For example, offset 20 and
    // limit 10 return the 21st to 30th rows, newest date text first.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM verification_record ORDER BY date DESC LIMIT ? OFFSET ?", 2);
    _statement.bindLong(1, limit);
    _statement.bindLong(2, offset);
    return verificationInfos(_statement);
  }

  @Override
  public List<VerificationInfo> getStrangerVerificationRecord(final int offset, final int limit) {
    // query counts three placeholders but binds only STRANGER_ID to the first one, so limit and
    // offset go to placeholders 2 and 3.
    final RoomSQLiteQuery _statement = query("SELECT * FROM verification_record WHERE user_id = ? ORDER BY date DESC LIMIT ? OFFSET ?", STRANGER_ID);
    _statement.bindLong(2, limit);
    _statement.bindLong(3, offset);
    return verificationInfos(_statement);
  }

  @Override
  public List<VerificationInfo> getOwnerVerificationRecord(final int offset, final int limit) {
    // Same paging, for every record not saved under STRANGER_ID.
    final RoomSQLiteQuery _statement = query("SELECT * FROM verification_record WHERE user_id != ? ORDER BY date DESC LIMIT ? OFFSET ?", STRANGER_ID);
    _statement.bindLong(2, limit);
    _statement.bindLong(3, offset);
    return verificationInfos(_statement);
  }

  @Override
  public List<ExportVerificationInfo> getExportedSuccessRecords() {
    // The joined select without ORDER BY, so exported rows come in no set order; exportInfos reads
    // user_name from the join.
    return exportInfos(query(PASS_RECORD_SELECT, STRANGER_ID));
  }

  @Override
  public List<ExportVerificationInfo> getExportedStrangerRecords() {
    // No join here, so exportInfos finds no user_name column.
    return exportInfos(query("SELECT * FROM verification_record WHERE user_id = ?", STRANGER_ID));
  }

  /**
   * Acquires the query with one placeholder per argument (and as many more as the SQL holds, for
   * the caller to bind), binding the arguments in order.
   */
  private static RoomSQLiteQuery query(final String sql, final String... args) {
    // Every '?' in the text is counted, so SQL passed here must not contain one inside a string
    // literal. For the paged stranger query it counts 3 while args holds 1.
    int _count = 0;
    for (int _i = 0; _i < sql.length(); _i++) {
      if (sql.charAt(_i) == '?') {
        _count++;
      }
    }
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, _count);
    for (int _i = 0; _i < args.length; _i++) {
      // A null argument binds SQL NULL, which makes =, <=, >=, BETWEEN and LIKE fail for every
      // row.
      if (args[_i] == null) {
        _statement.bindNull(_i + 1);
      } else {
        _statement.bindString(_i + 1, args[_i]);
      }
    }
    return _statement;
  }

  private List<VerificationInfo> verificationInfos(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // The statement serves this one query and is released to Room afterwards, so callers must not
    // reuse it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return convertVerificationInfos(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private List<ExportVerificationInfo> exportInfos(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // These lookups throw if a column is missing; both export queries supply these columns
      // through verification_record.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence");
      final int _cursorIndexOfBodyTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "body_temperature");
      final int _cursorIndexOfFaceImage = CursorUtil.getColumnIndexOrThrow(_cursor, "face_image_path");
      // Stranger rows have no user_name column; their name stays empty.
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndex(_cursor, "user_name");
      final List<ExportVerificationInfo> _result = new ArrayList<ExportVerificationInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ExportVerificationInfo _item = new ExportVerificationInfo();
        _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _item.setDate(_cursor.getString(_cursorIndexOfDate));
        _item.setConfidence(_cursor.isNull(_cursorIndexOfConfidence) ? null : _cursor.getFloat(_cursorIndexOfConfidence));
        _item.setBodyTemperature(_cursor.isNull(_cursorIndexOfBodyTemperature) ? null : _cursor.getFloat(_cursorIndexOfBodyTemperature));
        _item.setFaceImage(_cursor.getString(_cursorIndexOfFaceImage));
        if (_cursorIndexOfUserName != -1) {
          _item.setUserName(_cursor.getString(_cursorIndexOfUserName));
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Each data source the factory creates pages through the same bound query and is invalidated
   * by writes to the tables it reads.
   */
  private DataSource.Factory<Integer, PassRecord> passRecords(final RoomSQLiteQuery _statement) {
    return new DataSource.Factory<Integer, PassRecord>() {
      @Override
      public LimitOffsetDataSource<PassRecord> create() {
        // convertRows maps each page's cursor through convertPassRecords, so every page holds
        // joined PassRecords.
        return new LimitOffsetDataSource<PassRecord>(__db, _statement, false, "verification_record", "personnel_info") {
          @Override
          public List<PassRecord> convertRows(Cursor cursor) {
            return convertPassRecords(cursor);
          }
        };
      }
    };
  }

  private DataSource.Factory<Integer, VerificationInfo> strangerRecords(final RoomSQLiteQuery _statement) {
    return new DataSource.Factory<Integer, VerificationInfo>() {
      @Override
      public LimitOffsetDataSource<VerificationInfo> create() {
        // Only verification_record is watched, because the stranger queries do not join
        // personnel_info.
        return new LimitOffsetDataSource<VerificationInfo>(__db, _statement, false, "verification_record") {
          @Override
          public List<VerificationInfo> convertRows(Cursor cursor) {
            return convertVerificationInfos(cursor);
          }
        };
      }
    };
  }

  /**
   * Shared by the list queries and the stranger pages. Every column lookup throws if that column
   * is absent, so the cursor needs the full verification_record row that SELECT * supplies.
   */
  private static List<VerificationInfo> convertVerificationInfos(final Cursor _cursor) {
    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
    final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
    final int _cursorIndexOfFaceImage = CursorUtil.getColumnIndexOrThrow(_cursor, "face_image_path");
    final int _cursorIndexOfConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfTimeConsuming = CursorUtil.getColumnIndexOrThrow(_cursor, "time_consuming");
    final int _cursorIndexOfBodyTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "body_temperature");
    final int _cursorIndexOfBtReflectivity = CursorUtil.getColumnIndexOrThrow(_cursor, "bt_reflectivity");
    final int _cursorIndexOfRoomTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "room_temperature");
    final List<VerificationInfo> _result = new ArrayList<VerificationInfo>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final VerificationInfo _item = new VerificationInfo();
      // String columns need no null check, because getString returns null for NULL.
      _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
      _item.setDate(_cursor.getString(_cursorIndexOfDate));
      _item.setFaceImage(_cursor.getString(_cursorIndexOfFaceImage));
      // Nullable numeric columns are checked first, since getInt and friends turn NULL into 0.
      _item.setConfidence(_cursor.isNull(_cursorIndexOfConfidence) ? null : _cursor.getFloat(_cursorIndexOfConfidence));
      _item.setType(_cursor.isNull(_cursorIndexOfType) ? null : _cursor.getInt(_cursorIndexOfType));
      _item.setId(_cursor.isNull(_cursorIndexOfId) ? null : _cursor.getInt(_cursorIndexOfId));
      _item.setTimeConsuming(_cursor.isNull(_cursorIndexOfTimeConsuming) ? null : _cursor.getLong(_cursorIndexOfTimeConsuming));
      _item.setBodyTemperature(_cursor.isNull(_cursorIndexOfBodyTemperature) ? null : _cursor.getFloat(_cursorIndexOfBodyTemperature));
      _item.setBtReflectivity(_cursor.isNull(_cursorIndexOfBtReflectivity) ? null : _cursor.getInt(_cursorIndexOfBtReflectivity));
      _item.setRoomTemperature(_cursor.isNull(_cursorIndexOfRoomTemperature) ? null : _cursor.getFloat(_cursorIndexOfRoomTemperature));
      _result.add(_item);
    }
    return _result;
  }

  /**
   * Needs the joined columns of PASS_RECORD_SELECT. The selected bt_reflectivity and
   * room_temperature columns are not read here.
   */
  private static List<PassRecord> convertPassRecords(final Cursor _cursor) {
    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
    final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
    final int _cursorIndexOfFaceImage = CursorUtil.getColumnIndexOrThrow(_cursor, "face_image_path");
    final int _cursorIndexOfConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfTimeConsuming = CursorUtil.getColumnIndexOrThrow(_cursor, "time_consuming");
    final int _cursorIndexOfBodyTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "body_temperature");
    final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
    final int _cursorIndexOfFacePicturePath = CursorUtil.getColumnIndexOrThrow(_cursor, "face_picture_path");
    final int _cursorIndexOfIdCard = CursorUtil.getColumnIndexOrThrow(_cursor, "id_card");
    final List<PassRecord> _result = new ArrayList<PassRecord>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final PassRecord _item = new PassRecord();
      _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
      _item.setDate(_cursor.getString(_cursorIndexOfDate));
      _item.setFaceImage(_cursor.getString(_cursorIndexOfFaceImage));
      _item.setConfidence(_cursor.isNull(_cursorIndexOfConfidence) ? null : _cursor.getFloat(_cursorIndexOfConfidence));
      // The record's type column fills PassRecord's dataType.
      _item.setDataType(_cursor.isNull(_cursorIndexOfType) ? null : _cursor.getInt(_cursorIndexOfType));
      _item.setId(_cursor.isNull(_cursorIndexOfId) ? null : _cursor.getInt(_cursorIndexOfId));
      _item.setTimeConsuming(_cursor.isNull(_cursorIndexOfTimeConsuming) ? null : _cursor.getLong(_cursorIndexOfTimeConsuming));
      _item.setBodyTemperature(_cursor.isNull(_cursorIndexOfBodyTemperature) ? null : _cursor.getFloat(_cursorIndexOfBodyTemperature));
      // A record whose person is gone keeps null name, photo and id card.
      _item.setUserName(_cursor.getString(_cursorIndexOfUserName));
      _item.setFacePicturePath(_cursor.getString(_cursorIndexOfFacePicturePath));
      _item.setIdCard(_cursor.getString(_cursorIndexOfIdCard));
      _result.add(_item);
    }
    return _result;
  }
}

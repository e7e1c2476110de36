/*
 * Maps VisitorRecord objects to and from the visitor_verification_record table through Room, as
 * the VisitorRecordDao implementation. Writes use three helpers built once in the constructor: an
 * upsert, a delete by id and a whole-table delete. Each write method runs its helper inside a Room
 * transaction that commits only on success. Reads take two shapes. Paging factories hand out a
 * LimitOffsetDataSource that reruns a pre-bound query and is rebuilt when the table changes.
 * Blocking queries copy cursor rows into new VisitorRecord objects, then close the cursor and
 * release the pooled query. Record mappers find columns by name and keep SQL NULL as Java null.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Every method shares the one RoomDatabase passed in. The write helpers wrap SQL that Room
 * compiles on first acquire and then reuses, so they are fields created once rather than objects
 * built per call.
 */
public final class VisitorRecordDaoImpl implements VisitorRecordDao {
  /**
   * Supplies transactions and cursors to every method. Its invalidation tracker is what each
   * LimitOffsetDataSource below listens to for table changes.
   */
  public final RoomDatabase database;

  /**
   * Used only by insert. Its INSERT OR REPLACE statement overwrites a clashing row instead of
   * failing.
   */
  public final EntityInsertionAdapter<VisitorRecord> insertionAdapter;

  /**
   * Backs both delete overloads and matches rows on the id column alone.
   */
  public final EntityDeletionOrUpdateAdapter<VisitorRecord> deletionAdapter;

  /**
   * Used only by clearTable. Each acquire must be paired with a release so the compiled statement
   * can be handed out again.
   */
  public final SharedSQLiteStatement clearStatement;

  /**
   * Only builds the helper objects. Nothing touches the database until a method acquires a
   * statement or opens a query.
   */
  public VisitorRecordDaoImpl(RoomDatabase database) {
    this.database = database;
    // Anonymous subclass that supplies the SQL and the bind logic. The base class prepares the
    // statement and runs bind for each record it is given.
    this.insertionAdapter = new EntityInsertionAdapter<VisitorRecord>(database) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind positions below, from id_number at 1 through
        // room_temperature at 19. A column added or moved must change both places together. OR
        // REPLACE means a record whose unique or primary key value is already stored replaces the
        // old row rather than aborting the insert.
        return "INSERT OR REPLACE INTO `visitor_verification_record` (`id_number`,`id_name`,`id_photo`,`id_birthday`,`id_gender`,`id_ethnic`,`id_address`,`identification_photo`,`identification_time`,`confidence`,`id_issue`,`id_valid`,`id_valid_start`,`record_type`,`id`,`time_consuming`,`body_temperature`,`bt_reflectivity`,`room_temperature`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds all 19 placeholders from the record's getters. Each getter is null-checked first,
      // and null binds SQL NULL, because binding a null string or unboxing a null number would
      // throw. Eight text fields use bindString, eight whole-number fields use bindLong and three
      // fractional fields use bindDouble.
      @Override
      public void bind(SupportSQLiteStatement stmt, VisitorRecord value) {
        // Position 1 pairs with id_number, the first column listed in createQuery. The two lists
        // must stay in step, or values land in the wrong columns without any error.
        if (value.getIdNumber() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getIdNumber());
        }

        // id_name at position 2 is one of the two columns that search matches the keyword against.
        if (value.getIdName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIdName());
        }

        if (value.getIdPhoto() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIdPhoto());
        }

        // id_birthday is stored as an integer and written with bindLong. The readers restore it as
        // a Long, or as null when the column is NULL.
        if (value.getIdBirthday() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getIdBirthday());
        }

        // id_gender at position 5 is plain text, bound as given.
        if (value.getIdGender() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIdGender());
        }

        if (value.getIdEthnic() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getIdEthnic());
        }

        if (value.getIdAddress() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getIdAddress());
        }

        // identification_photo is written as text at position 8. getIdentificationRecordImage and
        // the getAllIdWithPhoto queries read this column back on its own.
        if (value.getIdentificationPhoto() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getIdentificationPhoto());
        }

        // identification_time at position 9 is the value that the time-range filters and the
        // newest-first orderings compare against. A null here keeps the row out of every
        // time-filtered query.
        if (value.getIdentificationTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getIdentificationTime());
        }

        // confidence is written with bindDouble but read back with getFloat, so the value that
        // comes back has float precision.
        if (value.getConfidence() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindDouble(10, value.getConfidence());
        }

        // id_issue at position 11 is text, unlike id_valid and id_valid_start, which follow as
        // whole numbers.
        if (value.getIdIssue() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getIdIssue());
        }

        // id_valid and id_valid_start at positions 12 and 13 are both whole numbers bound with
        // bindLong.
        if (value.getIdValid() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getIdValid());
        }

        if (value.getIdValidStart() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getIdValidStart());
        }

        // record_type at position 14 is the value most queries filter on. A record saved with a
        // null type matches none of those filters, because NULL == ? is never true.
        if (value.getRecordType() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getRecordType());
        }

        // id is at position 15. A null binds NULL, and the stored id then depends on how the table
        // declares that column. insert reports the written row's SQLite rowid.
        if (value.getId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getId());
        }

        // time_consuming at position 16 is a whole number bound with bindLong.
        if (value.getTimeConsuming() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getTimeConsuming());
        }

        // body_temperature at position 17 goes through bindDouble like confidence and is likewise
        // read back with getFloat.
        if (value.getBodyTemperature() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindDouble(17, value.getBodyTemperature());
        }

        // bt_reflectivity at position 18 is bound with bindLong but read back with getInt.
        if (value.getBtReflectivity() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.getBtReflectivity());
        }

        // room_temperature fills the last placeholder, 19, matching the final column listed in
        // createQuery.
        if (value.getRoomTemperature() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindDouble(19, value.getRoomTemperature());
        }
      }
    };
    // Anonymous EntityDeletionOrUpdateAdapter. Its handle method runs the DELETE for one record,
    // and handleMultiple runs it for each element of a collection.
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<VisitorRecord>(database) {
      @Override
      public String createQuery() {
        // Only the id picks the row, and every other field of the passed record is ignored. A
        // record with stale fields still deletes by its id.
        return "DELETE FROM `visitor_verification_record` WHERE `id` = ?";
      }

      // Binds the record's id into the single placeholder.
      @Override
      public void bind(SupportSQLiteStatement stmt, VisitorRecord value) {
        // A null id binds NULL, and id = NULL is never true in SQL. Such a record deletes nothing
        // and contributes 0 to the returned count.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    // Holds the unconditional DELETE that clearTable runs.
    this.clearStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so rows of every record_type are removed, not just one type.
        final String _query = "DELETE FROM visitor_verification_record";
        return _query;
      }
    };
  }

  /**
   * Upserts one record inside its own transaction and returns the SQLite rowid of the written row,
   * or -1 if SQLite reports that the insert failed. If bind or the insert throws,
   * setTransactionSuccessful is skipped and endTransaction rolls everything back.
   */
  @Override
  public long insert(VisitorRecord data) {
    // Checked before any transaction starts. A blocking call made from a coroutine context
    // inherited from a suspending Room transaction fails fast here instead of contending for the
    // database.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      long _result = insertionAdapter.insertAndReturnId(data);
      // Marks the transaction for commit. It sits after the insert so that a failure above leaves
      // it unmarked and endTransaction undoes the work.
      database.setTransactionSuccessful();
      return _result;
    } finally {
      // Placed in finally so the transaction always ends: committed if marked, rolled back
      // otherwise.
      database.endTransaction();
    }
  }

  /**
   * Deletes the rows whose id equals the record's id and returns how many were removed. The
   * deletion is committed in a transaction of its own.
   */
  @Override
  public int delete(VisitorRecord data) {
    database.assertNotSuspendingTransaction();
    int _total = 0;
    database.beginTransaction();
    try {
      // handle executes the compiled DELETE once and returns the affected-row count, which is
      // added to the running total.
      _total += deletionAdapter.handle(data);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Deletes each record's rows in one transaction, so either all deletions commit or, if one
   * throws, none do. handleMultiple runs the DELETE per element and sums the counts. For example,
   * records with ids 5, 5 and null against a table holding one row with id 5 return 1: the first
   * removes the row, the second finds nothing and NULL matches nothing. An empty list returns 0.
   */
  public int delete(List<VisitorRecord> list) {
    database.assertNotSuspendingTransaction();
    int _total = 0;
    database.beginTransaction();
    try {
      // Duplicates in the list cause no error; a repeated id simply matches no rows the second
      // time.
      _total += deletionAdapter.handleMultiple(list);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Removes every row and returns nothing, so callers cannot learn how many rows were removed.
   */
  @Override
  public void clearTable() {
    database.assertNotSuspendingTransaction();
    // Acquired before the transaction starts and released in finally. While one caller holds the
    // statement, the helper hands later callers a freshly compiled one. A missing release would
    // therefore stop the cached statement from ever being reused.
    final SupportSQLiteStatement stmt = clearStatement.acquire();
    database.beginTransaction();
    try {
      // executeUpdateDelete returns the deleted-row count, which this method discards.
      stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // Runs even when the delete throws, returning the statement to the helper for the next
      // clearTable.
      clearStatement.release(stmt);
    }
  }

  /**
   * Returns a paging factory over records of one type, newest identification_time first. The query
   * is built and bound once here. The data sources the factory creates run it later, when the
   * paging library loads pages.
   */
  @Override
  public DataSource.Factory<Integer, VisitorRecord> getAll(int record_type) {
    // == is SQLite's equality operator. In the descending order, rows with a NULL
    // identification_time come last, because SQLite ranks NULL below every value.
    final String _sql = "SELECT * FROM visitor_verification_record WHERE record_type == ? order by identification_time desc";
    // Takes a query object from Room's pool with one argument slot. The bound object is captured
    // by the factory, so every data source it creates reruns the same record_type.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int record_type is widened to long for binding and compared with the stored integer.
    _statement.bindLong(_argIndex, record_type);
    return new DataSource.Factory<Integer, VisitorRecord>() {
      // Each create call builds a fresh data source. When the table changes, the current one is
      // invalidated and the paging library calls create again, which is how new rows reach a
      // displayed list.
      @Override
      public LimitOffsetDataSource<VisitorRecord> create() {
        // LimitOffsetDataSource counts the rows this query yields, then loads pages by wrapping it
        // with LIMIT and OFFSET, so page positions follow the ORDER BY. The table name is what its
        // invalidation observer watches. false means the count and the page loads are not run in
        // one transaction.
        final LimitOffsetDataSource<VisitorRecord> _method = new LimitOffsetDataSource<VisitorRecord>(database,_statement,false,"visitor_verification_record") {
          // Converts one page's cursor into records. The mapping is the same in every full-row
          // reader in this class.
          @Override
          public List<VisitorRecord> convertRows(Cursor mCursor) {
            // Indexes are looked up by name once per page rather than once per row.
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent, so a
            // renamed column fails loudly instead of reading the wrong one.
            final int _cursorIndexOfIdNumber = CursorUtil.getColumnIndexOrThrow(mCursor, "id_number");
            final int _cursorIndexOfIdName = CursorUtil.getColumnIndexOrThrow(mCursor, "id_name");
            final int _cursorIndexOfIdPhoto = CursorUtil.getColumnIndexOrThrow(mCursor, "id_photo");
            final int _cursorIndexOfIdBirthday = CursorUtil.getColumnIndexOrThrow(mCursor, "id_birthday");
            final int _cursorIndexOfIdGender = CursorUtil.getColumnIndexOrThrow(mCursor, "id_gender");
            final int _cursorIndexOfIdEthnic = CursorUtil.getColumnIndexOrThrow(mCursor, "id_ethnic");
            final int _cursorIndexOfIdAddress = CursorUtil.getColumnIndexOrThrow(mCursor, "id_address");
            final int _cursorIndexOfIdentificationPhoto = CursorUtil.getColumnIndexOrThrow(mCursor, "identification_photo");
            final int _cursorIndexOfIdentificationTime = CursorUtil.getColumnIndexOrThrow(mCursor, "identification_time");
            final int _cursorIndexOfConfidence = CursorUtil.getColumnIndexOrThrow(mCursor, "confidence");
            final int _cursorIndexOfIdIssue = CursorUtil.getColumnIndexOrThrow(mCursor, "id_issue");
            final int _cursorIndexOfIdValid = CursorUtil.getColumnIndexOrThrow(mCursor, "id_valid");
            final int _cursorIndexOfIdValidStart = CursorUtil.getColumnIndexOrThrow(mCursor, "id_valid_start");
            final int _cursorIndexOfRecordType = CursorUtil.getColumnIndexOrThrow(mCursor, "record_type");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(mCursor, "id");
            final int _cursorIndexOfTimeConsuming = CursorUtil.getColumnIndexOrThrow(mCursor, "time_consuming");
            final int _cursorIndexOfBodyTemperature = CursorUtil.getColumnIndexOrThrow(mCursor, "body_temperature");
            final int _cursorIndexOfBtReflectivity = CursorUtil.getColumnIndexOrThrow(mCursor, "bt_reflectivity");
            final int _cursorIndexOfRoomTemperature = CursorUtil.getColumnIndexOrThrow(mCursor, "room_temperature");
            // Sized from the cursor's row count so the list never has to grow while filling.
            final List<VisitorRecord> _result = new ArrayList<VisitorRecord>(mCursor.getCount());
            // The cursor starts before the first row, and moveToNext returns false at the end, so
            // an empty page yields an empty list.
            while(mCursor.moveToNext()) {
              final VisitorRecord _item;
              _item = new VisitorRecord();
              final String _tmpIdNumber;
              // getString gives null for a NULL column, so text fields need no isNull test.
              _tmpIdNumber = mCursor.getString(_cursorIndexOfIdNumber);
              _item.setIdNumber(_tmpIdNumber);
              final String _tmpIdName;
              _tmpIdName = mCursor.getString(_cursorIndexOfIdName);
              _item.setIdName(_tmpIdName);
              final String _tmpIdPhoto;
              _tmpIdPhoto = mCursor.getString(_cursorIndexOfIdPhoto);
              _item.setIdPhoto(_tmpIdPhoto);
              final Long _tmpIdBirthday;
              // Numeric columns test isNull first because getLong returns 0 for NULL. Without the
              // test, an unset birthday would come back as 0, indistinguishable from a stored 0.
              if (mCursor.isNull(_cursorIndexOfIdBirthday)) {
                _tmpIdBirthday = null;
              } else {
                _tmpIdBirthday = mCursor.getLong(_cursorIndexOfIdBirthday);
              }
              _item.setIdBirthday(_tmpIdBirthday);
              final String _tmpIdGender;
              _tmpIdGender = mCursor.getString(_cursorIndexOfIdGender);
              _item.setIdGender(_tmpIdGender);
              final String _tmpIdEthnic;
              _tmpIdEthnic = mCursor.getString(_cursorIndexOfIdEthnic);
              _item.setIdEthnic(_tmpIdEthnic);
              final String _tmpIdAddress;
              _tmpIdAddress = mCursor.getString(_cursorIndexOfIdAddress);
              _item.setIdAddress(_tmpIdAddress);
              final String _tmpIdentificationPhoto;
              _tmpIdentificationPhoto = mCursor.getString(_cursorIndexOfIdentificationPhoto);
              _item.setIdentificationPhoto(_tmpIdentificationPhoto);
              final Long _tmpIdentificationTime;
              if (mCursor.isNull(_cursorIndexOfIdentificationTime)) {
                _tmpIdentificationTime = null;
              } else {
                _tmpIdentificationTime = mCursor.getLong(_cursorIndexOfIdentificationTime);
              }
              _item.setIdentificationTime(_tmpIdentificationTime);
              final Float _tmpConfidence;
              if (mCursor.isNull(_cursorIndexOfConfidence)) {
                _tmpConfidence = null;
              } else {
                // Read with getFloat although written with bindDouble, so precision beyond float
                // is dropped here.
                _tmpConfidence = mCursor.getFloat(_cursorIndexOfConfidence);
              }
              _item.setConfidence(_tmpConfidence);
              final String _tmpIdIssue;
              _tmpIdIssue = mCursor.getString(_cursorIndexOfIdIssue);
              _item.setIdIssue(_tmpIdIssue);
              final Long _tmpIdValid;
              if (mCursor.isNull(_cursorIndexOfIdValid)) {
                _tmpIdValid = null;
              } else {
                _tmpIdValid = mCursor.getLong(_cursorIndexOfIdValid);
              }
              _item.setIdValid(_tmpIdValid);
              final Long _tmpIdValidStart;
              if (mCursor.isNull(_cursorIndexOfIdValidStart)) {
                _tmpIdValidStart = null;
              } else {
                _tmpIdValidStart = mCursor.getLong(_cursorIndexOfIdValidStart);
              }
              _item.setIdValidStart(_tmpIdValidStart);
              final Integer _tmpRecordType;
              if (mCursor.isNull(_cursorIndexOfRecordType)) {
                _tmpRecordType = null;
              } else {
                // record_type is read with getInt into an Integer, matching the int the queries
                // bind.
                _tmpRecordType = mCursor.getInt(_cursorIndexOfRecordType);
              }
              _item.setRecordType(_tmpRecordType);
              final Long _tmpId;
              if (mCursor.isNull(_cursorIndexOfId)) {
                _tmpId = null;
              } else {
                // id is restored as a Long, or as null for a NULL column, like the other
                // whole-number fields.
                _tmpId = mCursor.getLong(_cursorIndexOfId);
              }
              _item.setId(_tmpId);
              final Long _tmpTimeConsuming;
              if (mCursor.isNull(_cursorIndexOfTimeConsuming)) {
                _tmpTimeConsuming = null;
              } else {
                _tmpTimeConsuming = mCursor.getLong(_cursorIndexOfTimeConsuming);
              }
              _item.setTimeConsuming(_tmpTimeConsuming);
              final Float _tmpBodyTemperature;
              if (mCursor.isNull(_cursorIndexOfBodyTemperature)) {
                _tmpBodyTemperature = null;
              } else {
                _tmpBodyTemperature = mCursor.getFloat(_cursorIndexOfBodyTemperature);
              }
              _item.setBodyTemperature(_tmpBodyTemperature);
              final Integer _tmpBtReflectivity;
              if (mCursor.isNull(_cursorIndexOfBtReflectivity)) {
                _tmpBtReflectivity = null;
              } else {
                // bt_reflectivity comes back through getInt, which is narrower than the bindLong
                // used in insert.
                _tmpBtReflectivity = mCursor.getInt(_cursorIndexOfBtReflectivity);
              }
              _item.setBtReflectivity(_tmpBtReflectivity);
              final Float _tmpRoomTemperature;
              if (mCursor.isNull(_cursorIndexOfRoomTemperature)) {
                _tmpRoomTemperature = null;
              } else {
                _tmpRoomTemperature = mCursor.getFloat(_cursorIndexOfRoomTemperature);
              }
              _item.setRoomTemperature(_tmpRoomTemperature);
              // Appended in cursor order, which keeps the query's ordering within the page.
              _result.add(_item);
            }
            return _result;
          }
        };
        return _method;
      }
    };
  }

  /**
   * Paging factory over one type's records with identification_time in [mintime, maxtime], newest
   * first. BETWEEN includes both ends: with mintime 100 and maxtime 200, rows at 100 and at 200
   * both appear. A mintime above maxtime matches nothing.
   */
  @Override
  public DataSource.Factory<Integer, VisitorRecord> getAll(long mintime, long maxtime,
                                                           int record_type) {
    // Rows whose identification_time is NULL never satisfy BETWEEN, so they are left out.
    final String _sql = "SELECT * FROM visitor_verification_record WHERE record_type == ? AND identification_time BETWEEN ? AND ? order by identification_time desc";
    // Three slots, bound in the order the placeholders appear: record_type, then the lower bound,
    // then the upper bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, record_type);
    _argIndex = 2;
    // mintime fills the BETWEEN lower bound. Swapping it with maxtime turns any ordinary range
    // empty.
    _statement.bindLong(_argIndex, mintime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, maxtime);
    // As with getAll(int), the captured statement keeps these three arguments for every data
    // source this factory creates.
    return new DataSource.Factory<Integer, VisitorRecord>() {
      @Override
      public LimitOffsetDataSource<VisitorRecord> create() {
        // Same paging setup as getAll(int); only the bound query differs, and invalidation again
        // watches the whole table.
        final LimitOffsetDataSource<VisitorRecord> _method = new LimitOffsetDataSource<VisitorRecord>(database,_statement,false,"visitor_verification_record") {
          // Row mapping mirrors getAll(int): columns are located by name, text is read directly
          // and numbers are null-checked.
          @Override
          public List<VisitorRecord> convertRows(Cursor mCursor) {
            final int _cursorIndexOfIdNumber = CursorUtil.getColumnIndexOrThrow(mCursor, "id_number");
            final int _cursorIndexOfIdName = CursorUtil.getColumnIndexOrThrow(mCursor, "id_name");
            final int _cursorIndexOfIdPhoto = CursorUtil.getColumnIndexOrThrow(mCursor, "id_photo");
            final int _cursorIndexOfIdBirthday = CursorUtil.getColumnIndexOrThrow(mCursor, "id_birthday");
            final int _cursorIndexOfIdGender = CursorUtil.getColumnIndexOrThrow(mCursor, "id_gender");
            final int _cursorIndexOfIdEthnic = CursorUtil.getColumnIndexOrThrow(mCursor, "id_ethnic");
            final int _cursorIndexOfIdAddress = CursorUtil.getColumnIndexOrThrow(mCursor, "id_address");
            final int _cursorIndexOfIdentificationPhoto = CursorUtil.getColumnIndexOrThrow(mCursor, "identification_photo");
            final int _cursorIndexOfIdentificationTime = CursorUtil.getColumnIndexOrThrow(mCursor, "identification_time");
            final int _cursorIndexOfConfidence = CursorUtil.getColumnIndexOrThrow(mCursor, "confidence");
            final int _cursorIndexOfIdIssue = CursorUtil.getColumnIndexOrThrow(mCursor, "id_issue");
            final int _cursorIndexOfIdValid = CursorUtil.getColumnIndexOrThrow(mCursor, "id_valid");
            final int _cursorIndexOfIdValidStart = CursorUtil.getColumnIndexOrThrow(mCursor, "id_valid_start");
            final int _cursorIndexOfRecordType = CursorUtil.getColumnIndexOrThrow(mCursor, "record_type");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(mCursor, "id");
            final int _cursorIndexOfTimeConsuming = CursorUtil.getColumnIndexOrThrow(mCursor, "time_consuming");
            final int _cursorIndexOfBodyTemperature = CursorUtil.getColumnIndexOrThrow(mCursor, "body_temperature");
            final int _cursorIndexOfBtReflectivity = CursorUtil.getColumnIndexOrThrow(mCursor, "bt_reflectivity");
            final int _cursorIndexOfRoomTemperature = CursorUtil.getColumnIndexOrThrow(mCursor, "room_temperature");
            final List<VisitorRecord> _result = new ArrayList<VisitorRecord>(mCursor.getCount());
            while(mCursor.moveToNext()) {
              final VisitorRecord _item;
              _item = new VisitorRecord();
              final String _tmpIdNumber;
              _tmpIdNumber = mCursor.getString(_cursorIndexOfIdNumber);
              _item.setIdNumber(_tmpIdNumber);
              final String _tmpIdName;
              _tmpIdName = mCursor.getString(_cursorIndexOfIdName);
              _item.setIdName(_tmpIdName);
              final String _tmpIdPhoto;
              _tmpIdPhoto = mCursor.getString(_cursorIndexOfIdPhoto);
              _item.setIdPhoto(_tmpIdPhoto);
              final Long _tmpIdBirthday;
              // An isNull check precedes getLong so a NULL birthday stays null instead of becoming
              // 0.
              if (mCursor.isNull(_cursorIndexOfIdBirthday)) {
                _tmpIdBirthday = null;
              } else {
                _tmpIdBirthday = mCursor.getLong(_cursorIndexOfIdBirthday);
              }
              _item.setIdBirthday(_tmpIdBirthday);
              final String _tmpIdGender;
              _tmpIdGender = mCursor.getString(_cursorIndexOfIdGender);
              _item.setIdGender(_tmpIdGender);
              final String _tmpIdEthnic;
              _tmpIdEthnic = mCursor.getString(_cursorIndexOfIdEthnic);
              _item.setIdEthnic(_tmpIdEthnic);
              final String _tmpIdAddress;
              _tmpIdAddress = mCursor.getString(_cursorIndexOfIdAddress);
              _item.setIdAddress(_tmpIdAddress);
              final String _tmpIdentificationPhoto;
              _tmpIdentificationPhoto = mCursor.getString(_cursorIndexOfIdentificationPhoto);
              _item.setIdentificationPhoto(_tmpIdentificationPhoto);
              final Long _tmpIdentificationTime;
              if (mCursor.isNull(_cursorIndexOfIdentificationTime)) {
                _tmpIdentificationTime = null;
              } else {
                _tmpIdentificationTime = mCursor.getLong(_cursorIndexOfIdentificationTime);
              }
              _item.setIdentificationTime(_tmpIdentificationTime);
              final Float _tmpConfidence;
              // confidence goes through isNull and then getFloat, giving either null or a float.
              if (mCursor.isNull(_cursorIndexOfConfidence)) {
                _tmpConfidence = null;
              } else {
                _tmpConfidence = mCursor.getFloat(_cursorIndexOfConfidence);
              }
              _item.setConfidence(_tmpConfidence);
              final String _tmpIdIssue;
              _tmpIdIssue = mCursor.getString(_cursorIndexOfIdIssue);
              _item.setIdIssue(_tmpIdIssue);
              final Long _tmpIdValid;
              if (mCursor.isNull(_cursorIndexOfIdValid)) {
                _tmpIdValid = null;
              } else {
                _tmpIdValid = mCursor.getLong(_cursorIndexOfIdValid);
              }
              _item.setIdValid(_tmpIdValid);
              final Long _tmpIdValidStart;
              if (mCursor.isNull(_cursorIndexOfIdValidStart)) {
                _tmpIdValidStart = null;
              } else {
                _tmpIdValidStart = mCursor.getLong(_cursorIndexOfIdValidStart);
              }
              _item.setIdValidStart(_tmpIdValidStart);
              final Integer _tmpRecordType;
              if (mCursor.isNull(_cursorIndexOfRecordType)) {
                _tmpRecordType = null;
              } else {
                _tmpRecordType = mCursor.getInt(_cursorIndexOfRecordType);
              }
              _item.setRecordType(_tmpRecordType);
              final Long _tmpId;
              if (mCursor.isNull(_cursorIndexOfId)) {
                _tmpId = null;
              } else {
                _tmpId = mCursor.getLong(_cursorIndexOfId);
              }
              _item.setId(_tmpId);
              final Long _tmpTimeConsuming;
              if (mCursor.isNull(_cursorIndexOfTimeConsuming)) {
                _tmpTimeConsuming = null;
              } else {
                _tmpTimeConsuming = mCursor.getLong(_cursorIndexOfTimeConsuming);
              }
              _item.setTimeConsuming(_tmpTimeConsuming);
              final Float _tmpBodyTemperature;
              if (mCursor.isNull(_cursorIndexOfBodyTemperature)) {
                _tmpBodyTemperature = null;
              } else {
                _tmpBodyTemperature = mCursor.getFloat(_cursorIndexOfBodyTemperature);
              }
              _item.setBodyTemperature(_tmpBodyTemperature);
              final Integer _tmpBtReflectivity;
              if (mCursor.isNull(_cursorIndexOfBtReflectivity)) {
                _tmpBtReflectivity = null;
              } else {
                _tmpBtReflectivity = mCursor.getInt(_cursorIndexOfBtReflectivity);
              }
              _item.setBtReflectivity(_tmpBtReflectivity);
              final Float _tmpRoomTemperature;
              if (mCursor.isNull(_cursorIndexOfRoomTemperature)) {
                _tmpRoomTemperature = null;
              } else {
                _tmpRoomTemperature = mCursor.getFloat(_cursorIndexOfRoomTemperature);
              }
              _item.setRoomTemperature(_tmpRoomTemperature);
              // Each item is added only after all 19 fields are set, so the list holds complete
              // records.
              _result.add(_item);
            }
            return _result;
          }
        };
        return _method;
      }

      ;
    };
  }

  /**
   * Paging factory over one type's records whose id_number or id_name contains keyword anywhere,
   * ordered by id_number. For example, with keyword 12 an id_number of A1234 matches, because '%'
   * || '12' || '%' builds the pattern %12%.
   */
  @Override
  public DataSource.Factory<Integer, VisitorRecord> search(String keyword,
                                                           int record_type) {
    // SQLite's LIKE ignores case for ASCII letters by default, and a % or _ inside keyword acts as
    // a wildcard. The parentheses keep the OR under the record_type filter. Without them, rows of
    // any type whose id_name matched would also be returned.
    final String _sql = "SELECT * FROM visitor_verification_record WHERE record_type == ? AND (id_number LIKE '%' || ? || '%' or id_name LIKE '%' || ? || '%') order by id_number";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // ?1 takes the type; the keyword fills ?2 and ?3.
    _statement.bindLong(_argIndex, record_type);
    _argIndex = 2;
    // The keyword is bound twice because each LIKE has its own placeholder. A null keyword binds
    // NULL, which makes both patterns NULL, so LIKE yields NULL and no row is returned.
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    _argIndex = 3;
    // Repeats the binding for the id_name pattern. Both slots must carry the same value for the OR
    // to search one term in two columns.
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    // Each data source reruns the same search terms. When the table changes, the paging library
    // rebuilds it through create.
    return new DataSource.Factory<Integer, VisitorRecord>() {
      @Override
      public LimitOffsetDataSource<VisitorRecord> create() {
        // Pages follow id_number order because LIMIT and OFFSET wrap the ordered query.
        final LimitOffsetDataSource<VisitorRecord> _method = new LimitOffsetDataSource<VisitorRecord>(database,_statement,false,"visitor_verification_record") {
          // Mapping as in getAll(int). Every column is present because the query selects *.
          @Override
          public List<VisitorRecord> convertRows(Cursor mCursor) {
            final int _cursorIndexOfIdNumber = CursorUtil.getColumnIndexOrThrow(mCursor, "id_number");
            final int _cursorIndexOfIdName = CursorUtil.getColumnIndexOrThrow(mCursor, "id_name");
            final int _cursorIndexOfIdPhoto = CursorUtil.getColumnIndexOrThrow(mCursor, "id_photo");
            final int _cursorIndexOfIdBirthday = CursorUtil.getColumnIndexOrThrow(mCursor, "id_birthday");
            final int _cursorIndexOfIdGender = CursorUtil.getColumnIndexOrThrow(mCursor, "id_gender");
            final int _cursorIndexOfIdEthnic = CursorUtil.getColumnIndexOrThrow(mCursor, "id_ethnic");
            final int _cursorIndexOfIdAddress = CursorUtil.getColumnIndexOrThrow(mCursor, "id_address");
            final int _cursorIndexOfIdentificationPhoto = CursorUtil.getColumnIndexOrThrow(mCursor, "identification_photo");
            final int _cursorIndexOfIdentificationTime = CursorUtil.getColumnIndexOrThrow(mCursor, "identification_time");
            final int _cursorIndexOfConfidence = CursorUtil.getColumnIndexOrThrow(mCursor, "confidence");
            final int _cursorIndexOfIdIssue = CursorUtil.getColumnIndexOrThrow(mCursor, "id_issue");
            final int _cursorIndexOfIdValid = CursorUtil.getColumnIndexOrThrow(mCursor, "id_valid");
            final int _cursorIndexOfIdValidStart = CursorUtil.getColumnIndexOrThrow(mCursor, "id_valid_start");
            final int _cursorIndexOfRecordType = CursorUtil.getColumnIndexOrThrow(mCursor, "record_type");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(mCursor, "id");
            final int _cursorIndexOfTimeConsuming = CursorUtil.getColumnIndexOrThrow(mCursor, "time_consuming");
            final int _cursorIndexOfBodyTemperature = CursorUtil.getColumnIndexOrThrow(mCursor, "body_temperature");
            final int _cursorIndexOfBtReflectivity = CursorUtil.getColumnIndexOrThrow(mCursor, "bt_reflectivity");
            final int _cursorIndexOfRoomTemperature = CursorUtil.getColumnIndexOrThrow(mCursor, "room_temperature");
            // The list starts at the page's row count.
            final List<VisitorRecord> _result = new ArrayList<VisitorRecord>(mCursor.getCount());
            while(mCursor.moveToNext()) {
              final VisitorRecord _item;
              _item = new VisitorRecord();
              final String _tmpIdNumber;
              // id_number comes back as text, or as null when the column is NULL.
              _tmpIdNumber = mCursor.getString(_cursorIndexOfIdNumber);
              _item.setIdNumber(_tmpIdNumber);
              final String _tmpIdName;
              _tmpIdName = mCursor.getString(_cursorIndexOfIdName);
              _item.setIdName(_tmpIdName);
              final String _tmpIdPhoto;
              _tmpIdPhoto = mCursor.getString(_cursorIndexOfIdPhoto);
              _item.setIdPhoto(_tmpIdPhoto);
              final Long _tmpIdBirthday;
              if (mCursor.isNull(_cursorIndexOfIdBirthday)) {
                _tmpIdBirthday = null;
              } else {
                _tmpIdBirthday = mCursor.getLong(_cursorIndexOfIdBirthday);
              }
              _item.setIdBirthday(_tmpIdBirthday);
              final String _tmpIdGender;
              _tmpIdGender = mCursor.getString(_cursorIndexOfIdGender);
              _item.setIdGender(_tmpIdGender);
              final String _tmpIdEthnic;
              _tmpIdEthnic = mCursor.getString(_cursorIndexOfIdEthnic);
              _item.setIdEthnic(_tmpIdEthnic);
              final String _tmpIdAddress;
              _tmpIdAddress = mCursor.getString(_cursorIndexOfIdAddress);
              _item.setIdAddress(_tmpIdAddress);
              final String _tmpIdentificationPhoto;
              _tmpIdentificationPhoto = mCursor.getString(_cursorIndexOfIdentificationPhoto);
              _item.setIdentificationPhoto(_tmpIdentificationPhoto);
              final Long _tmpIdentificationTime;
              if (mCursor.isNull(_cursorIndexOfIdentificationTime)) {
                _tmpIdentificationTime = null;
              } else {
                _tmpIdentificationTime = mCursor.getLong(_cursorIndexOfIdentificationTime);
              }
              _item.setIdentificationTime(_tmpIdentificationTime);
              final Float _tmpConfidence;
              if (mCursor.isNull(_cursorIndexOfConfidence)) {
                _tmpConfidence = null;
              } else {
                _tmpConfidence = mCursor.getFloat(_cursorIndexOfConfidence);
              }
              _item.setConfidence(_tmpConfidence);
              final String _tmpIdIssue;
              _tmpIdIssue = mCursor.getString(_cursorIndexOfIdIssue);
              _item.setIdIssue(_tmpIdIssue);
              final Long _tmpIdValid;
              if (mCursor.isNull(_cursorIndexOfIdValid)) {
                _tmpIdValid = null;
              } else {
                _tmpIdValid = mCursor.getLong(_cursorIndexOfIdValid);
              }
              _item.setIdValid(_tmpIdValid);
              final Long _tmpIdValidStart;
              if (mCursor.isNull(_cursorIndexOfIdValidStart)) {
                _tmpIdValidStart = null;
              } else {
                _tmpIdValidStart = mCursor.getLong(_cursorIndexOfIdValidStart);
              }
              _item.setIdValidStart(_tmpIdValidStart);
              final Integer _tmpRecordType;
              if (mCursor.isNull(_cursorIndexOfRecordType)) {
                _tmpRecordType = null;
              } else {
                _tmpRecordType = mCursor.getInt(_cursorIndexOfRecordType);
              }
              _item.setRecordType(_tmpRecordType);
              final Long _tmpId;
              if (mCursor.isNull(_cursorIndexOfId)) {
                _tmpId = null;
              } else {
                _tmpId = mCursor.getLong(_cursorIndexOfId);
              }
              _item.setId(_tmpId);
              final Long _tmpTimeConsuming;
              if (mCursor.isNull(_cursorIndexOfTimeConsuming)) {
                _tmpTimeConsuming = null;
              } else {
                _tmpTimeConsuming = mCursor.getLong(_cursorIndexOfTimeConsuming);
              }
              _item.setTimeConsuming(_tmpTimeConsuming);
              final Float _tmpBodyTemperature;
              if (mCursor.isNull(_cursorIndexOfBodyTemperature)) {
                _tmpBodyTemperature = null;
              } else {
                _tmpBodyTemperature = mCursor.getFloat(_cursorIndexOfBodyTemperature);
              }
              _item.setBodyTemperature(_tmpBodyTemperature);
              final Integer _tmpBtReflectivity;
              if (mCursor.isNull(_cursorIndexOfBtReflectivity)) {
                _tmpBtReflectivity = null;
              } else {
                _tmpBtReflectivity = mCursor.getInt(_cursorIndexOfBtReflectivity);
              }
              _item.setBtReflectivity(_tmpBtReflectivity);
              final Float _tmpRoomTemperature;
              if (mCursor.isNull(_cursorIndexOfRoomTemperature)) {
                _tmpRoomTemperature = null;
              } else {
                _tmpRoomTemperature = mCursor.getFloat(_cursorIndexOfRoomTemperature);
              }
              _item.setRoomTemperature(_tmpRoomTemperature);
              // Each completed record joins the page in the cursor's id_number order.
              _result.add(_item);
            }
            return _result;
          }
        };
        return _method;
      }

      ;
    };
  }

  /**
   * Paging factory over one type's records with identification_time at or after time, newest
   * first. Used with getAllByMaxTime on the same time, the two split a type's rows with non-NULL
   * times without overlap, and a row at exactly time falls on this side.
   */
  @Override
  public DataSource.Factory<Integer, VisitorRecord> getAllByMinTime(long time,
                                                                    int record_type) {
    // >= is inclusive. A NULL identification_time never compares true, so those rows are excluded.
    final String _sql = "SELECT * FROM visitor_verification_record WHERE record_type == ? AND identification_time >= ? order by identification_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // record_type is bound first, then the cutoff, in placeholder order.
    _statement.bindLong(_argIndex, record_type);
    _argIndex = 2;
    _statement.bindLong(_argIndex, time);
    return new DataSource.Factory<Integer, VisitorRecord>() {
      @Override
      public LimitOffsetDataSource<VisitorRecord> create() {
        // Same paging setup as the other factories; invalidation comes from any change to the
        // table.
        final LimitOffsetDataSource<VisitorRecord> _method = new LimitOffsetDataSource<VisitorRecord>(database,_statement,false,"visitor_verification_record") {
          // Full-row mapping identical to the other paged readers.
          @Override
          public List<VisitorRecord> convertRows(Cursor mCursor) {
            final int _cursorIndexOfIdNumber = CursorUtil.getColumnIndexOrThrow(mCursor, "id_number");
            final int _cursorIndexOfIdName = CursorUtil.getColumnIndexOrThrow(mCursor, "id_name");
            final int _cursorIndexOfIdPhoto = CursorUtil.getColumnIndexOrThrow(mCursor, "id_photo");
            final int _cursorIndexOfIdBirthday = CursorUtil.getColumnIndexOrThrow(mCursor, "id_birthday");
            final int _cursorIndexOfIdGender = CursorUtil.getColumnIndexOrThrow(mCursor, "id_gender");
            final int _cursorIndexOfIdEthnic = CursorUtil.getColumnIndexOrThrow(mCursor, "id_ethnic");
            final int _cursorIndexOfIdAddress = CursorUtil.getColumnIndexOrThrow(mCursor, "id_address");
            final int _cursorIndexOfIdentificationPhoto = CursorUtil.getColumnIndexOrThrow(mCursor, "identification_photo");
            final int _cursorIndexOfIdentificationTime = CursorUtil.getColumnIndexOrThrow(mCursor, "identification_time");
            final int _cursorIndexOfConfidence = CursorUtil.getColumnIndexOrThrow(mCursor, "confidence");
            final int _cursorIndexOfIdIssue = CursorUtil.getColumnIndexOrThrow(mCursor, "id_issue");
            final int _cursorIndexOfIdValid = CursorUtil.getColumnIndexOrThrow(mCursor, "id_valid");
            final int _cursorIndexOfIdValidStart = CursorUtil.getColumnIndexOrThrow(mCursor, "id_valid_start");
            final int _cursorIndexOfRecordType = CursorUtil.getColumnIndexOrThrow(mCursor, "record_type");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(mCursor, "id");
            final int _cursorIndexOfTimeConsuming = CursorUtil.getColumnIndexOrThrow(mCursor, "time_consuming");
            final int _cursorIndexOfBodyTemperature = CursorUtil.getColumnIndexOrThrow(mCursor, "body_temperature");
            final int _cursorIndexOfBtReflectivity = CursorUtil.getColumnIndexOrThrow(mCursor, "bt_reflectivity");
            final int _cursorIndexOfRoomTemperature = CursorUtil.getColumnIndexOrThrow(mCursor, "room_temperature");
            final List<VisitorRecord> _result = new ArrayList<VisitorRecord>(mCursor.getCount());
            // Loops until moveToNext reports the end of the page.
            while(mCursor.moveToNext()) {
              final VisitorRecord _item;
              _item = new VisitorRecord();
              final String _tmpIdNumber;
              _tmpIdNumber = mCursor.getString(_cursorIndexOfIdNumber);
              _item.setIdNumber(_tmpIdNumber);
              final String _tmpIdName;
              _tmpIdName = mCursor.getString(_cursorIndexOfIdName);
              _item.setIdName(_tmpIdName);
              final String _tmpIdPhoto;
              _tmpIdPhoto = mCursor.getString(_cursorIndexOfIdPhoto);
              _item.setIdPhoto(_tmpIdPhoto);
              final Long _tmpIdBirthday;
              // Null-checked before getLong so a NULL stays null.
              if (mCursor.isNull(_cursorIndexOfIdBirthday)) {
                _tmpIdBirthday = null;
              } else {
                _tmpIdBirthday = mCursor.getLong(_cursorIndexOfIdBirthday);
              }
              _item.setIdBirthday(_tmpIdBirthday);
              final String _tmpIdGender;
              _tmpIdGender = mCursor.getString(_cursorIndexOfIdGender);
              _item.setIdGender(_tmpIdGender);
              final String _tmpIdEthnic;
              _tmpIdEthnic = mCursor.getString(_cursorIndexOfIdEthnic);
              _item.setIdEthnic(_tmpIdEthnic);
              final String _tmpIdAddress;
              _tmpIdAddress = mCursor.getString(_cursorIndexOfIdAddress);
              _item.setIdAddress(_tmpIdAddress);
              final String _tmpIdentificationPhoto;
              _tmpIdentificationPhoto = mCursor.getString(_cursorIndexOfIdentificationPhoto);
              _item.setIdentificationPhoto(_tmpIdentificationPhoto);
              final Long _tmpIdentificationTime;
              if (mCursor.isNull(_cursorIndexOfIdentificationTime)) {
                _tmpIdentificationTime = null;
              } else {
                _tmpIdentificationTime = mCursor.getLong(_cursorIndexOfIdentificationTime);
              }
              _item.setIdentificationTime(_tmpIdentificationTime);
              final Float _tmpConfidence;
              if (mCursor.isNull(_cursorIndexOfConfidence)) {
                _tmpConfidence = null;
              } else {
                _tmpConfidence = mCursor.getFloat(_cursorIndexOfConfidence);
              }
              _item.setConfidence(_tmpConfidence);
              final String _tmpIdIssue;
              _tmpIdIssue = mCursor.getString(_cursorIndexOfIdIssue);
              _item.setIdIssue(_tmpIdIssue);
              final Long _tmpIdValid;
              if (mCursor.isNull(_cursorIndexOfIdValid)) {
                _tmpIdValid = null;
              } else {
                _tmpIdValid = mCursor.getLong(_cursorIndexOfIdValid);
              }
              _item.setIdValid(_tmpIdValid);
              final Long _tmpIdValidStart;
              if (mCursor.isNull(_cursorIndexOfIdValidStart)) {
                _tmpIdValidStart = null;
              } else {
                _tmpIdValidStart = mCursor.getLong(_cursorIndexOfIdValidStart);
              }
              _item.setIdValidStart(_tmpIdValidStart);
              final Integer _tmpRecordType;
              if (mCursor.isNull(_cursorIndexOfRecordType)) {
                _tmpRecordType = null;
              } else {
                _tmpRecordType = mCursor.getInt(_cursorIndexOfRecordType);
              }
              _item.setRecordType(_tmpRecordType);
              final Long _tmpId;
              if (mCursor.isNull(_cursorIndexOfId)) {
                _tmpId = null;
              } else {
                _tmpId = mCursor.getLong(_cursorIndexOfId);
              }
              _item.setId(_tmpId);
              final Long _tmpTimeConsuming;
              if (mCursor.isNull(_cursorIndexOfTimeConsuming)) {
                _tmpTimeConsuming = null;
              } else {
                _tmpTimeConsuming = mCursor.getLong(_cursorIndexOfTimeConsuming);
              }
              _item.setTimeConsuming(_tmpTimeConsuming);
              final Float _tmpBodyTemperature;
              if (mCursor.isNull(_cursorIndexOfBodyTemperature)) {
                _tmpBodyTemperature = null;
              } else {
                _tmpBodyTemperature = mCursor.getFloat(_cursorIndexOfBodyTemperature);
              }
              _item.setBodyTemperature(_tmpBodyTemperature);
              final Integer _tmpBtReflectivity;
              if (mCursor.isNull(_cursorIndexOfBtReflectivity)) {
                _tmpBtReflectivity = null;
              } else {
                _tmpBtReflectivity = mCursor.getInt(_cursorIndexOfBtReflectivity);
              }
              _item.setBtReflectivity(_tmpBtReflectivity);
              final Float _tmpRoomTemperature;
              if (mCursor.isNull(_cursorIndexOfRoomTemperature)) {
                _tmpRoomTemperature = null;
              } else {
                _tmpRoomTemperature = mCursor.getFloat(_cursorIndexOfRoomTemperature);
              }
              _item.setRoomTemperature(_tmpRoomTemperature);
              // Appended in cursor order, newest first.
              _result.add(_item);
            }
            return _result;
          }
        };
        return _method;
      }

      ;
    };
  }

  /**
   * Paging factory over one type's records with identification_time strictly before time, newest
   * first. A row at exactly time is excluded here and returned by getAllByMinTime instead.
   */
  @Override
  public DataSource.Factory<Integer, VisitorRecord> getAllByMaxTime(long time,
                                                                    int record_type) {
    // < is strict, and NULL times never satisfy it.
    final String _sql = "SELECT * FROM visitor_verification_record WHERE record_type == ? AND identification_time < ? order by identification_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, record_type);
    _argIndex = 2;
    // The cutoff fills ?2, after record_type in ?1.
    _statement.bindLong(_argIndex, time);
    return new DataSource.Factory<Integer, VisitorRecord>() {
      @Override
      public LimitOffsetDataSource<VisitorRecord> create() {
        // Same LimitOffsetDataSource setup, watching the whole table.
        final LimitOffsetDataSource<VisitorRecord> _method = new LimitOffsetDataSource<VisitorRecord>(database,_statement,false,"visitor_verification_record") {
          // Maps each row exactly as the other full-row readers do.
          @Override
          public List<VisitorRecord> convertRows(Cursor mCursor) {
            final int _cursorIndexOfIdNumber = CursorUtil.getColumnIndexOrThrow(mCursor, "id_number");
            final int _cursorIndexOfIdName = CursorUtil.getColumnIndexOrThrow(mCursor, "id_name");
            final int _cursorIndexOfIdPhoto = CursorUtil.getColumnIndexOrThrow(mCursor, "id_photo");
            final int _cursorIndexOfIdBirthday = CursorUtil.getColumnIndexOrThrow(mCursor, "id_birthday");
            final int _cursorIndexOfIdGender = CursorUtil.getColumnIndexOrThrow(mCursor, "id_gender");
            final int _cursorIndexOfIdEthnic = CursorUtil.getColumnIndexOrThrow(mCursor, "id_ethnic");
            final int _cursorIndexOfIdAddress = CursorUtil.getColumnIndexOrThrow(mCursor, "id_address");
            final int _cursorIndexOfIdentificationPhoto = CursorUtil.getColumnIndexOrThrow(mCursor, "identification_photo");
            final int _cursorIndexOfIdentificationTime = CursorUtil.getColumnIndexOrThrow(mCursor, "identification_time");
            final int _cursorIndexOfConfidence = CursorUtil.getColumnIndexOrThrow(mCursor, "confidence");
            final int _cursorIndexOfIdIssue = CursorUtil.getColumnIndexOrThrow(mCursor, "id_issue");
            final int _cursorIndexOfIdValid = CursorUtil.getColumnIndexOrThrow(mCursor, "id_valid");
            final int _cursorIndexOfIdValidStart = CursorUtil.getColumnIndexOrThrow(mCursor, "id_valid_start");
            final int _cursorIndexOfRecordType = CursorUtil.getColumnIndexOrThrow(mCursor, "record_type");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(mCursor, "id");
            final int _cursorIndexOfTimeConsuming = CursorUtil.getColumnIndexOrThrow(mCursor, "time_consuming");
            final int _cursorIndexOfBodyTemperature = CursorUtil.getColumnIndexOrThrow(mCursor, "body_temperature");
            final int _cursorIndexOfBtReflectivity = CursorUtil.getColumnIndexOrThrow(mCursor, "bt_reflectivity");
            final int _cursorIndexOfRoomTemperature = CursorUtil.getColumnIndexOrThrow(mCursor, "room_temperature");
            // Capacity comes from the page's row count.
            final List<VisitorRecord> _result = new ArrayList<VisitorRecord>(mCursor.getCount());
            while(mCursor.moveToNext()) {
              final VisitorRecord _item;
              _item = new VisitorRecord();
              final String _tmpIdNumber;
              _tmpIdNumber = mCursor.getString(_cursorIndexOfIdNumber);
              _item.setIdNumber(_tmpIdNumber);
              final String _tmpIdName;
              _tmpIdName = mCursor.getString(_cursorIndexOfIdName);
              _item.setIdName(_tmpIdName);
              final String _tmpIdPhoto;
              _tmpIdPhoto = mCursor.getString(_cursorIndexOfIdPhoto);
              _item.setIdPhoto(_tmpIdPhoto);
              final Long _tmpIdBirthday;
              if (mCursor.isNull(_cursorIndexOfIdBirthday)) {
                _tmpIdBirthday = null;
              } else {
                _tmpIdBirthday = mCursor.getLong(_cursorIndexOfIdBirthday);
              }
              _item.setIdBirthday(_tmpIdBirthday);
              final String _tmpIdGender;
              _tmpIdGender = mCursor.getString(_cursorIndexOfIdGender);
              _item.setIdGender(_tmpIdGender);
              final String _tmpIdEthnic;
              _tmpIdEthnic = mCursor.getString(_cursorIndexOfIdEthnic);
              _item.setIdEthnic(_tmpIdEthnic);
              final String _tmpIdAddress;
              _tmpIdAddress = mCursor.getString(_cursorIndexOfIdAddress);
              _item.setIdAddress(_tmpIdAddress);
              final String _tmpIdentificationPhoto;
              _tmpIdentificationPhoto = mCursor.getString(_cursorIndexOfIdentificationPhoto);
              _item.setIdentificationPhoto(_tmpIdentificationPhoto);
              final Long _tmpIdentificationTime;
              if (mCursor.isNull(_cursorIndexOfIdentificationTime)) {
                _tmpIdentificationTime = null;
              } else {
                _tmpIdentificationTime = mCursor.getLong(_cursorIndexOfIdentificationTime);
              }
              _item.setIdentificationTime(_tmpIdentificationTime);
              final Float _tmpConfidence;
              if (mCursor.isNull(_cursorIndexOfConfidence)) {
                _tmpConfidence = null;
              } else {
                _tmpConfidence = mCursor.getFloat(_cursorIndexOfConfidence);
              }
              _item.setConfidence(_tmpConfidence);
              final String _tmpIdIssue;
              _tmpIdIssue = mCursor.getString(_cursorIndexOfIdIssue);
              _item.setIdIssue(_tmpIdIssue);
              final Long _tmpIdValid;
              if (mCursor.isNull(_cursorIndexOfIdValid)) {
                _tmpIdValid = null;
              } else {
                _tmpIdValid = mCursor.getLong(_cursorIndexOfIdValid);
              }
              _item.setIdValid(_tmpIdValid);
              final Long _tmpIdValidStart;
              if (mCursor.isNull(_cursorIndexOfIdValidStart)) {
                _tmpIdValidStart = null;
              } else {
                _tmpIdValidStart = mCursor.getLong(_cursorIndexOfIdValidStart);
              }
              _item.setIdValidStart(_tmpIdValidStart);
              final Integer _tmpRecordType;
              // The Integer record_type is kept null when the column is NULL.
              if (mCursor.isNull(_cursorIndexOfRecordType)) {
                _tmpRecordType = null;
              } else {
                _tmpRecordType = mCursor.getInt(_cursorIndexOfRecordType);
              }
              _item.setRecordType(_tmpRecordType);
              final Long _tmpId;
              if (mCursor.isNull(_cursorIndexOfId)) {
                _tmpId = null;
              } else {
                _tmpId = mCursor.getLong(_cursorIndexOfId);
              }
              _item.setId(_tmpId);
              final Long _tmpTimeConsuming;
              if (mCursor.isNull(_cursorIndexOfTimeConsuming)) {
                _tmpTimeConsuming = null;
              } else {
                _tmpTimeConsuming = mCursor.getLong(_cursorIndexOfTimeConsuming);
              }
              _item.setTimeConsuming(_tmpTimeConsuming);
              final Float _tmpBodyTemperature;
              if (mCursor.isNull(_cursorIndexOfBodyTemperature)) {
                _tmpBodyTemperature = null;
              } else {
                _tmpBodyTemperature = mCursor.getFloat(_cursorIndexOfBodyTemperature);
              }
              _item.setBodyTemperature(_tmpBodyTemperature);
              final Integer _tmpBtReflectivity;
              if (mCursor.isNull(_cursorIndexOfBtReflectivity)) {
                _tmpBtReflectivity = null;
              } else {
                _tmpBtReflectivity = mCursor.getInt(_cursorIndexOfBtReflectivity);
              }
              _item.setBtReflectivity(_tmpBtReflectivity);
              final Float _tmpRoomTemperature;
              if (mCursor.isNull(_cursorIndexOfRoomTemperature)) {
                _tmpRoomTemperature = null;
              } else {
                _tmpRoomTemperature = mCursor.getFloat(_cursorIndexOfRoomTemperature);
              }
              _item.setRoomTemperature(_tmpRoomTemperature);
              // Each record joins the page in the query's descending time order.
              _result.add(_item);
            }
            return _result;
          }
        };
        return _method;
      }

      ;
    };
  }

  /**
   * Blocking read of one window of rows across every record_type. SQLite's LIMIT a,b treats a as
   * the offset and b as the count, so offset 20 and limit 10 return the 21st to 30th rows. A
   * negative limit leaves the count unbounded. With no ORDER BY, the window follows whatever order
   * SQLite returns rows in.
   */
  public List<VisitorRecord> getIdentificationRecord(int offset, int limit) {
    final String _sql = "SELECT * FROM visitor_verification_record LIMIT ?,?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Offset must be bound first and limit second to match LIMIT ?,?. Reversing them reads a
    // different window.
    _statement.bindLong(_argIndex, offset);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    // Asserted before the cursor opens, as in the write methods.
    database.assertNotSuspendingTransaction();
    // Runs the query on the calling thread. false means the cursor is not copied into memory
    // first, and null supplies no cancellation signal.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    // Everything that touches the cursor sits in try, so the finally block always frees it.
    try {
      // Columns are resolved by name, so the reads below do not depend on the order in which
      // SELECT * returns columns.
      final int _cursorIndexOfIdNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "id_number");
      final int _cursorIndexOfIdName = CursorUtil.getColumnIndexOrThrow(_cursor, "id_name");
      final int _cursorIndexOfIdPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "id_photo");
      final int _cursorIndexOfIdBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "id_birthday");
      final int _cursorIndexOfIdGender = CursorUtil.getColumnIndexOrThrow(_cursor, "id_gender");
      final int _cursorIndexOfIdEthnic = CursorUtil.getColumnIndexOrThrow(_cursor, "id_ethnic");
      final int _cursorIndexOfIdAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "id_address");
      final int _cursorIndexOfIdentificationPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "identification_photo");
      final int _cursorIndexOfIdentificationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "identification_time");
      final int _cursorIndexOfConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence");
      final int _cursorIndexOfIdIssue = CursorUtil.getColumnIndexOrThrow(_cursor, "id_issue");
      final int _cursorIndexOfIdValid = CursorUtil.getColumnIndexOrThrow(_cursor, "id_valid");
      final int _cursorIndexOfIdValidStart = CursorUtil.getColumnIndexOrThrow(_cursor, "id_valid_start");
      final int _cursorIndexOfRecordType = CursorUtil.getColumnIndexOrThrow(_cursor, "record_type");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTimeConsuming = CursorUtil.getColumnIndexOrThrow(_cursor, "time_consuming");
      final int _cursorIndexOfBodyTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "body_temperature");
      final int _cursorIndexOfBtReflectivity = CursorUtil.getColumnIndexOrThrow(_cursor, "bt_reflectivity");
      final int _cursorIndexOfRoomTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "room_temperature");
      // Sized to the number of rows in the window.
      final List<VisitorRecord> _result = new ArrayList<VisitorRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VisitorRecord _item;
        _item = new VisitorRecord();
        final String _tmpIdNumber;
        _tmpIdNumber = _cursor.getString(_cursorIndexOfIdNumber);
        _item.setIdNumber(_tmpIdNumber);
        final String _tmpIdName;
        _tmpIdName = _cursor.getString(_cursorIndexOfIdName);
        _item.setIdName(_tmpIdName);
        final String _tmpIdPhoto;
        _tmpIdPhoto = _cursor.getString(_cursorIndexOfIdPhoto);
        _item.setIdPhoto(_tmpIdPhoto);
        final Long _tmpIdBirthday;
        // Null-checked so a NULL birthday stays null.
        if (_cursor.isNull(_cursorIndexOfIdBirthday)) {
          _tmpIdBirthday = null;
        } else {
          _tmpIdBirthday = _cursor.getLong(_cursorIndexOfIdBirthday);
        }
        _item.setIdBirthday(_tmpIdBirthday);
        final String _tmpIdGender;
        _tmpIdGender = _cursor.getString(_cursorIndexOfIdGender);
        _item.setIdGender(_tmpIdGender);
        final String _tmpIdEthnic;
        _tmpIdEthnic = _cursor.getString(_cursorIndexOfIdEthnic);
        _item.setIdEthnic(_tmpIdEthnic);
        final String _tmpIdAddress;
        _tmpIdAddress = _cursor.getString(_cursorIndexOfIdAddress);
        _item.setIdAddress(_tmpIdAddress);
        final String _tmpIdentificationPhoto;
        _tmpIdentificationPhoto = _cursor.getString(_cursorIndexOfIdentificationPhoto);
        _item.setIdentificationPhoto(_tmpIdentificationPhoto);
        final Long _tmpIdentificationTime;
        if (_cursor.isNull(_cursorIndexOfIdentificationTime)) {
          _tmpIdentificationTime = null;
        } else {
          _tmpIdentificationTime = _cursor.getLong(_cursorIndexOfIdentificationTime);
        }
        _item.setIdentificationTime(_tmpIdentificationTime);
        final Float _tmpConfidence;
        if (_cursor.isNull(_cursorIndexOfConfidence)) {
          _tmpConfidence = null;
        } else {
          _tmpConfidence = _cursor.getFloat(_cursorIndexOfConfidence);
        }
        _item.setConfidence(_tmpConfidence);
        final String _tmpIdIssue;
        _tmpIdIssue = _cursor.getString(_cursorIndexOfIdIssue);
        _item.setIdIssue(_tmpIdIssue);
        final Long _tmpIdValid;
        if (_cursor.isNull(_cursorIndexOfIdValid)) {
          _tmpIdValid = null;
        } else {
          _tmpIdValid = _cursor.getLong(_cursorIndexOfIdValid);
        }
        _item.setIdValid(_tmpIdValid);
        final Long _tmpIdValidStart;
        if (_cursor.isNull(_cursorIndexOfIdValidStart)) {
          _tmpIdValidStart = null;
        } else {
          _tmpIdValidStart = _cursor.getLong(_cursorIndexOfIdValidStart);
        }
        _item.setIdValidStart(_tmpIdValidStart);
        final Integer _tmpRecordType;
        if (_cursor.isNull(_cursorIndexOfRecordType)) {
          _tmpRecordType = null;
        } else {
          _tmpRecordType = _cursor.getInt(_cursorIndexOfRecordType);
        }
        _item.setRecordType(_tmpRecordType);
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final Long _tmpTimeConsuming;
        if (_cursor.isNull(_cursorIndexOfTimeConsuming)) {
          _tmpTimeConsuming = null;
        } else {
          _tmpTimeConsuming = _cursor.getLong(_cursorIndexOfTimeConsuming);
        }
        _item.setTimeConsuming(_tmpTimeConsuming);
        final Float _tmpBodyTemperature;
        if (_cursor.isNull(_cursorIndexOfBodyTemperature)) {
          _tmpBodyTemperature = null;
        } else {
          _tmpBodyTemperature = _cursor.getFloat(_cursorIndexOfBodyTemperature);
        }
        _item.setBodyTemperature(_tmpBodyTemperature);
        final Integer _tmpBtReflectivity;
        if (_cursor.isNull(_cursorIndexOfBtReflectivity)) {
          _tmpBtReflectivity = null;
        } else {
          _tmpBtReflectivity = _cursor.getInt(_cursorIndexOfBtReflectivity);
        }
        _item.setBtReflectivity(_tmpBtReflectivity);
        final Float _tmpRoomTemperature;
        if (_cursor.isNull(_cursorIndexOfRoomTemperature)) {
          _tmpRoomTemperature = null;
        } else {
          _tmpRoomTemperature = _cursor.getFloat(_cursorIndexOfRoomTemperature);
        }
        _item.setRoomTemperature(_tmpRoomTemperature);
        _result.add(_item);
      }
      // The list is returned before finally runs. The records already hold their own values, so
      // closing the cursor does not affect them.
      return _result;
    } finally {
      // The cursor closes first, and then release returns the RoomSQLiteQuery to Room's pool.
      // After release it may be reused by another query, so it must not be touched again.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same window as getIdentificationRecord but sorted newest identification_time first, so offset
   * 0 and limit 1 return the latest row. Rows with NULL times come at the end of the order.
   */
  @Override
  public List<VisitorRecord> getIdentificationRecordDesc(int offset, int limit) {
    // ORDER BY is applied before LIMIT, so the offset counts positions in the sorted order, not in
    // storage order.
    final String _sql = "SELECT * FROM visitor_verification_record order by identification_time desc LIMIT ?,?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Offset first, then limit, as in getIdentificationRecord.
    _statement.bindLong(_argIndex, offset);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    database.assertNotSuspendingTransaction();
    // Blocking query on the calling thread; the cursor is not copied.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfIdNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "id_number");
      final int _cursorIndexOfIdName = CursorUtil.getColumnIndexOrThrow(_cursor, "id_name");
      final int _cursorIndexOfIdPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "id_photo");
      final int _cursorIndexOfIdBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "id_birthday");
      final int _cursorIndexOfIdGender = CursorUtil.getColumnIndexOrThrow(_cursor, "id_gender");
      final int _cursorIndexOfIdEthnic = CursorUtil.getColumnIndexOrThrow(_cursor, "id_ethnic");
      final int _cursorIndexOfIdAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "id_address");
      final int _cursorIndexOfIdentificationPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "identification_photo");
      final int _cursorIndexOfIdentificationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "identification_time");
      final int _cursorIndexOfConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence");
      final int _cursorIndexOfIdIssue = CursorUtil.getColumnIndexOrThrow(_cursor, "id_issue");
      final int _cursorIndexOfIdValid = CursorUtil.getColumnIndexOrThrow(_cursor, "id_valid");
      final int _cursorIndexOfIdValidStart = CursorUtil.getColumnIndexOrThrow(_cursor, "id_valid_start");
      final int _cursorIndexOfRecordType = CursorUtil.getColumnIndexOrThrow(_cursor, "record_type");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTimeConsuming = CursorUtil.getColumnIndexOrThrow(_cursor, "time_consuming");
      final int _cursorIndexOfBodyTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "body_temperature");
      final int _cursorIndexOfBtReflectivity = CursorUtil.getColumnIndexOrThrow(_cursor, "bt_reflectivity");
      final int _cursorIndexOfRoomTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "room_temperature");
      // One record per row in the window.
      final List<VisitorRecord> _result = new ArrayList<VisitorRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VisitorRecord _item;
        _item = new VisitorRecord();
        final String _tmpIdNumber;
        _tmpIdNumber = _cursor.getString(_cursorIndexOfIdNumber);
        _item.setIdNumber(_tmpIdNumber);
        final String _tmpIdName;
        _tmpIdName = _cursor.getString(_cursorIndexOfIdName);
        _item.setIdName(_tmpIdName);
        final String _tmpIdPhoto;
        _tmpIdPhoto = _cursor.getString(_cursorIndexOfIdPhoto);
        _item.setIdPhoto(_tmpIdPhoto);
        final Long _tmpIdBirthday;
        if (_cursor.isNull(_cursorIndexOfIdBirthday)) {
          _tmpIdBirthday = null;
        } else {
          _tmpIdBirthday = _cursor.getLong(_cursorIndexOfIdBirthday);
        }
        _item.setIdBirthday(_tmpIdBirthday);
        final String _tmpIdGender;
        _tmpIdGender = _cursor.getString(_cursorIndexOfIdGender);
        _item.setIdGender(_tmpIdGender);
        final String _tmpIdEthnic;
        _tmpIdEthnic = _cursor.getString(_cursorIndexOfIdEthnic);
        _item.setIdEthnic(_tmpIdEthnic);
        final String _tmpIdAddress;
        _tmpIdAddress = _cursor.getString(_cursorIndexOfIdAddress);
        _item.setIdAddress(_tmpIdAddress);
        final String _tmpIdentificationPhoto;
        _tmpIdentificationPhoto = _cursor.getString(_cursorIndexOfIdentificationPhoto);
        _item.setIdentificationPhoto(_tmpIdentificationPhoto);
        final Long _tmpIdentificationTime;
        // identification_time is null-checked; rows with NULL times sit at the end of this
        // ordering.
        if (_cursor.isNull(_cursorIndexOfIdentificationTime)) {
          _tmpIdentificationTime = null;
        } else {
          _tmpIdentificationTime = _cursor.getLong(_cursorIndexOfIdentificationTime);
        }
        _item.setIdentificationTime(_tmpIdentificationTime);
        final Float _tmpConfidence;
        if (_cursor.isNull(_cursorIndexOfConfidence)) {
          _tmpConfidence = null;
        } else {
          _tmpConfidence = _cursor.getFloat(_cursorIndexOfConfidence);
        }
        _item.setConfidence(_tmpConfidence);
        final String _tmpIdIssue;
        _tmpIdIssue = _cursor.getString(_cursorIndexOfIdIssue);
        _item.setIdIssue(_tmpIdIssue);
        final Long _tmpIdValid;
        if (_cursor.isNull(_cursorIndexOfIdValid)) {
          _tmpIdValid = null;
        } else {
          _tmpIdValid = _cursor.getLong(_cursorIndexOfIdValid);
        }
        _item.setIdValid(_tmpIdValid);
        final Long _tmpIdValidStart;
        if (_cursor.isNull(_cursorIndexOfIdValidStart)) {
          _tmpIdValidStart = null;
        } else {
          _tmpIdValidStart = _cursor.getLong(_cursorIndexOfIdValidStart);
        }
        _item.setIdValidStart(_tmpIdValidStart);
        final Integer _tmpRecordType;
        if (_cursor.isNull(_cursorIndexOfRecordType)) {
          _tmpRecordType = null;
        } else {
          _tmpRecordType = _cursor.getInt(_cursorIndexOfRecordType);
        }
        _item.setRecordType(_tmpRecordType);
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final Long _tmpTimeConsuming;
        if (_cursor.isNull(_cursorIndexOfTimeConsuming)) {
          _tmpTimeConsuming = null;
        } else {
          _tmpTimeConsuming = _cursor.getLong(_cursorIndexOfTimeConsuming);
        }
        _item.setTimeConsuming(_tmpTimeConsuming);
        final Float _tmpBodyTemperature;
        if (_cursor.isNull(_cursorIndexOfBodyTemperature)) {
          _tmpBodyTemperature = null;
        } else {
          _tmpBodyTemperature = _cursor.getFloat(_cursorIndexOfBodyTemperature);
        }
        _item.setBodyTemperature(_tmpBodyTemperature);
        final Integer _tmpBtReflectivity;
        if (_cursor.isNull(_cursorIndexOfBtReflectivity)) {
          _tmpBtReflectivity = null;
        } else {
          _tmpBtReflectivity = _cursor.getInt(_cursorIndexOfBtReflectivity);
        }
        _item.setBtReflectivity(_tmpBtReflectivity);
        final Float _tmpRoomTemperature;
        if (_cursor.isNull(_cursorIndexOfRoomTemperature)) {
          _tmpRoomTemperature = null;
        } else {
          _tmpRoomTemperature = _cursor.getFloat(_cursorIndexOfRoomTemperature);
        }
        _item.setRoomTemperature(_tmpRoomTemperature);
        _result.add(_item);
      }
      // Records arrive newest first.
      return _result;
    } finally {
      // The cursor is closed, then the query is returned to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads only identification_photo for a window of rows across every record_type, using the same
   * offset-then-count LIMIT form as getIdentificationRecord. Each returned record carries just
   * that field. Every other field keeps whatever a freshly constructed VisitorRecord holds.
   */
  public List<VisitorRecord> getIdentificationRecordImage(int offset, int limit) {
    // Selecting one column keeps the cursor small. There is no ORDER BY, so the window follows
    // SQLite's row order.
    final String _sql = "SELECT identification_photo FROM visitor_verification_record LIMIT ?,?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, offset);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Only this column exists in the cursor; looking up any other name here would throw.
      final int _cursorIndexOfIdentificationPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "identification_photo");
      final List<VisitorRecord> _result = new ArrayList<VisitorRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VisitorRecord _item;
        _item = new VisitorRecord();
        final String _tmpIdentificationPhoto;
        _tmpIdentificationPhoto = _cursor.getString(_cursorIndexOfIdentificationPhoto);
        // A NULL photo becomes null on the record.
        _item.setIdentificationPhoto(_tmpIdentificationPhoto);
        _result.add(_item);
      }
      // Returned after the loop; the finally block still closes the cursor and releases the query.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Blocking read of id, identification_photo and id_photo for every row of one type. There is no
   * paging and no ORDER BY, so all matching rows load at once.
   */
  @Override
  public List<VisitorRecord> getAllIdWithPhoto(int record_type) {
    // Three columns only. The returned records leave every other field as a new VisitorRecord has
    // it.
    final String _sql = "SELECT id,identification_photo,id_photo FROM visitor_verification_record WHERE record_type == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, record_type);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Looked up by name in the three-column cursor.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIdentificationPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "identification_photo");
      final int _cursorIndexOfIdPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "id_photo");
      final List<VisitorRecord> _result = new ArrayList<VisitorRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VisitorRecord _item;
        _item = new VisitorRecord();
        final Long _tmpId;
        // id is null-checked so a NULL id stays null rather than becoming 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpIdentificationPhoto;
        _tmpIdentificationPhoto = _cursor.getString(_cursorIndexOfIdentificationPhoto);
        _item.setIdentificationPhoto(_tmpIdentificationPhoto);
        final String _tmpIdPhoto;
        _tmpIdPhoto = _cursor.getString(_cursorIndexOfIdPhoto);
        _item.setIdPhoto(_tmpIdPhoto);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released after the cursor closes, returning the query to the pool.
      _statement.release();
    }
  }

  /**
   * Same three columns for one type's rows at or after time. >= includes a row at exactly time,
   * matching getAllByMinTime.
   */
  @Override
  public List<VisitorRecord> getAllIdWithPhotoByMinTime(long time, int record_type) {
    // A NULL identification_time fails the comparison, so those rows are excluded.
    final String _sql = "SELECT id,identification_photo,id_photo FROM visitor_verification_record WHERE record_type == ? AND identification_time >= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, record_type);
    _argIndex = 2;
    // The cutoff is bound after record_type.
    _statement.bindLong(_argIndex, time);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIdentificationPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "identification_photo");
      final int _cursorIndexOfIdPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "id_photo");
      final List<VisitorRecord> _result = new ArrayList<VisitorRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VisitorRecord _item;
        _item = new VisitorRecord();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpIdentificationPhoto;
        _tmpIdentificationPhoto = _cursor.getString(_cursorIndexOfIdentificationPhoto);
        _item.setIdentificationPhoto(_tmpIdentificationPhoto);
        final String _tmpIdPhoto;
        _tmpIdPhoto = _cursor.getString(_cursorIndexOfIdPhoto);
        _item.setIdPhoto(_tmpIdPhoto);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same three columns for one type's rows strictly before time. Used with
   * getAllIdWithPhotoByMinTime on the same time, every row with a non-NULL time lands in exactly
   * one of the two.
   */
  @Override
  public List<VisitorRecord> getAllIdWithPhotoByMaxTime(long time, int record_type) {
    // < excludes a row at exactly time.
    final String _sql = "SELECT id,identification_photo,id_photo FROM visitor_verification_record WHERE record_type == ? AND identification_time < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, record_type);
    _argIndex = 2;
    _statement.bindLong(_argIndex, time);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIdentificationPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "identification_photo");
      final int _cursorIndexOfIdPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "id_photo");
      final List<VisitorRecord> _result = new ArrayList<VisitorRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VisitorRecord _item;
        _item = new VisitorRecord();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpIdentificationPhoto;
        _tmpIdentificationPhoto = _cursor.getString(_cursorIndexOfIdentificationPhoto);
        _item.setIdentificationPhoto(_tmpIdentificationPhoto);
        final String _tmpIdPhoto;
        _tmpIdPhoto = _cursor.getString(_cursorIndexOfIdPhoto);
        _item.setIdPhoto(_tmpIdPhoto);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same three columns for one type's rows with identification_time in [mintime, maxtime], both
   * ends included. For example, mintime 100 and maxtime 200 return the rows at 100 and at 200.
   */
  @Override
  public List<VisitorRecord> getAllIdWithPhoto(long mintime, long maxtime, int record_type) {
    final String _sql = "SELECT id,identification_photo,id_photo FROM visitor_verification_record WHERE record_type == ? AND identification_time BETWEEN ? AND ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, record_type);
    _argIndex = 2;
    // The lower bound goes in ?2 and the upper in ?3; swapped values match nothing.
    _statement.bindLong(_argIndex, mintime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, maxtime);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIdentificationPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "identification_photo");
      final int _cursorIndexOfIdPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "id_photo");
      final List<VisitorRecord> _result = new ArrayList<VisitorRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VisitorRecord _item;
        _item = new VisitorRecord();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpIdentificationPhoto;
        _tmpIdentificationPhoto = _cursor.getString(_cursorIndexOfIdentificationPhoto);
        _item.setIdentificationPhoto(_tmpIdentificationPhoto);
        final String _tmpIdPhoto;
        _tmpIdPhoto = _cursor.getString(_cursorIndexOfIdPhoto);
        _item.setIdPhoto(_tmpIdPhoto);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts rows of every record_type, not of one type.
   */
  @Override
  public int getCount() {
    final String _sql = "SELECT COUNT(*) FROM visitor_verification_record";
    // Zero argument slots, since the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always yields one row, so the else branch is only a fallback that reports 0.
      // getInt(0) reads that row by position because the result column has no mapped name.
      if (_cursor.moveToFirst()) {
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

  /**
   * Blocking read of full rows for one type with no ORDER BY, so export order follows SQLite's row
   * order. Mapping matches the other full-row readers.
   */
  @Override
  public List<VisitorRecord> getExportData(int record_type) {
    final String _sql = "SELECT * FROM visitor_verification_record WHERE record_type == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, record_type);
    database.assertNotSuspendingTransaction();
    // The whole result set is read in one pass on the calling thread.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfIdNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "id_number");
      final int _cursorIndexOfIdName = CursorUtil.getColumnIndexOrThrow(_cursor, "id_name");
      final int _cursorIndexOfIdPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "id_photo");
      final int _cursorIndexOfIdBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "id_birthday");
      final int _cursorIndexOfIdGender = CursorUtil.getColumnIndexOrThrow(_cursor, "id_gender");
      final int _cursorIndexOfIdEthnic = CursorUtil.getColumnIndexOrThrow(_cursor, "id_ethnic");
      final int _cursorIndexOfIdAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "id_address");
      final int _cursorIndexOfIdentificationPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "identification_photo");
      final int _cursorIndexOfIdentificationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "identification_time");
      final int _cursorIndexOfConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence");
      final int _cursorIndexOfIdIssue = CursorUtil.getColumnIndexOrThrow(_cursor, "id_issue");
      final int _cursorIndexOfIdValid = CursorUtil.getColumnIndexOrThrow(_cursor, "id_valid");
      final int _cursorIndexOfIdValidStart = CursorUtil.getColumnIndexOrThrow(_cursor, "id_valid_start");
      final int _cursorIndexOfRecordType = CursorUtil.getColumnIndexOrThrow(_cursor, "record_type");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTimeConsuming = CursorUtil.getColumnIndexOrThrow(_cursor, "time_consuming");
      final int _cursorIndexOfBodyTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "body_temperature");
      final int _cursorIndexOfBtReflectivity = CursorUtil.getColumnIndexOrThrow(_cursor, "bt_reflectivity");
      final int _cursorIndexOfRoomTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "room_temperature");
      // Sized to the full result set of the type.
      final List<VisitorRecord> _result = new ArrayList<VisitorRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VisitorRecord _item;
        _item = new VisitorRecord();
        final String _tmpIdNumber;
        _tmpIdNumber = _cursor.getString(_cursorIndexOfIdNumber);
        _item.setIdNumber(_tmpIdNumber);
        final String _tmpIdName;
        _tmpIdName = _cursor.getString(_cursorIndexOfIdName);
        _item.setIdName(_tmpIdName);
        final String _tmpIdPhoto;
        _tmpIdPhoto = _cursor.getString(_cursorIndexOfIdPhoto);
        _item.setIdPhoto(_tmpIdPhoto);
        final Long _tmpIdBirthday;
        // Null-checked reads keep NULL numbers as null in the exported records.
        if (_cursor.isNull(_cursorIndexOfIdBirthday)) {
          _tmpIdBirthday = null;
        } else {
          _tmpIdBirthday = _cursor.getLong(_cursorIndexOfIdBirthday);
        }
        _item.setIdBirthday(_tmpIdBirthday);
        final String _tmpIdGender;
        _tmpIdGender = _cursor.getString(_cursorIndexOfIdGender);
        _item.setIdGender(_tmpIdGender);
        final String _tmpIdEthnic;
        _tmpIdEthnic = _cursor.getString(_cursorIndexOfIdEthnic);
        _item.setIdEthnic(_tmpIdEthnic);
        final String _tmpIdAddress;
        _tmpIdAddress = _cursor.getString(_cursorIndexOfIdAddress);
        _item.setIdAddress(_tmpIdAddress);
        final String _tmpIdentificationPhoto;
        _tmpIdentificationPhoto = _cursor.getString(_cursorIndexOfIdentificationPhoto);
        _item.setIdentificationPhoto(_tmpIdentificationPhoto);
        final Long _tmpIdentificationTime;
        if (_cursor.isNull(_cursorIndexOfIdentificationTime)) {
          _tmpIdentificationTime = null;
        } else {
          _tmpIdentificationTime = _cursor.getLong(_cursorIndexOfIdentificationTime);
        }
        _item.setIdentificationTime(_tmpIdentificationTime);
        final Float _tmpConfidence;
        if (_cursor.isNull(_cursorIndexOfConfidence)) {
          _tmpConfidence = null;
        } else {
          _tmpConfidence = _cursor.getFloat(_cursorIndexOfConfidence);
        }
        _item.setConfidence(_tmpConfidence);
        final String _tmpIdIssue;
        _tmpIdIssue = _cursor.getString(_cursorIndexOfIdIssue);
        _item.setIdIssue(_tmpIdIssue);
        final Long _tmpIdValid;
        if (_cursor.isNull(_cursorIndexOfIdValid)) {
          _tmpIdValid = null;
        } else {
          _tmpIdValid = _cursor.getLong(_cursorIndexOfIdValid);
        }
        _item.setIdValid(_tmpIdValid);
        final Long _tmpIdValidStart;
        if (_cursor.isNull(_cursorIndexOfIdValidStart)) {
          _tmpIdValidStart = null;
        } else {
          _tmpIdValidStart = _cursor.getLong(_cursorIndexOfIdValidStart);
        }
        _item.setIdValidStart(_tmpIdValidStart);
        final Integer _tmpRecordType;
        if (_cursor.isNull(_cursorIndexOfRecordType)) {
          _tmpRecordType = null;
        } else {
          _tmpRecordType = _cursor.getInt(_cursorIndexOfRecordType);
        }
        _item.setRecordType(_tmpRecordType);
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final Long _tmpTimeConsuming;
        if (_cursor.isNull(_cursorIndexOfTimeConsuming)) {
          _tmpTimeConsuming = null;
        } else {
          _tmpTimeConsuming = _cursor.getLong(_cursorIndexOfTimeConsuming);
        }
        _item.setTimeConsuming(_tmpTimeConsuming);
        final Float _tmpBodyTemperature;
        if (_cursor.isNull(_cursorIndexOfBodyTemperature)) {
          _tmpBodyTemperature = null;
        } else {
          _tmpBodyTemperature = _cursor.getFloat(_cursorIndexOfBodyTemperature);
        }
        _item.setBodyTemperature(_tmpBodyTemperature);
        final Integer _tmpBtReflectivity;
        if (_cursor.isNull(_cursorIndexOfBtReflectivity)) {
          _tmpBtReflectivity = null;
        } else {
          _tmpBtReflectivity = _cursor.getInt(_cursorIndexOfBtReflectivity);
        }
        _item.setBtReflectivity(_tmpBtReflectivity);
        final Float _tmpRoomTemperature;
        if (_cursor.isNull(_cursorIndexOfRoomTemperature)) {
          _tmpRoomTemperature = null;
        } else {
          _tmpRoomTemperature = _cursor.getFloat(_cursorIndexOfRoomTemperature);
        }
        _item.setRoomTemperature(_tmpRoomTemperature);
        // Each row becomes one export record.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if a read throws midway.
      _cursor.close();
      _statement.release();
    }
  }
}

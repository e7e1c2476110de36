/*
 * Maps PersonnelInfo objects to rows of the personnel_info table and back for a RoomDatabase. The
 * constructor builds insert, delete and update adapters plus reusable single-column UPDATE and
 * delete-all statements. Each write method borrows one of these, binds its values and runs it
 * between beginTransaction, setTransactionSuccessful and endTransaction. Reads acquire a pooled
 * RoomSQLiteQuery, bind arguments, copy the cursor into new PersonnelInfo objects, then close the
 * cursor and release the query. Some methods block the caller, some run through CoroutinesRoom for
 * Kotlin suspend callers, and some return LiveData or paging factories that query again when
 * personnel_info changes.
 */
package com.dratalin;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.CoroutinesRoom;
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
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

/**
 * The constructor builds every adapter and statement once and keeps each in a final field, so all
 * calls on one instance share them. A shared statement serves one caller at a time and is handed
 * back through release, which is why each write method releases in a finally block. The blocking
 * methods must not be called from inside a suspending Room transaction; their
 * assertNotSuspendingTransaction checks enforce this.
 */
public final class PersonnelInfoDaoImpl implements PersonnelDao {
   /**
    * Every query and write here runs against this database. Its beginTransaction,
    * setTransactionSuccessful and endTransaction bracket each write, and its invalidation tracker
    * drives the LiveData and paging results.
    */
   public final RoomDatabase __db;

   /**
    * Used only by insert. It binds all fourteen columns of one PersonnelInfo into an INSERT OR
    * REPLACE, so a row that collides with an existing key is replaced whole rather than merged
    * field by field.
    */
   public final EntityInsertionAdapter<PersonnelInfo> __insertionAdapterOfPersonnelInfo;

   /**
    * Keyed on user_id alone. Any other field of the object passed to delete is ignored, so a
    * PersonnelInfo that holds just the user_id is enough to remove that row.
    */
   public final EntityDeletionOrUpdateAdapter<PersonnelInfo> __deletionAdapterOfPersonnelInfo;

   /**
    * Rewrites every column of the row whose user_id matches the object's user_id. Fields left null
    * on the object become NULL in the table, so a caller that wants to change one column uses the
    * single-column statements instead.
    */
   public final EntityDeletionOrUpdateAdapter<PersonnelInfo> __updateAdapterOfPersonnelInfo;

   /**
    * Reusable UPDATE of user_name by user_id, borrowed by updateName. acquire hands out the cached
    * compiled statement, so it must be released before another call can reuse it.
    */
   public final SharedSQLiteStatement __updateUserNameStatement;

   /**
    * Borrowed by updateIdCard. It has the same two-placeholder layout as the other single-column
    * statements: new value first, user_id second.
    */
   public final SharedSQLiteStatement __updateIdCardStatement;

   /**
    * Borrowed by updatePhone. It has the same value-then-user_id layout as the other single-column
    * statements.
    */
   public final SharedSQLiteStatement __updatePhoneNumberStatement;

   /**
    * Borrowed by updateCardNumber. It has the same value-then-user_id layout.
    */
   public final SharedSQLiteStatement __updateCardNumberStatement;

   /**
    * Borrowed by updateValidityPeriod. The value is bound as a string, and the range queries
    * further down compare against it.
    */
   public final SharedSQLiteStatement __updateValidityPeriodStatement;

   /**
    * Borrowed by updateFacePicturePath, which is the only blocking single-column update that
    * returns its changed-row count.
    */
   public final SharedSQLiteStatement __updateFacePicturePathStatement;

   /**
    * Borrowed by updateIRPhotoState. That method takes a primitive boolean, so this statement
    * binds the flag as 1 or 0 and never as NULL.
    */
   public final SharedSQLiteStatement __updateIsExistIrPhotoStatement;

   /**
    * Borrowed by updateUploadEditState. Like the IR photo flag statement, it only ever writes 1 or
    * 0.
    */
   public final SharedSQLiteStatement __updateIsUploadEditInfoStatement;

   /**
    * Borrowed by clearTable. Its query has no placeholders, so nothing is bound before it runs.
    */
   public final SharedSQLiteStatement __deleteAllStatement;

   /**
    * Only stores the database and builds the adapter and statement objects. No SQL runs here; each
    * object supplies its query text through createQuery when it is first needed.
    */
   public PersonnelInfoDaoImpl(final RoomDatabase __db) {
      this.__db = __db;
      // createQuery fixes the column list and bind fills it. Because the conflict clause is
      // REPLACE, a collision on a unique key deletes the old row and inserts the new one, so
      // columns the caller left null are not kept from the old row.
      this.__insertionAdapterOfPersonnelInfo = new EntityInsertionAdapter<PersonnelInfo>(__db) {
         @Override
         public String createQuery() {
            // The column order here defines bind positions 1 to 14 below. Adding, removing or
            // reordering a column means renumbering every bind call; otherwise values land in the
            // wrong columns.
            return "INSERT OR REPLACE INTO `personnel_info` (`user_id`,`user_name`,`face_picture_path`,`id_card`,`phone_number`,`card_number`,`validity_period`,`user_type`,`valid_cycle`,`is_exist_ir_photo`,`infrared_photo_path`,`confidence_level`,`is_upload_edit_info`,`effect_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }

         // Runs once per insert with the object being written. Each nullable field is checked
         // first so that a missing value is stored as SQL NULL, rather than handing null to
         // bindString or unboxing a null number.
         @Override
         public void bind(SupportSQLiteStatement statement, PersonnelInfo value) {
            if (value.getUserId() == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, value.getUserId());
            }
            if (value.getUserName() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, value.getUserName());
            }
            if (value.getFacePicturePath() == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, value.getFacePicturePath());
            }
            if (value.getIdCard() == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, value.getIdCard());
            }
            if (value.getPhoneNumber() == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, value.getPhoneNumber());
            }
            if (value.getCardNumber() == null) {
               statement.bindNull(6);
            } else {
               statement.bindString(6, value.getCardNumber());
            }
            if (value.getValidityPeriod() == null) {
               statement.bindNull(7);
            } else {
               statement.bindString(7, value.getValidityPeriod());
            }
            // user_type is an Integer. bindLong widens the unboxed int, so a value such as 3 is
            // stored as the integer 3.
            if (value.getUserType() == null) {
               statement.bindNull(8);
            } else {
               statement.bindLong(8, value.getUserType());
            }
            if (value.getValidCycle() == null) {
               statement.bindNull(9);
            } else {
               statement.bindString(9, value.getValidCycle());
            }
            // Booleans are stored as integers: true becomes 1, false becomes 0 and null stays
            // NULL. The read paths turn any nonzero value back into true, so only 0 reads as
            // false.
            final Integer _tmp;
            if (value.isExistIRPhoto() == null) {
               _tmp = null;
            } else {
               _tmp = value.isExistIRPhoto() ? 1 : 0;
            }
            if (_tmp == null) {
               statement.bindNull(10);
            } else {
               statement.bindLong(10, _tmp);
            }
            if (value.getInfraredPhotoPath() == null) {
               statement.bindNull(11);
            } else {
               statement.bindString(11, value.getInfraredPhotoPath());
            }
            // confidence_level is written through bindDouble, but every reader uses getFloat, so a
            // value comes back at float precision.
            if (value.getConfidenceLevel() == null) {
               statement.bindNull(12);
            } else {
               statement.bindDouble(12, value.getConfidenceLevel());
            }
            // The upload-edit flag in column 13 uses the same 1/0/NULL encoding as the IR photo
            // flag.
            final Integer _tmp_1;
            if (value.isUploadEditInfo() == null) {
               _tmp_1 = null;
            } else {
               _tmp_1 = value.isUploadEditInfo() ? 1 : 0;
            }
            if (_tmp_1 == null) {
               statement.bindNull(13);
            } else {
               statement.bindLong(13, _tmp_1);
            }
            // effect_time is stored as plain text and read back unchanged, with no conversion in
            // either direction.
            if (value.getEffectTime() == null) {
               statement.bindNull(14);
            } else {
               statement.bindString(14, value.getEffectTime());
            }
         }
      };
      // handle binds the object's user_id into position 1 and returns the number of rows removed.
      this.__deletionAdapterOfPersonnelInfo = new EntityDeletionOrUpdateAdapter<PersonnelInfo>(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM `personnel_info` WHERE `user_id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, PersonnelInfo value) {
            // A null user_id binds NULL. user_id = NULL is never true in SQL, so such an object
            // deletes nothing and handle returns 0.
            if (value.getUserId() == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, value.getUserId());
            }
         }
      };
      // The SET list names every column in the same order as the insert. A fifteenth placeholder
      // then selects the row by its user_id.
      this.__updateAdapterOfPersonnelInfo = new EntityDeletionOrUpdateAdapter<PersonnelInfo>(__db) {
         @Override
         public String createQuery() {
            // With OR ABORT, a constraint violation makes the statement fail and undo its own
            // change. The exception then reaches update, whose transaction ends without being
            // marked successful.
            return "UPDATE OR ABORT `personnel_info` SET `user_id` = ?,`user_name` = ?,`face_picture_path` = ?,`id_card` = ?,`phone_number` = ?,`card_number` = ?,`validity_period` = ?,`user_type` = ?,`valid_cycle` = ?,`is_exist_ir_photo` = ?,`infrared_photo_path` = ?,`confidence_level` = ?,`is_upload_edit_info` = ?,`effect_time` = ? WHERE `user_id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, PersonnelInfo value) {
            // Positions 1 to 14 mirror the insert bind exactly, so the two blocks must be kept in
            // step if the table changes.
            if (value.getUserId() == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, value.getUserId());
            }
            if (value.getUserName() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, value.getUserName());
            }
            if (value.getFacePicturePath() == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, value.getFacePicturePath());
            }
            if (value.getIdCard() == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, value.getIdCard());
            }
            if (value.getPhoneNumber() == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, value.getPhoneNumber());
            }
            if (value.getCardNumber() == null) {
               statement.bindNull(6);
            } else {
               statement.bindString(6, value.getCardNumber());
            }
            if (value.getValidityPeriod() == null) {
               statement.bindNull(7);
            } else {
               statement.bindString(7, value.getValidityPeriod());
            }
            if (value.getUserType() == null) {
               statement.bindNull(8);
            } else {
               statement.bindLong(8, value.getUserType());
            }
            if (value.getValidCycle() == null) {
               statement.bindNull(9);
            } else {
               statement.bindString(9, value.getValidCycle());
            }
            final Integer _tmp;
            if (value.isExistIRPhoto() == null) {
               _tmp = null;
            } else {
               _tmp = value.isExistIRPhoto() ? 1 : 0;
            }
            if (_tmp == null) {
               statement.bindNull(10);
            } else {
               statement.bindLong(10, _tmp);
            }
            if (value.getInfraredPhotoPath() == null) {
               statement.bindNull(11);
            } else {
               statement.bindString(11, value.getInfraredPhotoPath());
            }
            if (value.getConfidenceLevel() == null) {
               statement.bindNull(12);
            } else {
               statement.bindDouble(12, value.getConfidenceLevel());
            }
            final Integer _tmp_1;
            if (value.isUploadEditInfo() == null) {
               _tmp_1 = null;
            } else {
               _tmp_1 = value.isUploadEditInfo() ? 1 : 0;
            }
            if (_tmp_1 == null) {
               statement.bindNull(13);
            } else {
               statement.bindLong(13, _tmp_1);
            }
            if (value.getEffectTime() == null) {
               statement.bindNull(14);
            } else {
               statement.bindString(14, value.getEffectTime());
            }
            // Position 15 is the WHERE key. It reuses the user_id already bound at position 1, so
            // this adapter can rewrite a row's other columns but cannot move a row to a new
            // user_id.
            if (value.getUserId() == null) {
               statement.bindNull(15);
            } else {
               statement.bindString(15, value.getUserId());
            }
         }
      };
      // All the single-column statements follow one layout: placeholder 1 is the new value and
      // placeholder 2 is the user_id. Each caller binds in that order.
      this.__updateUserNameStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            final String _query = "UPDATE personnel_info SET user_name = ? WHERE user_id = ?";
            return _query;
         }
      };
      this.__updateIdCardStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            final String _query = "UPDATE personnel_info SET id_card = ? WHERE user_id = ?";
            return _query;
         }
      };
      this.__updatePhoneNumberStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            final String _query = "UPDATE personnel_info SET phone_number = ? WHERE user_id = ?";
            return _query;
         }
      };
      this.__updateCardNumberStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            final String _query = "UPDATE personnel_info SET card_number = ? WHERE user_id = ?";
            return _query;
         }
      };
      this.__updateValidityPeriodStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            final String _query = "UPDATE personnel_info SET validity_period = ? WHERE user_id = ?";
            return _query;
         }
      };
      this.__updateFacePicturePathStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            final String _query = "UPDATE personnel_info SET face_picture_path = ? WHERE user_id = ?";
            return _query;
         }
      };
      this.__updateIsExistIrPhotoStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            final String _query = "UPDATE personnel_info SET is_exist_ir_photo = ? WHERE user_id = ?";
            return _query;
         }
      };
      this.__updateIsUploadEditInfoStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            final String _query = "UPDATE personnel_info SET is_upload_edit_info = ? WHERE user_id = ?";
            return _query;
         }
      };
      // Removes every row, since there is no WHERE clause. The table and its schema remain.
      this.__deleteAllStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            final String _query = "DELETE FROM personnel_info";
            return _query;
         }
      };
   }

   /**
    * Blocking insert of one object. Returns the rowid that insertAndReturnId reports for the
    * written row.
    */
   @Override
   public long insert(final PersonnelInfo deviceInfo) {
      // Throws if called while a suspending Room transaction is active, where a blocking call on
      // this thread could wait forever for the connection.
      __db.assertNotSuspendingTransaction();
      // The transaction makes the insert all-or-nothing. If insertAndReturnId throws,
      // setTransactionSuccessful is skipped and endTransaction in the finally block rolls back.
      __db.beginTransaction();
      try {
         final long _result = __insertionAdapterOfPersonnelInfo.insertAndReturnId(deviceInfo);
         __db.setTransactionSuccessful();
         return _result;
      } finally {
         __db.endTransaction();
      }
   }

   /**
    * Removes the row with the object's user_id and returns how many rows were removed, or 0 when
    * none matched.
    */
   @Override
   public int delete(final PersonnelInfo deviceInfo) {
      __db.assertNotSuspendingTransaction();
      // _total starts at 0 and is added to exactly once, so it ends up holding the count that
      // handle reports.
      int _total = 0;
      __db.beginTransaction();
      try {
        _total +=__deletionAdapterOfPersonnelInfo.handle(deviceInfo);
        __db.setTransactionSuccessful();
        return _total;
      } finally {
        __db.endTransaction();
      }
   }

   /**
    * Deletes each listed object by user_id inside one transaction, so either every deletion
    * commits or, if one throws, none does. handleMultiple returns the summed row count, and an
    * empty list deletes nothing and returns 0. Example: a list of three objects, two of whose
    * user_ids exist, returns 2.
    */
   public int delete(final List<PersonnelInfo> deviceInfo) {
      __db.assertNotSuspendingTransaction();
      int _total = 0;
      __db.beginTransaction();
      try {
        _total +=__deletionAdapterOfPersonnelInfo.handleMultiple(deviceInfo);
        __db.setTransactionSuccessful();
        return _total;
      } finally {
        __db.endTransaction();
      }
   }

   /**
    * Rewrites the full row for the object's user_id. The row count from handle is discarded, so
    * the caller cannot tell an update that matched nothing from one that changed a row.
    */
   public void update(final PersonnelInfo deviceInfo) {
      __db.assertNotSuspendingTransaction();
      __db.beginTransaction();
      try {
        __updateAdapterOfPersonnelInfo.handle(deviceInfo);
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
   }

   /**
    * Returns Object because a Kotlin suspend function called from Java gives back either the
    * Integer result or a suspension marker. In the second case the result arrives later through
    * p1.
    */
   @Override
   public Object updateName(final String userId, final String userName,
       final Continuation<? super Integer> p1) {
      // The true argument runs the callable in Room's transaction context. The callable still
      // opens its own transaction around the update.
      return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
         @Override
         public Integer call() {
            // The statement is borrowed inside call, so it is held only while the update actually
            // runs. The finally block hands it back.
            final SupportSQLiteStatement _stmt = __updateUserNameStatement.acquire();
            // Binding follows the SQL: the new name goes to position 1 and the user_id to position
            // 2. Swapping them would write the id into user_name of a row whose id equals the
            // name.
            int _argIndex = 1;
            if (userName == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindString(_argIndex, userName);
            }
            _argIndex = 2;
            if (userId == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindString(_argIndex, userId);
            }
            // beginTransaction comes after binding, so a failure while binding never leaves a
            // transaction open.
            __db.beginTransaction();
            try {
               // executeUpdateDelete returns the number of rows changed, boxed as the Integer
               // result. It is 1 when the user_id exists, and 0 when it does not or when userId is
               // null.
               final Integer _result = _stmt.executeUpdateDelete();
               __db.setTransactionSuccessful();
               return _result;
            } finally {
               // endTransaction runs before release, so the statement is returned only after the
               // write has committed or rolled back.
               __db.endTransaction();
               __updateUserNameStatement.release(_stmt);
            }
         }
      }, p1);
   }

   /**
    * Suspend update of id_card for one user_id. It works the same way as updateName, and its
    * Integer result is the changed-row count.
    */
   @Override
   public Object updateIdCard(final String userId, final String idCard,
       final Continuation<? super Integer> p1) {
      return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
         @Override
         public Integer call() {
            final SupportSQLiteStatement _stmt = __updateIdCardStatement.acquire();
            int _argIndex = 1;
            if (idCard == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindString(_argIndex, idCard);
            }
            _argIndex = 2;
            if (userId == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindString(_argIndex, userId);
            }
            __db.beginTransaction();
            try {
               final Integer _result = _stmt.executeUpdateDelete();
               __db.setTransactionSuccessful();
               return _result;
            } finally {
               __db.endTransaction();
               __updateIdCardStatement.release(_stmt);
            }
         }
      }, p1);
   }

   /**
    * Suspend update of phone_number by user_id. The changed-row count reaches the caller through
    * the continuation.
    */
   @Override
   public Object updatePhone(final String userId, final String phoneNumber,
       final Continuation<? super Integer> p1) {
      return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
         @Override
         public Integer call() {
            final SupportSQLiteStatement _stmt = __updatePhoneNumberStatement.acquire();
            int _argIndex = 1;
            if (phoneNumber == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindString(_argIndex, phoneNumber);
            }
            _argIndex = 2;
            if (userId == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindString(_argIndex, userId);
            }
            __db.beginTransaction();
            try {
               final Integer _result = _stmt.executeUpdateDelete();
               __db.setTransactionSuccessful();
               return _result;
            } finally {
               __db.endTransaction();
               __updatePhoneNumberStatement.release(_stmt);
            }
         }
      }, p1);
   }

   /**
    * Suspend update of card_number by user_id. It returns the changed-row count, which is 0 when
    * the user_id is absent.
    */
   @Override
   public Object updateCardNumber(final String userId, final String cardNumber,
       final Continuation<? super Integer> p1) {
      return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
         @Override
         public Integer call() {
            final SupportSQLiteStatement _stmt = __updateCardNumberStatement.acquire();
            int _argIndex = 1;
            if (cardNumber == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindString(_argIndex, cardNumber);
            }
            _argIndex = 2;
            if (userId == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindString(_argIndex, userId);
            }
            __db.beginTransaction();
            try {
               final Integer _result = _stmt.executeUpdateDelete();
               __db.setTransactionSuccessful();
               return _result;
            } finally {
               __db.endTransaction();
               __updateCardNumberStatement.release(_stmt);
            }
         }
      }, p1);
   }

   /**
    * Suspend update of validity_period by user_id. The value is bound as a string, which is the
    * form the range queries below compare against their bounds.
    */
   @Override
   public Object updateValidityPeriod(final String userId, final String validityPeriod,
       final Continuation<? super Integer> p1) {
      return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
         @Override
         public Integer call() {
            final SupportSQLiteStatement _stmt = __updateValidityPeriodStatement.acquire();
            int _argIndex = 1;
            if (validityPeriod == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindString(_argIndex, validityPeriod);
            }
            _argIndex = 2;
            if (userId == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindString(_argIndex, userId);
            }
            __db.beginTransaction();
            try {
               final Integer _result = _stmt.executeUpdateDelete();
               __db.setTransactionSuccessful();
               return _result;
            } finally {
               __db.endTransaction();
               __updateValidityPeriodStatement.release(_stmt);
            }
         }
      }, p1);
   }

   /**
    * Blocking update of face_picture_path by user_id. Unlike the suspend updates, it runs on the
    * caller's thread behind assertNotSuspendingTransaction and returns the changed-row count
    * directly as an int.
    */
   public int updateFacePicturePath(final String userId, final String facePicturePath) {
      __db.assertNotSuspendingTransaction();
      final SupportSQLiteStatement _stmt = __updateFacePicturePathStatement.acquire();
      int _argIndex = 1;
      if (facePicturePath == null) {
         _stmt.bindNull(_argIndex);
      } else {
         _stmt.bindString(_argIndex, facePicturePath);
      }
      _argIndex = 2;
      if (userId == null) {
         _stmt.bindNull(_argIndex);
      } else {
         _stmt.bindString(_argIndex, userId);
      }
      __db.beginTransaction();
      try {
         final int _result = _stmt.executeUpdateDelete();
         __db.setTransactionSuccessful();
         return _result;
      } finally {
         __db.endTransaction();
         __updateFacePicturePathStatement.release(_stmt);
      }
   }

   /**
    * Blocking update of is_exist_ir_photo by user_id. The flag arrives as a primitive, so it is
    * bound as 1 for true or 0 for false, and the column never becomes NULL through this path. The
    * changed-row count is discarded.
    */
   public void updateIRPhotoState(final String userId, final boolean isExistIRPhoto) {
      __db.assertNotSuspendingTransaction();
      final SupportSQLiteStatement _stmt = __updateIsExistIrPhotoStatement.acquire();
      int _argIndex = 1;
      final int _tmp = isExistIRPhoto ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      if (userId == null) {
         _stmt.bindNull(_argIndex);
      } else {
         _stmt.bindString(_argIndex, userId);
      }
      __db.beginTransaction();
      try {
         // The count is not returned, so a user_id with no row goes unnoticed by the caller.
         _stmt.executeUpdateDelete();
         __db.setTransactionSuccessful();
      } finally {
         __db.endTransaction();
         __updateIsExistIrPhotoStatement.release(_stmt);
      }
   }

   /**
    * Sets is_upload_edit_info to 1 or 0 for one user_id. getNotUploadedData and getNotUploadCount
    * filter on this flag, so a row marked here moves into or out of their results.
    */
   @Override
   public void updateUploadEditState(final String userId, final boolean isUploadEditInfo) {
      __db.assertNotSuspendingTransaction();
      final SupportSQLiteStatement _stmt = __updateIsUploadEditInfoStatement.acquire();
      int _argIndex = 1;
      final int _tmp = isUploadEditInfo ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      if (userId == null) {
         _stmt.bindNull(_argIndex);
      } else {
         _stmt.bindString(_argIndex, userId);
      }
      __db.beginTransaction();
      try {
         _stmt.executeUpdateDelete();
         __db.setTransactionSuccessful();
      } finally {
         __db.endTransaction();
         __updateIsUploadEditInfoStatement.release(_stmt);
      }
   }

   /**
    * Deletes all rows in one transaction. Once it commits, the invalidation tracker refreshes the
    * LiveData and paging results that watch personnel_info.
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
    * Blocking row count. COUNT(*) yields exactly one row, so the moveToFirst fallback of 0 is only
    * a guard; an empty table already gives 0 through the query itself.
    */
   @Override
   public long getCount() {
      final String _sql = "SELECT COUNT(*) FROM personnel_info";
      // The 0 tells the pool this query has no placeholders. The count passed must match the
      // number of ? marks in the SQL.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
      __db.assertNotSuspendingTransaction();
      // false asks for the cursor as it is rather than an in-memory copy, and null means the query
      // cannot be cancelled.
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
         final long _result;
         if (_cursor.moveToFirst()) {
            _result = _cursor.getLong(0);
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
    * Observable row count. The LiveData runs the callable when it gains an active observer and
    * again after any write that invalidates personnel_info, so observers see the count change
    * without polling.
    */
   @Override
   public LiveData<Integer> getTotalCount() {
      final String _sql = "SELECT COUNT(*) FROM personnel_info";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
      // The table array names what to watch, and false means the query runs outside a transaction.
      return __db.getInvalidationTracker().createLiveData(new String[] {"personnel_info"}, false, new Callable<Integer>() {
         @Override
         public void finalize() {
           // The same statement is reused for every re-run, so it cannot be released after each
           // query. It goes back to the pool only when this callable is finalized.
           _statement.release();
         }

         @Override
         public Integer call() {
            // Runs on Room's query executor, not the caller's thread. Only the cursor is closed
            // here, because the statement must survive for the next re-run.
            final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
            try {
               final Integer _result;
               if (_cursor.moveToFirst()) {
                  final Integer _tmp;
                  // getInt would turn NULL into 0, so the null check keeps the two apart. For
                  // COUNT(*) the cell is never NULL, so the result is the row count.
                  if (_cursor.isNull(0)) {
                     _tmp = null;
                  } else {
                     _tmp = _cursor.getInt(0);
                  }
                  // _result is null only when the cursor has no row at all.
                  _result = _tmp;
               } else {
                  _result = null;
               }
               return _result;
            } finally {
               _cursor.close();
            }
         }
      });
   }

   /**
    * Observable lookup of one row by user_id. The id is bound once when this method is called, so
    * the returned LiveData always tracks that id; a different id needs a new call.
    */
   @Override
   public LiveData<PersonnelInfo> liveDataPersonnelInfoById(final String userId) {
      final String _sql = "SELECT * FROM personnel_info WHERE user_id = ?";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      if (userId == null) {
         _statement.bindNull(_argIndex);
      } else {
         _statement.bindString(_argIndex, userId);
      }
      // Emits null while no row has the id, and the mapped object once one appears. It queries
      // again after every change to personnel_info, including changes to other rows.
      return __db.getInvalidationTracker().createLiveData(new String[] {"personnel_info"}, false, new Callable<PersonnelInfo>() {
         @Override
         public void finalize() {
           _statement.release();
         }

         @Override
         public PersonnelInfo call() {
            // Each re-run opens a new cursor on the same bound statement and closes it before
            // returning.
            final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
            try {
               // Column positions are looked up by name once per query, before any row is read.
               // getColumnIndexOrThrow throws if a column is missing from the result, so renaming
               // a table column without changing these strings fails here.
               final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
               final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
               final int _cursorIndexOfFacePicturePath = CursorUtil.getColumnIndexOrThrow(_cursor, "face_picture_path");
               final int _cursorIndexOfIdCard = CursorUtil.getColumnIndexOrThrow(_cursor, "id_card");
               final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_number");
               final int _cursorIndexOfCardNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "card_number");
               final int _cursorIndexOfValidityPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_period");
               final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "user_type");
               final int _cursorIndexOfValidCycle = CursorUtil.getColumnIndexOrThrow(_cursor, "valid_cycle");
               final int _cursorIndexOfIsExistIRPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "is_exist_ir_photo");
               final int _cursorIndexOfInfraredPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "infrared_photo_path");
               final int _cursorIndexOfConfidenceLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence_level");
               final int _cursorIndexOfIsUploadEditInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_upload_edit_info");
               final int _cursorIndexOfEffectTime = CursorUtil.getColumnIndexOrThrow(_cursor, "effect_time");
               final PersonnelInfo _result;
               // Only the first row is mapped, and with no matching row the result is null. The
               // String columns go straight through getString, which yields null for NULL.
               if (_cursor.moveToFirst()) {
                  _result = new PersonnelInfo();
                  _result.setUserId(_cursor.getString(_cursorIndexOfUserId));
                  _result.setUserName(_cursor.getString(_cursorIndexOfUserName));
                  _result.setFacePicturePath(_cursor.getString(_cursorIndexOfFacePicturePath));
                  _result.setIdCard(_cursor.getString(_cursorIndexOfIdCard));
                  _result.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
                  _result.setCardNumber(_cursor.getString(_cursorIndexOfCardNumber));
                  _result.setValidityPeriod(_cursor.getString(_cursorIndexOfValidityPeriod));
                  // user_type is checked with isNull first because getInt returns 0 for a NULL
                  // cell. Without the check, a missing type could not be told apart from type 0.
                  final Integer _tmpUserType;
                  if (_cursor.isNull(_cursorIndexOfUserType)) {
                     _tmpUserType = null;
                  } else {
                     _tmpUserType = _cursor.getInt(_cursorIndexOfUserType);
                  }
                  _result.setUserType(_tmpUserType);
                  _result.setValidCycle(_cursor.getString(_cursorIndexOfValidCycle));
                  // The Boolean is rebuilt in two steps: the cell is read as a nullable Integer,
                  // then any nonzero value becomes true. Example: 1 gives true, 0 gives false and
                  // NULL gives null.
                  final Integer _tmpIsExistIRPhoto;
                  if (_cursor.isNull(_cursorIndexOfIsExistIRPhoto)) {
                     _tmpIsExistIRPhoto = null;
                  } else {
                     _tmpIsExistIRPhoto = _cursor.getInt(_cursorIndexOfIsExistIRPhoto);
                  }
                  final Boolean _tmpIsExistIRPhoto_1;
                  if (_tmpIsExistIRPhoto == null) {
                     _tmpIsExistIRPhoto_1 = null;
                  } else {
                     _tmpIsExistIRPhoto_1 = _tmpIsExistIRPhoto != 0;
                  }
                  _result.setExistIRPhoto(_tmpIsExistIRPhoto_1);
                  _result.setInfraredPhotoPath(_cursor.getString(_cursorIndexOfInfraredPhotoPath));
                  // The value was written with bindDouble, and reading it with getFloat narrows
                  // it. For instance, 0.1 comes back as the nearest float rather than the exact
                  // double.
                  final Float _tmpConfidenceLevel;
                  if (_cursor.isNull(_cursorIndexOfConfidenceLevel)) {
                     _tmpConfidenceLevel = null;
                  } else {
                     _tmpConfidenceLevel = _cursor.getFloat(_cursorIndexOfConfidenceLevel);
                  }
                  _result.setConfidenceLevel(_tmpConfidenceLevel);
                  final Integer _tmpIsUploadEditInfo;
                  if (_cursor.isNull(_cursorIndexOfIsUploadEditInfo)) {
                     _tmpIsUploadEditInfo = null;
                  } else {
                     _tmpIsUploadEditInfo = _cursor.getInt(_cursorIndexOfIsUploadEditInfo);
                  }
                  final Boolean _tmpIsUploadEditInfo_1;
                  if (_tmpIsUploadEditInfo == null) {
                     _tmpIsUploadEditInfo_1 = null;
                  } else {
                     _tmpIsUploadEditInfo_1 = _tmpIsUploadEditInfo != 0;
                  }
                  _result.setUploadEditInfo(_tmpIsUploadEditInfo_1);
                  _result.setEffectTime(_cursor.getString(_cursorIndexOfEffectTime));
               } else {
                  _result = null;
               }
               return _result;
            } finally {
               _cursor.close();
            }
         }
      });
   }

   /**
    * Suspend lookup by user_id. The query is bound on the caller's side, then
    * CoroutinesRoom.execute with false runs the callable without a surrounding transaction. The
    * row, or null when nothing matches, reaches the caller through p1.
    */
   @Override
   public Object getPersonnelInfo(final String userId, final Continuation<? super PersonnelInfo> p1) {
      final String _sql = "SELECT * FROM personnel_info WHERE user_id = ?";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      if (userId == null) {
         _statement.bindNull(_argIndex);
      } else {
         _statement.bindString(_argIndex, userId);
      }
      return CoroutinesRoom.execute(__db, false, new Callable<PersonnelInfo>() {
         @Override
         public PersonnelInfo call() {
            // This single-shot query releases its statement in the finally block, unlike the
            // LiveData callables, because it never runs again.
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
               final int _cursorIndexOfIsExistIRPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "is_exist_ir_photo");
               final int _cursorIndexOfInfraredPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "infrared_photo_path");
               final int _cursorIndexOfConfidenceLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence_level");
               final int _cursorIndexOfIsUploadEditInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_upload_edit_info");
               final int _cursorIndexOfEffectTime = CursorUtil.getColumnIndexOrThrow(_cursor, "effect_time");
               final PersonnelInfo _result;
               if (_cursor.moveToFirst()) {
                  _result = new PersonnelInfo();
                  _result.setUserId(_cursor.getString(_cursorIndexOfUserId));
                  _result.setUserName(_cursor.getString(_cursorIndexOfUserName));
                  _result.setFacePicturePath(_cursor.getString(_cursorIndexOfFacePicturePath));
                  _result.setIdCard(_cursor.getString(_cursorIndexOfIdCard));
                  _result.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
                  _result.setCardNumber(_cursor.getString(_cursorIndexOfCardNumber));
                  _result.setValidityPeriod(_cursor.getString(_cursorIndexOfValidityPeriod));
                  final Integer _tmpUserType;
                  if (_cursor.isNull(_cursorIndexOfUserType)) {
                     _tmpUserType = null;
                  } else {
                     _tmpUserType = _cursor.getInt(_cursorIndexOfUserType);
                  }
                  _result.setUserType(_tmpUserType);
                  _result.setValidCycle(_cursor.getString(_cursorIndexOfValidCycle));
                  final Integer _tmpIsExistIRPhoto;
                  if (_cursor.isNull(_cursorIndexOfIsExistIRPhoto)) {
                     _tmpIsExistIRPhoto = null;
                  } else {
                     _tmpIsExistIRPhoto = _cursor.getInt(_cursorIndexOfIsExistIRPhoto);
                  }
                  final Boolean _tmpIsExistIRPhoto_1;
                  if (_tmpIsExistIRPhoto == null) {
                     _tmpIsExistIRPhoto_1 = null;
                  } else {
                     _tmpIsExistIRPhoto_1 = _tmpIsExistIRPhoto != 0;
                  }
                  _result.setExistIRPhoto(_tmpIsExistIRPhoto_1);
                  _result.setInfraredPhotoPath(_cursor.getString(_cursorIndexOfInfraredPhotoPath));
                  final Float _tmpConfidenceLevel;
                  if (_cursor.isNull(_cursorIndexOfConfidenceLevel)) {
                     _tmpConfidenceLevel = null;
                  } else {
                     _tmpConfidenceLevel = _cursor.getFloat(_cursorIndexOfConfidenceLevel);
                  }
                  _result.setConfidenceLevel(_tmpConfidenceLevel);
                  final Integer _tmpIsUploadEditInfo;
                  if (_cursor.isNull(_cursorIndexOfIsUploadEditInfo)) {
                     _tmpIsUploadEditInfo = null;
                  } else {
                     _tmpIsUploadEditInfo = _cursor.getInt(_cursorIndexOfIsUploadEditInfo);
                  }
                  final Boolean _tmpIsUploadEditInfo_1;
                  if (_tmpIsUploadEditInfo == null) {
                     _tmpIsUploadEditInfo_1 = null;
                  } else {
                     _tmpIsUploadEditInfo_1 = _tmpIsUploadEditInfo != 0;
                  }
                  _result.setUploadEditInfo(_tmpIsUploadEditInfo_1);
                  _result.setEffectTime(_cursor.getString(_cursorIndexOfEffectTime));
               } else {
                  _result = null;
               }
               return _result;
            } finally {
               _cursor.close();
              _statement.release();
            }
         }
      }, p1);
   }

   /**
    * Suspend lookup by card_number, otherwise the same as getPersonnelInfo. If several rows share
    * a card number, only the first row the cursor yields is returned, and with no ORDER BY that
    * row is not fixed. No match gives null.
    */
   @Override
   public Object getPersonnelInfoByCardNumber(final String cardNumber,
       final Continuation<? super PersonnelInfo> p1) {
      final String _sql = "SELECT * FROM personnel_info WHERE card_number = ?";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      if (cardNumber == null) {
         _statement.bindNull(_argIndex);
      } else {
         _statement.bindString(_argIndex, cardNumber);
      }
      return CoroutinesRoom.execute(__db, false, new Callable<PersonnelInfo>() {
         @Override
         public PersonnelInfo call() {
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
               final int _cursorIndexOfIsExistIRPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "is_exist_ir_photo");
               final int _cursorIndexOfInfraredPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "infrared_photo_path");
               final int _cursorIndexOfConfidenceLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence_level");
               final int _cursorIndexOfIsUploadEditInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_upload_edit_info");
               final int _cursorIndexOfEffectTime = CursorUtil.getColumnIndexOrThrow(_cursor, "effect_time");
               final PersonnelInfo _result;
               if (_cursor.moveToFirst()) {
                  _result = new PersonnelInfo();
                  _result.setUserId(_cursor.getString(_cursorIndexOfUserId));
                  _result.setUserName(_cursor.getString(_cursorIndexOfUserName));
                  _result.setFacePicturePath(_cursor.getString(_cursorIndexOfFacePicturePath));
                  _result.setIdCard(_cursor.getString(_cursorIndexOfIdCard));
                  _result.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
                  _result.setCardNumber(_cursor.getString(_cursorIndexOfCardNumber));
                  _result.setValidityPeriod(_cursor.getString(_cursorIndexOfValidityPeriod));
                  final Integer _tmpUserType;
                  if (_cursor.isNull(_cursorIndexOfUserType)) {
                     _tmpUserType = null;
                  } else {
                     _tmpUserType = _cursor.getInt(_cursorIndexOfUserType);
                  }
                  _result.setUserType(_tmpUserType);
                  _result.setValidCycle(_cursor.getString(_cursorIndexOfValidCycle));
                  final Integer _tmpIsExistIRPhoto;
                  if (_cursor.isNull(_cursorIndexOfIsExistIRPhoto)) {
                     _tmpIsExistIRPhoto = null;
                  } else {
                     _tmpIsExistIRPhoto = _cursor.getInt(_cursorIndexOfIsExistIRPhoto);
                  }
                  final Boolean _tmpIsExistIRPhoto_1;
                  if (_tmpIsExistIRPhoto == null) {
                     _tmpIsExistIRPhoto_1 = null;
                  } else {
                     _tmpIsExistIRPhoto_1 = _tmpIsExistIRPhoto != 0;
                  }
                  _result.setExistIRPhoto(_tmpIsExistIRPhoto_1);
                  _result.setInfraredPhotoPath(_cursor.getString(_cursorIndexOfInfraredPhotoPath));
                  final Float _tmpConfidenceLevel;
                  if (_cursor.isNull(_cursorIndexOfConfidenceLevel)) {
                     _tmpConfidenceLevel = null;
                  } else {
                     _tmpConfidenceLevel = _cursor.getFloat(_cursorIndexOfConfidenceLevel);
                  }
                  _result.setConfidenceLevel(_tmpConfidenceLevel);
                  final Integer _tmpIsUploadEditInfo;
                  if (_cursor.isNull(_cursorIndexOfIsUploadEditInfo)) {
                     _tmpIsUploadEditInfo = null;
                  } else {
                     _tmpIsUploadEditInfo = _cursor.getInt(_cursorIndexOfIsUploadEditInfo);
                  }
                  final Boolean _tmpIsUploadEditInfo_1;
                  if (_tmpIsUploadEditInfo == null) {
                     _tmpIsUploadEditInfo_1 = null;
                  } else {
                     _tmpIsUploadEditInfo_1 = _tmpIsUploadEditInfo != 0;
                  }
                  _result.setUploadEditInfo(_tmpIsUploadEditInfo_1);
                  _result.setEffectTime(_cursor.getString(_cursorIndexOfEffectTime));
               } else {
                  _result = null;
               }
               return _result;
            } finally {
               _cursor.close();
              _statement.release();
            }
         }
      }, p1);
   }

   /**
    * Blocking list of rows whose validity_period is at most the given value. Both sides are
    * strings, so with text storage the comparison is by characters: '10' sorts before '9', so a
    * row holding '10' matches a bound of '9'. A null bound makes the comparison NULL and returns
    * an empty list.
    */
   public List<PersonnelInfo> getDataByValidityPeriod(final String validityPeriod) {
      final String _sql = "SELECT * FROM personnel_info WHERE validity_period <= ?";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      if (validityPeriod == null) {
         _statement.bindNull(_argIndex);
      } else {
         _statement.bindString(_argIndex, validityPeriod);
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
         final int _cursorIndexOfIsExistIRPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "is_exist_ir_photo");
         final int _cursorIndexOfInfraredPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "infrared_photo_path");
         final int _cursorIndexOfConfidenceLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence_level");
         final int _cursorIndexOfIsUploadEditInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_upload_edit_info");
         final int _cursorIndexOfEffectTime = CursorUtil.getColumnIndexOrThrow(_cursor, "effect_time");
         // The list is sized from the cursor's row count up front. Each row becomes a new
         // PersonnelInfo appended in cursor order.
         final List<PersonnelInfo> _result = new ArrayList<PersonnelInfo>(_cursor.getCount());
         // The cursor starts before the first row, so the loop visits every row. An empty result
         // returns an empty list, never null.
         while(_cursor.moveToNext()) {
            final PersonnelInfo _item;
            _item = new PersonnelInfo();
            _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
            _item.setUserName(_cursor.getString(_cursorIndexOfUserName));
            _item.setFacePicturePath(_cursor.getString(_cursorIndexOfFacePicturePath));
            _item.setIdCard(_cursor.getString(_cursorIndexOfIdCard));
            _item.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
            _item.setCardNumber(_cursor.getString(_cursorIndexOfCardNumber));
            _item.setValidityPeriod(_cursor.getString(_cursorIndexOfValidityPeriod));
            final Integer _tmpUserType;
            if (_cursor.isNull(_cursorIndexOfUserType)) {
               _tmpUserType = null;
            } else {
               _tmpUserType = _cursor.getInt(_cursorIndexOfUserType);
            }
            _item.setUserType(_tmpUserType);
            _item.setValidCycle(_cursor.getString(_cursorIndexOfValidCycle));
            final Integer _tmpIsExistIRPhoto;
            if (_cursor.isNull(_cursorIndexOfIsExistIRPhoto)) {
               _tmpIsExistIRPhoto = null;
            } else {
               _tmpIsExistIRPhoto = _cursor.getInt(_cursorIndexOfIsExistIRPhoto);
            }
            final Boolean _tmpIsExistIRPhoto_1;
            if (_tmpIsExistIRPhoto == null) {
               _tmpIsExistIRPhoto_1 = null;
            } else {
               _tmpIsExistIRPhoto_1 = _tmpIsExistIRPhoto != 0;
            }
            _item.setExistIRPhoto(_tmpIsExistIRPhoto_1);
            _item.setInfraredPhotoPath(_cursor.getString(_cursorIndexOfInfraredPhotoPath));
            final Float _tmpConfidenceLevel;
            if (_cursor.isNull(_cursorIndexOfConfidenceLevel)) {
               _tmpConfidenceLevel = null;
            } else {
               _tmpConfidenceLevel = _cursor.getFloat(_cursorIndexOfConfidenceLevel);
            }
            _item.setConfidenceLevel(_tmpConfidenceLevel);
            final Integer _tmpIsUploadEditInfo;
            if (_cursor.isNull(_cursorIndexOfIsUploadEditInfo)) {
               _tmpIsUploadEditInfo = null;
            } else {
               _tmpIsUploadEditInfo = _cursor.getInt(_cursorIndexOfIsUploadEditInfo);
            }
            final Boolean _tmpIsUploadEditInfo_1;
            if (_tmpIsUploadEditInfo == null) {
               _tmpIsUploadEditInfo_1 = null;
            } else {
               _tmpIsUploadEditInfo_1 = _tmpIsUploadEditInfo != 0;
            }
            _item.setUploadEditInfo(_tmpIsUploadEditInfo_1);
            _item.setEffectTime(_cursor.getString(_cursorIndexOfEffectTime));
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
        _statement.release();
      }
   }

   /**
    * Blocking page of rows whose upload-edit flag differs from uploadEdit. currentIndex is a row
    * offset, not a page number: currentIndex 20 with pageSize 10 returns at most the 21st to 30th
    * matching rows.
    */
   @Override
   public List<PersonnelInfo> getNotUploadedData(final int currentIndex, final int pageSize, final boolean uploadEdit) {
      // SQLite reads LIMIT a,b as offset a, then count b. Rows whose is_upload_edit_info is NULL
      // never match, because NULL != 0 and NULL != 1 are both NULL rather than true. With no ORDER
      // BY, the row order across pages follows SQLite's scan order.
      final String _sql = "SELECT * FROM personnel_info WHERE is_upload_edit_info != ? LIMIT ?,?";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
      int _argIndex = 1;
      // Example: uploadEdit true binds 1, which selects rows whose flag is 0 or any value other
      // than 1.
      final int _tmp = uploadEdit ? 1 : 0;
      _statement.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      // Both numbers are bound as integers. A negative pageSize means no limit in SQLite, so every
      // matching row from the offset onward comes back.
      _statement.bindLong(_argIndex, currentIndex);
      _argIndex = 3;
      _statement.bindLong(_argIndex, pageSize);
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
         final int _cursorIndexOfIsExistIRPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "is_exist_ir_photo");
         final int _cursorIndexOfInfraredPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "infrared_photo_path");
         final int _cursorIndexOfConfidenceLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence_level");
         final int _cursorIndexOfIsUploadEditInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_upload_edit_info");
         final int _cursorIndexOfEffectTime = CursorUtil.getColumnIndexOrThrow(_cursor, "effect_time");
         final List<PersonnelInfo> _result = new ArrayList<PersonnelInfo>(_cursor.getCount());
         while(_cursor.moveToNext()) {
            final PersonnelInfo _item;
            _item = new PersonnelInfo();
            _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
            _item.setUserName(_cursor.getString(_cursorIndexOfUserName));
            _item.setFacePicturePath(_cursor.getString(_cursorIndexOfFacePicturePath));
            _item.setIdCard(_cursor.getString(_cursorIndexOfIdCard));
            _item.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
            _item.setCardNumber(_cursor.getString(_cursorIndexOfCardNumber));
            _item.setValidityPeriod(_cursor.getString(_cursorIndexOfValidityPeriod));
            final Integer _tmpUserType;
            if (_cursor.isNull(_cursorIndexOfUserType)) {
              _tmpUserType = null;
            } else {
              _tmpUserType = _cursor.getInt(_cursorIndexOfUserType);
            }
            _item.setUserType(_tmpUserType);
            _item.setValidCycle(_cursor.getString(_cursorIndexOfValidCycle));
            final Integer _tmpIsExistIRPhoto;
            if (_cursor.isNull(_cursorIndexOfIsExistIRPhoto)) {
              _tmpIsExistIRPhoto = null;
            } else {
              _tmpIsExistIRPhoto = _cursor.getInt(_cursorIndexOfIsExistIRPhoto);
            }
            final Boolean _tmpIsExistIRPhoto_1;
            if(_tmpIsExistIRPhoto == null) {
              _tmpIsExistIRPhoto_1 = null;
            } else {
              _tmpIsExistIRPhoto_1 = _tmpIsExistIRPhoto != 0;
            }
            _item.setExistIRPhoto(_tmpIsExistIRPhoto_1);
            _item.setInfraredPhotoPath(_cursor.getString(_cursorIndexOfInfraredPhotoPath));
            final Float _tmpConfidenceLevel;
            if (_cursor.isNull(_cursorIndexOfConfidenceLevel)) {
              _tmpConfidenceLevel = null;
            } else {
              _tmpConfidenceLevel = _cursor.getFloat(_cursorIndexOfConfidenceLevel);
            }
            _item.setConfidenceLevel(_tmpConfidenceLevel);
            final Integer _tmpIsUploadEditInfo;
            if (_cursor.isNull(_cursorIndexOfIsUploadEditInfo)) {
              _tmpIsUploadEditInfo = null;
            } else {
              _tmpIsUploadEditInfo = _cursor.getInt(_cursorIndexOfIsUploadEditInfo);
            }
            final Boolean _tmpIsUploadEditInfo_1;
            if(_tmpIsUploadEditInfo == null) {
              _tmpIsUploadEditInfo_1 = null;
            } else {
              _tmpIsUploadEditInfo_1 = _tmpIsUploadEditInfo != 0;
            }
            _item.setUploadEditInfo(_tmpIsUploadEditInfo_1);
            _item.setEffectTime(_cursor.getString(_cursorIndexOfEffectTime));
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
        _statement.release();
      }
   }

   /**
    * Counts the rows that getNotUploadedData pages through, using the same != filter, so NULL
    * flags are left out of both. Example: a count of 25 with pageSize 10 gives offsets 0, 10 and
    * 20, and the last page holds 5 rows.
    */
   @Override
   public long getNotUploadCount(final boolean uploadEdit) {
      final String _sql = "SELECT COUNT(*) FROM personnel_info WHERE is_upload_edit_info != ?";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      // The flag is bound as 1 or 0, matching how the update statements store it.
      final int _tmp = uploadEdit ? 1 : 0;
      _statement.bindLong(_argIndex, _tmp);
      __db.assertNotSuspendingTransaction();
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
         final long _result;
         if (_cursor.moveToFirst()) {
            _result = _cursor.getLong(0);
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
    * Paged search for rows whose id_card or user_name contains keyword. The returned factory
    * builds one LimitOffsetDataSource per generation. After personnel_info changes, the data
    * source invalidates itself and the paging library calls create again.
    */
   @Override
   public DataSource.Factory<Integer, PersonnelInfo> search(final String keyword) {
      // '%' || ? || '%' wraps the keyword in wildcards, so 'an' matches any value containing it
      // anywhere. A % or _ inside the keyword also acts as a wildcard. Results are ordered by
      // user_id, so page boundaries follow user_id order.
      final String _sql = "SELECT * FROM personnel_info WHERE id_card LIKE '%' || ? || '%' or user_name LIKE '%' || ? || '%' order by user_id";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
      int _argIndex = 1;
      // The same keyword fills both placeholders, one per column. A null keyword makes each
      // pattern NULL, so no row matches.
      if (keyword == null) {
         _statement.bindNull(_argIndex);
      } else {
         _statement.bindString(_argIndex, keyword);
      }
      _argIndex = 2;
      if (keyword == null) {
         _statement.bindNull(_argIndex);
      } else {
         _statement.bindString(_argIndex, keyword);
      }
      // Only builds the factory. No query runs until the paging library asks a data source for its
      // first page.
      return new DataSource.Factory<Integer, PersonnelInfo>() {
         @Override
         public LimitOffsetDataSource<PersonnelInfo> create() {
            // The data source wraps this query as a subquery: it counts rows with COUNT(*), loads
            // each page with LIMIT and OFFSET, and watches personnel_info to invalidate itself.
            // Every data source from this factory shares the one statement bound above, so the
            // keyword stays fixed for the factory's life.
            return new LimitOffsetDataSource<PersonnelInfo>(__db, _statement, false, "personnel_info") {
              // Receives a cursor over one page only. It maps each row the same way as the other
              // full-row readers and returns them in page order.
              @Override
              public List<PersonnelInfo> convertRows(final Cursor cursor) {
                 final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
                 final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(cursor, "user_name");
                 final int _cursorIndexOfFacePicturePath = CursorUtil.getColumnIndexOrThrow(cursor, "face_picture_path");
                 final int _cursorIndexOfIdCard = CursorUtil.getColumnIndexOrThrow(cursor, "id_card");
                 final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(cursor, "phone_number");
                 final int _cursorIndexOfCardNumber = CursorUtil.getColumnIndexOrThrow(cursor, "card_number");
                 final int _cursorIndexOfValidityPeriod = CursorUtil.getColumnIndexOrThrow(cursor, "validity_period");
                 final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(cursor, "user_type");
                 final int _cursorIndexOfValidCycle = CursorUtil.getColumnIndexOrThrow(cursor, "valid_cycle");
                 final int _cursorIndexOfIsExistIRPhoto = CursorUtil.getColumnIndexOrThrow(cursor, "is_exist_ir_photo");
                 final int _cursorIndexOfInfraredPhotoPath = CursorUtil.getColumnIndexOrThrow(cursor, "infrared_photo_path");
                 final int _cursorIndexOfConfidenceLevel = CursorUtil.getColumnIndexOrThrow(cursor, "confidence_level");
                 final int _cursorIndexOfIsUploadEditInfo = CursorUtil.getColumnIndexOrThrow(cursor, "is_upload_edit_info");
                 final int _cursorIndexOfEffectTime = CursorUtil.getColumnIndexOrThrow(cursor, "effect_time");
                 // The cursor covers one page, so the list is sized for that page alone.
                 final List<PersonnelInfo> _result = new ArrayList<PersonnelInfo>(cursor.getCount());
                 while(cursor.moveToNext()) {
                    final PersonnelInfo _item;
                    _item = new PersonnelInfo();
                    _item.setUserId(cursor.getString(_cursorIndexOfUserId));
                    _item.setUserName(cursor.getString(_cursorIndexOfUserName));
                    _item.setFacePicturePath(cursor.getString(_cursorIndexOfFacePicturePath));
                    _item.setIdCard(cursor.getString(_cursorIndexOfIdCard));
                    _item.setPhoneNumber(cursor.getString(_cursorIndexOfPhoneNumber));
                    _item.setCardNumber(cursor.getString(_cursorIndexOfCardNumber));
                    _item.setValidityPeriod(cursor.getString(_cursorIndexOfValidityPeriod));
                    final Integer _tmpUserType;
                    if (cursor.isNull(_cursorIndexOfUserType)) {
                      _tmpUserType = null;
                    } else {
                      _tmpUserType = cursor.getInt(_cursorIndexOfUserType);
                    }
                    _item.setUserType(_tmpUserType);
                    _item.setValidCycle(cursor.getString(_cursorIndexOfValidCycle));
                    final Integer _tmpIsExistIRPhoto;
                    if (cursor.isNull(_cursorIndexOfIsExistIRPhoto)) {
                       _tmpIsExistIRPhoto = null;
                    } else {
                       _tmpIsExistIRPhoto = cursor.getInt(_cursorIndexOfIsExistIRPhoto);
                    }
                    final Boolean _tmpIsExistIRPhoto_1;
                    if (_tmpIsExistIRPhoto == null) {
                       _tmpIsExistIRPhoto_1 = null;
                    } else {
                       _tmpIsExistIRPhoto_1 = _tmpIsExistIRPhoto != 0;
                    }
                    _item.setExistIRPhoto(_tmpIsExistIRPhoto_1);
                    _item.setInfraredPhotoPath(cursor.getString(_cursorIndexOfInfraredPhotoPath));
                    final Float _tmpConfidenceLevel;
                    if (cursor.isNull(_cursorIndexOfConfidenceLevel)) {
                       _tmpConfidenceLevel = null;
                    } else {
                       _tmpConfidenceLevel = cursor.getFloat(_cursorIndexOfConfidenceLevel);
                    }
                    _item.setConfidenceLevel(_tmpConfidenceLevel);
                    final Integer _tmpIsUploadEditInfo;
                    if (cursor.isNull(_cursorIndexOfIsUploadEditInfo)) {
                       _tmpIsUploadEditInfo = null;
                    } else {
                       _tmpIsUploadEditInfo = cursor.getInt(_cursorIndexOfIsUploadEditInfo);
                    }
                    final Boolean _tmpIsUploadEditInfo_1;
                    if (_tmpIsUploadEditInfo == null) {
                       _tmpIsUploadEditInfo_1 = null;
                    } else {
                       _tmpIsUploadEditInfo_1 = _tmpIsUploadEditInfo != 0;
                    }
                    _item.setUploadEditInfo(_tmpIsUploadEditInfo_1);
                    _item.setEffectTime(cursor.getString(_cursorIndexOfEffectTime));
                    _result.add(_item);
                 }
                 return _result;
              }
            };
         }
      };
   }

   /**
    * Paged view of the whole table, ordered by user_id. When user_id holds text, the order is by
    * characters, so 'A10' comes before 'A2'.
    */
   @Override
   public DataSource.Factory<Integer, PersonnelInfo> getAll() {
      final String _sql = "SELECT * FROM personnel_info order by user_id";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
      // The statement has no arguments, so every data source created from this factory runs the
      // identical query.
      return new DataSource.Factory<Integer, PersonnelInfo>() {
         @Override
         public LimitOffsetDataSource<PersonnelInfo> create() {
            return new LimitOffsetDataSource<PersonnelInfo>(__db, _statement, false, "personnel_info") {
              @Override
              public List<PersonnelInfo> convertRows(final Cursor cursor) {
                 final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
                 final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(cursor, "user_name");
                 final int _cursorIndexOfFacePicturePath = CursorUtil.getColumnIndexOrThrow(cursor, "face_picture_path");
                 final int _cursorIndexOfIdCard = CursorUtil.getColumnIndexOrThrow(cursor, "id_card");
                 final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(cursor, "phone_number");
                 final int _cursorIndexOfCardNumber = CursorUtil.getColumnIndexOrThrow(cursor, "card_number");
                 final int _cursorIndexOfValidityPeriod = CursorUtil.getColumnIndexOrThrow(cursor, "validity_period");
                 final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(cursor, "user_type");
                 final int _cursorIndexOfValidCycle = CursorUtil.getColumnIndexOrThrow(cursor, "valid_cycle");
                 final int _cursorIndexOfIsExistIRPhoto = CursorUtil.getColumnIndexOrThrow(cursor, "is_exist_ir_photo");
                 final int _cursorIndexOfInfraredPhotoPath = CursorUtil.getColumnIndexOrThrow(cursor, "infrared_photo_path");
                 final int _cursorIndexOfConfidenceLevel = CursorUtil.getColumnIndexOrThrow(cursor, "confidence_level");
                 final int _cursorIndexOfIsUploadEditInfo = CursorUtil.getColumnIndexOrThrow(cursor, "is_upload_edit_info");
                 final int _cursorIndexOfEffectTime = CursorUtil.getColumnIndexOrThrow(cursor, "effect_time");
                 final List<PersonnelInfo> _result = new ArrayList<PersonnelInfo>(cursor.getCount());
                 while(cursor.moveToNext()) {
                    final PersonnelInfo _item;
                    _item = new PersonnelInfo();
                    _item.setUserId(cursor.getString(_cursorIndexOfUserId));
                    _item.setUserName(cursor.getString(_cursorIndexOfUserName));
                    _item.setFacePicturePath(cursor.getString(_cursorIndexOfFacePicturePath));
                    _item.setIdCard(cursor.getString(_cursorIndexOfIdCard));
                    _item.setPhoneNumber(cursor.getString(_cursorIndexOfPhoneNumber));
                    _item.setCardNumber(cursor.getString(_cursorIndexOfCardNumber));
                    _item.setValidityPeriod(cursor.getString(_cursorIndexOfValidityPeriod));
                    final Integer _tmpUserType;
                    if (cursor.isNull(_cursorIndexOfUserType)) {
                      _tmpUserType = null;
                    } else {
                      _tmpUserType = cursor.getInt(_cursorIndexOfUserType);
                    }
                    _item.setUserType(_tmpUserType);
                    _item.setValidCycle(cursor.getString(_cursorIndexOfValidCycle));
                    final Integer _tmpIsExistIRPhoto;
                    if (cursor.isNull(_cursorIndexOfIsExistIRPhoto)) {
                       _tmpIsExistIRPhoto = null;
                    } else {
                       _tmpIsExistIRPhoto = cursor.getInt(_cursorIndexOfIsExistIRPhoto);
                    }
                    final Boolean _tmpIsExistIRPhoto_1;
                    if (_tmpIsExistIRPhoto == null) {
                       _tmpIsExistIRPhoto_1 = null;
                    } else {
                       _tmpIsExistIRPhoto_1 = _tmpIsExistIRPhoto != 0;
                    }
                    _item.setExistIRPhoto(_tmpIsExistIRPhoto_1);
                    _item.setInfraredPhotoPath(cursor.getString(_cursorIndexOfInfraredPhotoPath));
                    final Float _tmpConfidenceLevel;
                    if (cursor.isNull(_cursorIndexOfConfidenceLevel)) {
                       _tmpConfidenceLevel = null;
                    } else {
                       _tmpConfidenceLevel = cursor.getFloat(_cursorIndexOfConfidenceLevel);
                    }
                    _item.setConfidenceLevel(_tmpConfidenceLevel);
                    final Integer _tmpIsUploadEditInfo;
                    if (cursor.isNull(_cursorIndexOfIsUploadEditInfo)) {
                       _tmpIsUploadEditInfo = null;
                    } else {
                       _tmpIsUploadEditInfo = cursor.getInt(_cursorIndexOfIsUploadEditInfo);
                    }
                    final Boolean _tmpIsUploadEditInfo_1;
                    if (_tmpIsUploadEditInfo == null) {
                       _tmpIsUploadEditInfo_1 = null;
                    } else {
                       _tmpIsUploadEditInfo_1 = _tmpIsUploadEditInfo != 0;
                    }
                    _item.setUploadEditInfo(_tmpIsUploadEditInfo_1);
                    _item.setEffectTime(cursor.getString(_cursorIndexOfEffectTime));
                    _result.add(_item);
                 }
                 return _result;
              }
            };
         }
      };
   }

   /**
    * Paged view of rows whose validity_period lies between minTime and maxTime, both ends
    * included. If minTime sorts after maxTime the range is empty, and a null bound also matches
    * nothing. No ORDER BY is given, so page order follows SQLite's scan order.
    */
   @Override
   public DataSource.Factory<Integer, PersonnelInfo> getAll(final String minTime,
       final String maxTime) {
      final String _sql = "SELECT * FROM personnel_info WHERE validity_period BETWEEN ? AND ?";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
      int _argIndex = 1;
      if (minTime == null) {
         _statement.bindNull(_argIndex);
      } else {
         _statement.bindString(_argIndex, minTime);
      }
      _argIndex = 2;
      if (maxTime == null) {
         _statement.bindNull(_argIndex);
      } else {
         _statement.bindString(_argIndex, maxTime);
      }
      // Both bounds are bound once in this method and shared by every data source this factory
      // creates. Changing the range needs a new factory from a new call.
      return new DataSource.Factory<Integer, PersonnelInfo>() {
         @Override
         public LimitOffsetDataSource<PersonnelInfo> create() {
            return new LimitOffsetDataSource<PersonnelInfo>(__db, _statement, false, "personnel_info") {
              @Override
              public List<PersonnelInfo> convertRows(final Cursor cursor) {
                 final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
                 final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(cursor, "user_name");
                 final int _cursorIndexOfFacePicturePath = CursorUtil.getColumnIndexOrThrow(cursor, "face_picture_path");
                 final int _cursorIndexOfIdCard = CursorUtil.getColumnIndexOrThrow(cursor, "id_card");
                 final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(cursor, "phone_number");
                 final int _cursorIndexOfCardNumber = CursorUtil.getColumnIndexOrThrow(cursor, "card_number");
                 final int _cursorIndexOfValidityPeriod = CursorUtil.getColumnIndexOrThrow(cursor, "validity_period");
                 final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(cursor, "user_type");
                 final int _cursorIndexOfValidCycle = CursorUtil.getColumnIndexOrThrow(cursor, "valid_cycle");
                 final int _cursorIndexOfIsExistIRPhoto = CursorUtil.getColumnIndexOrThrow(cursor, "is_exist_ir_photo");
                 final int _cursorIndexOfInfraredPhotoPath = CursorUtil.getColumnIndexOrThrow(cursor, "infrared_photo_path");
                 final int _cursorIndexOfConfidenceLevel = CursorUtil.getColumnIndexOrThrow(cursor, "confidence_level");
                 final int _cursorIndexOfIsUploadEditInfo = CursorUtil.getColumnIndexOrThrow(cursor, "is_upload_edit_info");
                 final int _cursorIndexOfEffectTime = CursorUtil.getColumnIndexOrThrow(cursor, "effect_time");
                 final List<PersonnelInfo> _result = new ArrayList<PersonnelInfo>(cursor.getCount());
                 while(cursor.moveToNext()) {
                    final PersonnelInfo _item;
                    _item = new PersonnelInfo();
                    _item.setUserId(cursor.getString(_cursorIndexOfUserId));
                    _item.setUserName(cursor.getString(_cursorIndexOfUserName));
                    _item.setFacePicturePath(cursor.getString(_cursorIndexOfFacePicturePath));
                    _item.setIdCard(cursor.getString(_cursorIndexOfIdCard));
                    _item.setPhoneNumber(cursor.getString(_cursorIndexOfPhoneNumber));
                    _item.setCardNumber(cursor.getString(_cursorIndexOfCardNumber));
                    _item.setValidityPeriod(cursor.getString(_cursorIndexOfValidityPeriod));
                    final Integer _tmpUserType;
                    if (cursor.isNull(_cursorIndexOfUserType)) {
                      _tmpUserType = null;
                    } else {
                      _tmpUserType = cursor.getInt(_cursorIndexOfUserType);
                    }
                    _item.setUserType(_tmpUserType);
                    _item.setValidCycle(cursor.getString(_cursorIndexOfValidCycle));
                    final Integer _tmpIsExistIRPhoto;
                    if (cursor.isNull(_cursorIndexOfIsExistIRPhoto)) {
                       _tmpIsExistIRPhoto = null;
                    } else {
                       _tmpIsExistIRPhoto = cursor.getInt(_cursorIndexOfIsExistIRPhoto);
                    }
                    final Boolean _tmpIsExistIRPhoto_1;
                    if (_tmpIsExistIRPhoto == null) {
                       _tmpIsExistIRPhoto_1 = null;
                    } else {
                       _tmpIsExistIRPhoto_1 = _tmpIsExistIRPhoto != 0;
                    }
                    _item.setExistIRPhoto(_tmpIsExistIRPhoto_1);
                    _item.setInfraredPhotoPath(cursor.getString(_cursorIndexOfInfraredPhotoPath));
                    final Float _tmpConfidenceLevel;
                    if (cursor.isNull(_cursorIndexOfConfidenceLevel)) {
                       _tmpConfidenceLevel = null;
                    } else {
                       _tmpConfidenceLevel = cursor.getFloat(_cursorIndexOfConfidenceLevel);
                    }
                    _item.setConfidenceLevel(_tmpConfidenceLevel);
                    final Integer _tmpIsUploadEditInfo;
                    if (cursor.isNull(_cursorIndexOfIsUploadEditInfo)) {
                       _tmpIsUploadEditInfo = null;
                    } else {
                       _tmpIsUploadEditInfo = cursor.getInt(_cursorIndexOfIsUploadEditInfo);
                    }
                    final Boolean _tmpIsUploadEditInfo_1;
                    if (_tmpIsUploadEditInfo == null) {
                       _tmpIsUploadEditInfo_1 = null;
                    } else {
                       _tmpIsUploadEditInfo_1 = _tmpIsUploadEditInfo != 0;
                    }
                    _item.setUploadEditInfo(_tmpIsUploadEditInfo_1);
                    _item.setEffectTime(cursor.getString(_cursorIndexOfEffectTime));
                    _result.add(_item);
                 }
                 return _result;
              }
            };
         }
      };
   }

   /**
    * Paged rows whose validity_period is strictly below maxTime. A row equal to the bound is
    * excluded, the opposite of getAllByMinTime.
    */
   @Override
   public DataSource.Factory<Integer, PersonnelInfo> getAllByMaxTime(final String maxTime) {
      final String _sql = "SELECT * FROM personnel_info WHERE validity_period < ?";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      if (maxTime == null) {
         _statement.bindNull(_argIndex);
      } else {
         _statement.bindString(_argIndex, maxTime);
      }
      // The single bound is fixed for the factory's life, as in the other paged queries.
      return new DataSource.Factory<Integer, PersonnelInfo>() {
         @Override
         public LimitOffsetDataSource<PersonnelInfo> create() {
            return new LimitOffsetDataSource<PersonnelInfo>(__db, _statement, false, "personnel_info") {
              @Override
              public List<PersonnelInfo> convertRows(final Cursor cursor) {
                 final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
                 final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(cursor, "user_name");
                 final int _cursorIndexOfFacePicturePath = CursorUtil.getColumnIndexOrThrow(cursor, "face_picture_path");
                 final int _cursorIndexOfIdCard = CursorUtil.getColumnIndexOrThrow(cursor, "id_card");
                 final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(cursor, "phone_number");
                 final int _cursorIndexOfCardNumber = CursorUtil.getColumnIndexOrThrow(cursor, "card_number");
                 final int _cursorIndexOfValidityPeriod = CursorUtil.getColumnIndexOrThrow(cursor, "validity_period");
                 final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(cursor, "user_type");
                 final int _cursorIndexOfValidCycle = CursorUtil.getColumnIndexOrThrow(cursor, "valid_cycle");
                 final int _cursorIndexOfIsExistIRPhoto = CursorUtil.getColumnIndexOrThrow(cursor, "is_exist_ir_photo");
                 final int _cursorIndexOfInfraredPhotoPath = CursorUtil.getColumnIndexOrThrow(cursor, "infrared_photo_path");
                 final int _cursorIndexOfConfidenceLevel = CursorUtil.getColumnIndexOrThrow(cursor, "confidence_level");
                 final int _cursorIndexOfIsUploadEditInfo = CursorUtil.getColumnIndexOrThrow(cursor, "is_upload_edit_info");
                 final int _cursorIndexOfEffectTime = CursorUtil.getColumnIndexOrThrow(cursor, "effect_time");
                 final List<PersonnelInfo> _result = new ArrayList<PersonnelInfo>(cursor.getCount());
                 while(cursor.moveToNext()) {
                    final PersonnelInfo _item;
                    _item = new PersonnelInfo();
                    _item.setUserId(cursor.getString(_cursorIndexOfUserId));
                    _item.setUserName(cursor.getString(_cursorIndexOfUserName));
                    _item.setFacePicturePath(cursor.getString(_cursorIndexOfFacePicturePath));
                    _item.setIdCard(cursor.getString(_cursorIndexOfIdCard));
                    _item.setPhoneNumber(cursor.getString(_cursorIndexOfPhoneNumber));
                    _item.setCardNumber(cursor.getString(_cursorIndexOfCardNumber));
                    _item.setValidityPeriod(cursor.getString(_cursorIndexOfValidityPeriod));
                    final Integer _tmpUserType;
                    if (cursor.isNull(_cursorIndexOfUserType)) {
                      _tmpUserType = null;
                    } else {
                      _tmpUserType = cursor.getInt(_cursorIndexOfUserType);
                    }
                    _item.setUserType(_tmpUserType);
                    _item.setValidCycle(cursor.getString(_cursorIndexOfValidCycle));
                    final Integer _tmpIsExistIRPhoto;
                    if (cursor.isNull(_cursorIndexOfIsExistIRPhoto)) {
                       _tmpIsExistIRPhoto = null;
                    } else {
                       _tmpIsExistIRPhoto = cursor.getInt(_cursorIndexOfIsExistIRPhoto);
                    }
                    final Boolean _tmpIsExistIRPhoto_1;
                    if (_tmpIsExistIRPhoto == null) {
                       _tmpIsExistIRPhoto_1 = null;
                    } else {
                       _tmpIsExistIRPhoto_1 = _tmpIsExistIRPhoto != 0;
                    }
                    _item.setExistIRPhoto(_tmpIsExistIRPhoto_1);
                    _item.setInfraredPhotoPath(cursor.getString(_cursorIndexOfInfraredPhotoPath));
                    final Float _tmpConfidenceLevel;
                    if (cursor.isNull(_cursorIndexOfConfidenceLevel)) {
                       _tmpConfidenceLevel = null;
                    } else {
                       _tmpConfidenceLevel = cursor.getFloat(_cursorIndexOfConfidenceLevel);
                    }
                    _item.setConfidenceLevel(_tmpConfidenceLevel);
                    final Integer _tmpIsUploadEditInfo;
                    if (cursor.isNull(_cursorIndexOfIsUploadEditInfo)) {
                       _tmpIsUploadEditInfo = null;
                    } else {
                       _tmpIsUploadEditInfo = cursor.getInt(_cursorIndexOfIsUploadEditInfo);
                    }
                    final Boolean _tmpIsUploadEditInfo_1;
                    if (_tmpIsUploadEditInfo == null) {
                       _tmpIsUploadEditInfo_1 = null;
                    } else {
                       _tmpIsUploadEditInfo_1 = _tmpIsUploadEditInfo != 0;
                    }
                    _item.setUploadEditInfo(_tmpIsUploadEditInfo_1);
                    _item.setEffectTime(cursor.getString(_cursorIndexOfEffectTime));
                    _result.add(_item);
                 }
                 return _result;
              }
            };
         }
      };
   }

   /**
    * Paged rows whose validity_period is at or above minTime. With the same bound, this method and
    * getAllByMaxTime split the non-NULL rows with no overlap: bound 'm' sends 'a' to
    * getAllByMaxTime and both 'm' and 'z' here. A NULL validity_period appears in neither.
    */
   @Override
   public DataSource.Factory<Integer, PersonnelInfo> getAllByMinTime(final String minTime) {
      final String _sql = "SELECT * FROM personnel_info WHERE validity_period >= ?";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      if (minTime == null) {
         _statement.bindNull(_argIndex);
      } else {
         _statement.bindString(_argIndex, minTime);
      }
      // As with the other paged factories, minTime is bound once, and every data source created
      // from this factory runs with that same bound.
      return new DataSource.Factory<Integer, PersonnelInfo>() {
         @Override
         public LimitOffsetDataSource<PersonnelInfo> create() {
            return new LimitOffsetDataSource<PersonnelInfo>(__db, _statement, false, "personnel_info") {
              @Override
              public List<PersonnelInfo> convertRows(final Cursor cursor) {
                 final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
                 final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(cursor, "user_name");
                 final int _cursorIndexOfFacePicturePath = CursorUtil.getColumnIndexOrThrow(cursor, "face_picture_path");
                 final int _cursorIndexOfIdCard = CursorUtil.getColumnIndexOrThrow(cursor, "id_card");
                 final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(cursor, "phone_number");
                 final int _cursorIndexOfCardNumber = CursorUtil.getColumnIndexOrThrow(cursor, "card_number");
                 final int _cursorIndexOfValidityPeriod = CursorUtil.getColumnIndexOrThrow(cursor, "validity_period");
                 final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(cursor, "user_type");
                 final int _cursorIndexOfValidCycle = CursorUtil.getColumnIndexOrThrow(cursor, "valid_cycle");
                 final int _cursorIndexOfIsExistIRPhoto = CursorUtil.getColumnIndexOrThrow(cursor, "is_exist_ir_photo");
                 final int _cursorIndexOfInfraredPhotoPath = CursorUtil.getColumnIndexOrThrow(cursor, "infrared_photo_path");
                 final int _cursorIndexOfConfidenceLevel = CursorUtil.getColumnIndexOrThrow(cursor, "confidence_level");
                 final int _cursorIndexOfIsUploadEditInfo = CursorUtil.getColumnIndexOrThrow(cursor, "is_upload_edit_info");
                 final int _cursorIndexOfEffectTime = CursorUtil.getColumnIndexOrThrow(cursor, "effect_time");
                 final List<PersonnelInfo> _result = new ArrayList<PersonnelInfo>(cursor.getCount());
                 while(cursor.moveToNext()) {
                    final PersonnelInfo _item;
                    _item = new PersonnelInfo();
                    _item.setUserId(cursor.getString(_cursorIndexOfUserId));
                    _item.setUserName(cursor.getString(_cursorIndexOfUserName));
                    _item.setFacePicturePath(cursor.getString(_cursorIndexOfFacePicturePath));
                    _item.setIdCard(cursor.getString(_cursorIndexOfIdCard));
                    _item.setPhoneNumber(cursor.getString(_cursorIndexOfPhoneNumber));
                    _item.setCardNumber(cursor.getString(_cursorIndexOfCardNumber));
                    _item.setValidityPeriod(cursor.getString(_cursorIndexOfValidityPeriod));
                    final Integer _tmpUserType;
                    if (cursor.isNull(_cursorIndexOfUserType)) {
                      _tmpUserType = null;
                    } else {
                      _tmpUserType = cursor.getInt(_cursorIndexOfUserType);
                    }
                    _item.setUserType(_tmpUserType);
                    _item.setValidCycle(cursor.getString(_cursorIndexOfValidCycle));
                    final Integer _tmpIsExistIRPhoto;
                    if (cursor.isNull(_cursorIndexOfIsExistIRPhoto)) {
                       _tmpIsExistIRPhoto = null;
                    } else {
                       _tmpIsExistIRPhoto = cursor.getInt(_cursorIndexOfIsExistIRPhoto);
                    }
                    final Boolean _tmpIsExistIRPhoto_1;
                    if (_tmpIsExistIRPhoto == null) {
                       _tmpIsExistIRPhoto_1 = null;
                    } else {
                       _tmpIsExistIRPhoto_1 = _tmpIsExistIRPhoto != 0;
                    }
                    _item.setExistIRPhoto(_tmpIsExistIRPhoto_1);
                    _item.setInfraredPhotoPath(cursor.getString(_cursorIndexOfInfraredPhotoPath));
                    final Float _tmpConfidenceLevel;
                    if (cursor.isNull(_cursorIndexOfConfidenceLevel)) {
                       _tmpConfidenceLevel = null;
                    } else {
                       _tmpConfidenceLevel = cursor.getFloat(_cursorIndexOfConfidenceLevel);
                    }
                    _item.setConfidenceLevel(_tmpConfidenceLevel);
                    final Integer _tmpIsUploadEditInfo;
                    if (cursor.isNull(_cursorIndexOfIsUploadEditInfo)) {
                       _tmpIsUploadEditInfo = null;
                    } else {
                       _tmpIsUploadEditInfo = cursor.getInt(_cursorIndexOfIsUploadEditInfo);
                    }
                    final Boolean _tmpIsUploadEditInfo_1;
                    if (_tmpIsUploadEditInfo == null) {
                       _tmpIsUploadEditInfo_1 = null;
                    } else {
                       _tmpIsUploadEditInfo_1 = _tmpIsUploadEditInfo != 0;
                    }
                    _item.setUploadEditInfo(_tmpIsUploadEditInfo_1);
                    _item.setEffectTime(cursor.getString(_cursorIndexOfEffectTime));
                    _result.add(_item);
                 }
                 return _result;
              }
            };
         }
      };
   }

   /**
    * Blocking count of rows whose user_type equals 2. Rows with a NULL user_type are not counted.
    * The literal is written into the SQL, so no arguments are bound.
    */
   @Override
   public long getVisitorCount() {
      final String _sql = "SELECT COUNT(*) FROM personnel_info WHERE user_type == 2";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
      __db.assertNotSuspendingTransaction();
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
         final long _result;
         if (_cursor.moveToFirst()) {
            _result = _cursor.getLong(0);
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
    * Loads the whole table at once into one list, ordered by user_id. The paged getAll avoids
    * holding every row in memory when the table is large.
    */
   @Override
   public List<PersonnelInfo> getAllData() {
      final String _sql = "SELECT * FROM personnel_info order by user_id";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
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
         final int _cursorIndexOfIsExistIRPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "is_exist_ir_photo");
         final int _cursorIndexOfInfraredPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "infrared_photo_path");
         final int _cursorIndexOfConfidenceLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence_level");
         final int _cursorIndexOfIsUploadEditInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_upload_edit_info");
         final int _cursorIndexOfEffectTime = CursorUtil.getColumnIndexOrThrow(_cursor, "effect_time");
         final List<PersonnelInfo> _result = new ArrayList<PersonnelInfo>(_cursor.getCount());
         while(_cursor.moveToNext()) {
            final PersonnelInfo _item;
            _item = new PersonnelInfo();
            _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
            _item.setUserName(_cursor.getString(_cursorIndexOfUserName));
            _item.setFacePicturePath(_cursor.getString(_cursorIndexOfFacePicturePath));
            _item.setIdCard(_cursor.getString(_cursorIndexOfIdCard));
            _item.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
            _item.setCardNumber(_cursor.getString(_cursorIndexOfCardNumber));
            _item.setValidityPeriod(_cursor.getString(_cursorIndexOfValidityPeriod));
            final Integer _tmpUserType;
            if (_cursor.isNull(_cursorIndexOfUserType)) {
              _tmpUserType = null;
            } else {
              _tmpUserType = _cursor.getInt(_cursorIndexOfUserType);
            }
            _item.setUserType(_tmpUserType);
            _item.setValidCycle(_cursor.getString(_cursorIndexOfValidCycle));
            final Integer _tmpIsExistIRPhoto;
            if (_cursor.isNull(_cursorIndexOfIsExistIRPhoto)) {
              _tmpIsExistIRPhoto = null;
            } else {
              _tmpIsExistIRPhoto = _cursor.getInt(_cursorIndexOfIsExistIRPhoto);
            }
            final Boolean _tmpIsExistIRPhoto_1;
            if(_tmpIsExistIRPhoto == null) {
              _tmpIsExistIRPhoto_1 = null;
            } else {
              _tmpIsExistIRPhoto_1 = _tmpIsExistIRPhoto != 0;
            }
            _item.setExistIRPhoto(_tmpIsExistIRPhoto_1);
            _item.setInfraredPhotoPath(_cursor.getString(_cursorIndexOfInfraredPhotoPath));
            final Float _tmpConfidenceLevel;
            if (_cursor.isNull(_cursorIndexOfConfidenceLevel)) {
              _tmpConfidenceLevel = null;
            } else {
              _tmpConfidenceLevel = _cursor.getFloat(_cursorIndexOfConfidenceLevel);
            }
            _item.setConfidenceLevel(_tmpConfidenceLevel);
            final Integer _tmpIsUploadEditInfo;
            if (_cursor.isNull(_cursorIndexOfIsUploadEditInfo)) {
              _tmpIsUploadEditInfo = null;
            } else {
              _tmpIsUploadEditInfo = _cursor.getInt(_cursorIndexOfIsUploadEditInfo);
            }
            final Boolean _tmpIsUploadEditInfo_1;
            if(_tmpIsUploadEditInfo == null) {
              _tmpIsUploadEditInfo_1 = null;
            } else {
              _tmpIsUploadEditInfo_1 = _tmpIsUploadEditInfo != 0;
            }
            _item.setUploadEditInfo(_tmpIsUploadEditInfo_1);
            _item.setEffectTime(_cursor.getString(_cursorIndexOfEffectTime));
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
        _statement.release();
      }
   }

   /**
    * Light projection for rows with validity_period in [minTime, maxTime]: only user_id, user_name
    * and face_picture_path are read. Every other field of each PersonnelInfo keeps whatever its
    * no-argument constructor sets, so callers should not rely on those fields here.
    */
   @Override
   public List<PersonnelInfo> getIdWithPhoto(final String minTime, final String maxTime) {
      final String _sql = "SELECT user_id,user_name,face_picture_path FROM personnel_info WHERE validity_period BETWEEN ? AND ?";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
      int _argIndex = 1;
      if (minTime == null) {
         _statement.bindNull(_argIndex);
      } else {
         _statement.bindString(_argIndex, minTime);
      }
      _argIndex = 2;
      if (maxTime == null) {
         _statement.bindNull(_argIndex);
      } else {
         _statement.bindString(_argIndex, maxTime);
      }
      __db.assertNotSuspendingTransaction();
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
         // Only the three selected columns are looked up. Asking for any other name would throw,
         // because that column is absent from the cursor.
         final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
         final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
         final int _cursorIndexOfFacePicturePath = CursorUtil.getColumnIndexOrThrow(_cursor, "face_picture_path");
         // Sized from the cursor count; rows are appended in the order SQLite yields them.
         final List<PersonnelInfo> _result = new ArrayList<PersonnelInfo>(_cursor.getCount());
         while(_cursor.moveToNext()) {
            final PersonnelInfo _item;
            _item = new PersonnelInfo();
            _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
            _item.setUserName(_cursor.getString(_cursorIndexOfUserName));
            _item.setFacePicturePath(_cursor.getString(_cursorIndexOfFacePicturePath));
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
        _statement.release();
      }
   }

   /**
    * Same three-column projection as getIdWithPhoto, for rows whose validity_period is strictly
    * below maxTime.
    */
   @Override
   public List<PersonnelInfo> getIdWithPhotoByMaxTime(final String maxTime) {
      final String _sql = "SELECT user_id,user_name,face_picture_path FROM personnel_info WHERE validity_period < ?";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      if (maxTime == null) {
         _statement.bindNull(_argIndex);
      } else {
         _statement.bindString(_argIndex, maxTime);
      }
      __db.assertNotSuspendingTransaction();
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
         final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
         final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
         final int _cursorIndexOfFacePicturePath = CursorUtil.getColumnIndexOrThrow(_cursor, "face_picture_path");
         final List<PersonnelInfo> _result = new ArrayList<PersonnelInfo>(_cursor.getCount());
         while(_cursor.moveToNext()) {
            final PersonnelInfo _item;
            _item = new PersonnelInfo();
            _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
            _item.setUserName(_cursor.getString(_cursorIndexOfUserName));
            _item.setFacePicturePath(_cursor.getString(_cursorIndexOfFacePicturePath));
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
        _statement.release();
      }
   }

   /**
    * Same projection for rows at or above minTime. For a given bound, this method and
    * getIdWithPhotoByMaxTime together cover every non-NULL validity_period exactly once.
    */
   @Override
   public List<PersonnelInfo> getIdWithPhotoByMinTime(final String minTime) {
      final String _sql = "SELECT user_id,user_name,face_picture_path FROM personnel_info WHERE validity_period >= ?";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      if (minTime == null) {
         _statement.bindNull(_argIndex);
      } else {
         _statement.bindString(_argIndex, minTime);
      }
      __db.assertNotSuspendingTransaction();
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
         final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
         final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
         final int _cursorIndexOfFacePicturePath = CursorUtil.getColumnIndexOrThrow(_cursor, "face_picture_path");
         final List<PersonnelInfo> _result = new ArrayList<PersonnelInfo>(_cursor.getCount());
         while(_cursor.moveToNext()) {
            final PersonnelInfo _item;
            _item = new PersonnelInfo();
            _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
            _item.setUserName(_cursor.getString(_cursorIndexOfUserName));
            _item.setFacePicturePath(_cursor.getString(_cursorIndexOfFacePicturePath));
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
        _statement.release();
      }
   }

   /**
    * Blocking page over every row: offset currentIndex, at most pageSize rows. Example:
    * currentIndex 0 and pageSize 50 return the first 50 rows, or fewer if the table holds fewer;
    * an offset past the end returns an empty list.
    */
   @Override
   public List<PersonnelInfo> getPersonnelInfos(final int currentIndex, final int pageSize) {
      // There is no ORDER BY, so consecutive pages rely on SQLite returning rows in the same order
      // each time. A write between calls can shift rows across page boundaries.
      final String _sql = "SELECT * FROM personnel_info LIMIT ?,?";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
      int _argIndex = 1;
      // SQLite treats a negative offset as zero, so a negative currentIndex starts from the first
      // row.
      _statement.bindLong(_argIndex, currentIndex);
      _argIndex = 2;
      _statement.bindLong(_argIndex, pageSize);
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
         final int _cursorIndexOfIsExistIRPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "is_exist_ir_photo");
         final int _cursorIndexOfInfraredPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "infrared_photo_path");
         final int _cursorIndexOfConfidenceLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence_level");
         final int _cursorIndexOfIsUploadEditInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_upload_edit_info");
         final int _cursorIndexOfEffectTime = CursorUtil.getColumnIndexOrThrow(_cursor, "effect_time");
         final List<PersonnelInfo> _result = new ArrayList<PersonnelInfo>(_cursor.getCount());
         while(_cursor.moveToNext()) {
            final PersonnelInfo _item;
            _item = new PersonnelInfo();
            _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
            _item.setUserName(_cursor.getString(_cursorIndexOfUserName));
            _item.setFacePicturePath(_cursor.getString(_cursorIndexOfFacePicturePath));
            _item.setIdCard(_cursor.getString(_cursorIndexOfIdCard));
            _item.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
            _item.setCardNumber(_cursor.getString(_cursorIndexOfCardNumber));
            _item.setValidityPeriod(_cursor.getString(_cursorIndexOfValidityPeriod));
            final Integer _tmpUserType;
            if (_cursor.isNull(_cursorIndexOfUserType)) {
              _tmpUserType = null;
            } else {
              _tmpUserType = _cursor.getInt(_cursorIndexOfUserType);
            }
            _item.setUserType(_tmpUserType);
            _item.setValidCycle(_cursor.getString(_cursorIndexOfValidCycle));
            final Integer _tmpIsExistIRPhoto;
            if (_cursor.isNull(_cursorIndexOfIsExistIRPhoto)) {
              _tmpIsExistIRPhoto = null;
            } else {
              _tmpIsExistIRPhoto = _cursor.getInt(_cursorIndexOfIsExistIRPhoto);
            }
            final Boolean _tmpIsExistIRPhoto_1;
            if(_tmpIsExistIRPhoto == null) {
              _tmpIsExistIRPhoto_1 = null;
            } else {
              _tmpIsExistIRPhoto_1 = _tmpIsExistIRPhoto != 0;
            }
            _item.setExistIRPhoto(_tmpIsExistIRPhoto_1);
            _item.setInfraredPhotoPath(_cursor.getString(_cursorIndexOfInfraredPhotoPath));
            final Float _tmpConfidenceLevel;
            if (_cursor.isNull(_cursorIndexOfConfidenceLevel)) {
              _tmpConfidenceLevel = null;
            } else {
              _tmpConfidenceLevel = _cursor.getFloat(_cursorIndexOfConfidenceLevel);
            }
            _item.setConfidenceLevel(_tmpConfidenceLevel);
            final Integer _tmpIsUploadEditInfo;
            if (_cursor.isNull(_cursorIndexOfIsUploadEditInfo)) {
              _tmpIsUploadEditInfo = null;
            } else {
              _tmpIsUploadEditInfo = _cursor.getInt(_cursorIndexOfIsUploadEditInfo);
            }
            final Boolean _tmpIsUploadEditInfo_1;
            if(_tmpIsUploadEditInfo == null) {
              _tmpIsUploadEditInfo_1 = null;
            } else {
              _tmpIsUploadEditInfo_1 = _tmpIsUploadEditInfo != 0;
            }
            _item.setUploadEditInfo(_tmpIsUploadEditInfo_1);
            _item.setEffectTime(_cursor.getString(_cursorIndexOfEffectTime));
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
        _statement.release();
      }
   }

   /**
    * Among rows whose user_id contains the argument, returns the one whose user_id comes last in
    * text order. Example: ids 'A10', 'A2' and 'B1' with argument 'A' match 'A10' and 'A2';
    * descending text order puts 'A2' first, so 'A2' is returned. No match, or a null argument,
    * gives null.
    */
   @Override
   public PersonnelInfo getLastPersonnelInfo(final String userId) {
      // LIMIT 0,1 means offset 0 and one row, so only the top row after sorting is read. SQLite's
      // LIKE ignores ASCII case by default, so 'a' also matches 'A10'.
      final String _sql = "SELECT * FROM personnel_info WHERE user_id LIKE '%' || ? || '%' order by user_id desc LIMIT 0,1";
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
         final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
         final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
         final int _cursorIndexOfFacePicturePath = CursorUtil.getColumnIndexOrThrow(_cursor, "face_picture_path");
         final int _cursorIndexOfIdCard = CursorUtil.getColumnIndexOrThrow(_cursor, "id_card");
         final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_number");
         final int _cursorIndexOfCardNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "card_number");
         final int _cursorIndexOfValidityPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_period");
         final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "user_type");
         final int _cursorIndexOfValidCycle = CursorUtil.getColumnIndexOrThrow(_cursor, "valid_cycle");
         final int _cursorIndexOfIsExistIRPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "is_exist_ir_photo");
         final int _cursorIndexOfInfraredPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "infrared_photo_path");
         final int _cursorIndexOfConfidenceLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence_level");
         final int _cursorIndexOfIsUploadEditInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_upload_edit_info");
         final int _cursorIndexOfEffectTime = CursorUtil.getColumnIndexOrThrow(_cursor, "effect_time");
         final PersonnelInfo _result;
         // The descending order plus LIMIT leaves at most one row, so moveToFirst either lands on
         // it or reports an empty result.
         if (_cursor.moveToFirst()) {
            _result = new PersonnelInfo();
            _result.setUserId(_cursor.getString(_cursorIndexOfUserId));
            _result.setUserName(_cursor.getString(_cursorIndexOfUserName));
            _result.setFacePicturePath(_cursor.getString(_cursorIndexOfFacePicturePath));
            _result.setIdCard(_cursor.getString(_cursorIndexOfIdCard));
            _result.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
            _result.setCardNumber(_cursor.getString(_cursorIndexOfCardNumber));
            _result.setValidityPeriod(_cursor.getString(_cursorIndexOfValidityPeriod));
            final Integer _tmpUserType;
            if (_cursor.isNull(_cursorIndexOfUserType)) {
              _tmpUserType = null;
            } else {
              _tmpUserType = _cursor.getInt(_cursorIndexOfUserType);
            }
            _result.setUserType(_tmpUserType);
            _result.setValidCycle(_cursor.getString(_cursorIndexOfValidCycle));
            final Integer _tmpIsExistIRPhoto;
            if (_cursor.isNull(_cursorIndexOfIsExistIRPhoto)) {
              _tmpIsExistIRPhoto = null;
            } else {
              _tmpIsExistIRPhoto = _cursor.getInt(_cursorIndexOfIsExistIRPhoto);
            }
            final Boolean _tmpIsExistIRPhoto_1;
            if(_tmpIsExistIRPhoto == null) {
              _tmpIsExistIRPhoto_1 = null;
            } else {
              _tmpIsExistIRPhoto_1 = _tmpIsExistIRPhoto != 0;
            }
            _result.setExistIRPhoto(_tmpIsExistIRPhoto_1);
            _result.setInfraredPhotoPath(_cursor.getString(_cursorIndexOfInfraredPhotoPath));
            final Float _tmpConfidenceLevel;
            if (_cursor.isNull(_cursorIndexOfConfidenceLevel)) {
              _tmpConfidenceLevel = null;
            } else {
              _tmpConfidenceLevel = _cursor.getFloat(_cursorIndexOfConfidenceLevel);
            }
            _result.setConfidenceLevel(_tmpConfidenceLevel);
            final Integer _tmpIsUploadEditInfo;
            if (_cursor.isNull(_cursorIndexOfIsUploadEditInfo)) {
              _tmpIsUploadEditInfo = null;
            } else {
              _tmpIsUploadEditInfo = _cursor.getInt(_cursorIndexOfIsUploadEditInfo);
            }
            final Boolean _tmpIsUploadEditInfo_1;
            if(_tmpIsUploadEditInfo == null) {
              _tmpIsUploadEditInfo_1 = null;
            } else {
              _tmpIsUploadEditInfo_1 = _tmpIsUploadEditInfo != 0;
            }
            _result.setUploadEditInfo(_tmpIsUploadEditInfo_1);
            _result.setEffectTime(_cursor.getString(_cursorIndexOfEffectTime));
         } else {
            _result = null;
         }
         return _result;
      } finally {
         _cursor.close();
        _statement.release();
      }
   }

   /**
    * Blocking lookup of one row by user_id, returning null when no row matches. It maps rows the
    * same way as getPersonnelInfo but runs on the caller's thread.
    */
   @Override
   public PersonnelInfo getPersonnelInfoById(final String userId) {
      final String _sql = "SELECT * FROM personnel_info WHERE user_id = ?";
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
         final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
         final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
         final int _cursorIndexOfFacePicturePath = CursorUtil.getColumnIndexOrThrow(_cursor, "face_picture_path");
         final int _cursorIndexOfIdCard = CursorUtil.getColumnIndexOrThrow(_cursor, "id_card");
         final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_number");
         final int _cursorIndexOfCardNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "card_number");
         final int _cursorIndexOfValidityPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_period");
         final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "user_type");
         final int _cursorIndexOfValidCycle = CursorUtil.getColumnIndexOrThrow(_cursor, "valid_cycle");
         final int _cursorIndexOfIsExistIRPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "is_exist_ir_photo");
         final int _cursorIndexOfInfraredPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "infrared_photo_path");
         final int _cursorIndexOfConfidenceLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence_level");
         final int _cursorIndexOfIsUploadEditInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_upload_edit_info");
         final int _cursorIndexOfEffectTime = CursorUtil.getColumnIndexOrThrow(_cursor, "effect_time");
         final PersonnelInfo _result;
         if (_cursor.moveToFirst()) {
            _result = new PersonnelInfo();
            _result.setUserId(_cursor.getString(_cursorIndexOfUserId));
            _result.setUserName(_cursor.getString(_cursorIndexOfUserName));
            _result.setFacePicturePath(_cursor.getString(_cursorIndexOfFacePicturePath));
            _result.setIdCard(_cursor.getString(_cursorIndexOfIdCard));
            _result.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
            _result.setCardNumber(_cursor.getString(_cursorIndexOfCardNumber));
            _result.setValidityPeriod(_cursor.getString(_cursorIndexOfValidityPeriod));
            final Integer _tmpUserType;
            if (_cursor.isNull(_cursorIndexOfUserType)) {
              _tmpUserType = null;
            } else {
              _tmpUserType = _cursor.getInt(_cursorIndexOfUserType);
            }
            _result.setUserType(_tmpUserType);
            _result.setValidCycle(_cursor.getString(_cursorIndexOfValidCycle));
            final Integer _tmpIsExistIRPhoto;
            if (_cursor.isNull(_cursorIndexOfIsExistIRPhoto)) {
              _tmpIsExistIRPhoto = null;
            } else {
              _tmpIsExistIRPhoto = _cursor.getInt(_cursorIndexOfIsExistIRPhoto);
            }
            final Boolean _tmpIsExistIRPhoto_1;
            if(_tmpIsExistIRPhoto == null) {
              _tmpIsExistIRPhoto_1 = null;
            } else {
              _tmpIsExistIRPhoto_1 = _tmpIsExistIRPhoto != 0;
            }
            _result.setExistIRPhoto(_tmpIsExistIRPhoto_1);
            _result.setInfraredPhotoPath(_cursor.getString(_cursorIndexOfInfraredPhotoPath));
            final Float _tmpConfidenceLevel;
            if (_cursor.isNull(_cursorIndexOfConfidenceLevel)) {
              _tmpConfidenceLevel = null;
            } else {
              _tmpConfidenceLevel = _cursor.getFloat(_cursorIndexOfConfidenceLevel);
            }
            _result.setConfidenceLevel(_tmpConfidenceLevel);
            final Integer _tmpIsUploadEditInfo;
            if (_cursor.isNull(_cursorIndexOfIsUploadEditInfo)) {
              _tmpIsUploadEditInfo = null;
            } else {
              _tmpIsUploadEditInfo = _cursor.getInt(_cursorIndexOfIsUploadEditInfo);
            }
            final Boolean _tmpIsUploadEditInfo_1;
            if(_tmpIsUploadEditInfo == null) {
              _tmpIsUploadEditInfo_1 = null;
            } else {
              _tmpIsUploadEditInfo_1 = _tmpIsUploadEditInfo != 0;
            }
            _result.setUploadEditInfo(_tmpIsUploadEditInfo_1);
            _result.setEffectTime(_cursor.getString(_cursorIndexOfEffectTime));
         } else {
            _result = null;
         }
         return _result;
      } finally {
         _cursor.close();
        _statement.release();
      }
   }

   /**
    * Suspend counterpart of getPersonnelInfoById. The query runs through CoroutinesRoom with no
    * transaction, and the row, or null, comes back through p1.
    */
   @Override
   public Object getPersonnelInfoByIdSuspend(final String userId,
       final Continuation<? super PersonnelInfo> p1) {
      final String _sql = "SELECT * FROM personnel_info WHERE user_id = ?";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      if (userId == null) {
         _statement.bindNull(_argIndex);
      } else {
         _statement.bindString(_argIndex, userId);
      }
      return CoroutinesRoom.execute(__db, false, new Callable<PersonnelInfo>() {
         @Override
         public PersonnelInfo call() {
            // As in getPersonnelInfo, the statement is released once the single query finishes,
            // because this callable never runs again.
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
               final int _cursorIndexOfIsExistIRPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "is_exist_ir_photo");
               final int _cursorIndexOfInfraredPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "infrared_photo_path");
               final int _cursorIndexOfConfidenceLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence_level");
               final int _cursorIndexOfIsUploadEditInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_upload_edit_info");
               final int _cursorIndexOfEffectTime = CursorUtil.getColumnIndexOrThrow(_cursor, "effect_time");
               final PersonnelInfo _result;
               if (_cursor.moveToFirst()) {
                  _result = new PersonnelInfo();
                  _result.setUserId(_cursor.getString(_cursorIndexOfUserId));
                  _result.setUserName(_cursor.getString(_cursorIndexOfUserName));
                  _result.setFacePicturePath(_cursor.getString(_cursorIndexOfFacePicturePath));
                  _result.setIdCard(_cursor.getString(_cursorIndexOfIdCard));
                  _result.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
                  _result.setCardNumber(_cursor.getString(_cursorIndexOfCardNumber));
                  _result.setValidityPeriod(_cursor.getString(_cursorIndexOfValidityPeriod));
                  final Integer _tmpUserType;
                  if (_cursor.isNull(_cursorIndexOfUserType)) {
                     _tmpUserType = null;
                  } else {
                     _tmpUserType = _cursor.getInt(_cursorIndexOfUserType);
                  }
                  _result.setUserType(_tmpUserType);
                  _result.setValidCycle(_cursor.getString(_cursorIndexOfValidCycle));
                  final Integer _tmpIsExistIRPhoto;
                  if (_cursor.isNull(_cursorIndexOfIsExistIRPhoto)) {
                     _tmpIsExistIRPhoto = null;
                  } else {
                     _tmpIsExistIRPhoto = _cursor.getInt(_cursorIndexOfIsExistIRPhoto);
                  }
                  final Boolean _tmpIsExistIRPhoto_1;
                  if (_tmpIsExistIRPhoto == null) {
                     _tmpIsExistIRPhoto_1 = null;
                  } else {
                     _tmpIsExistIRPhoto_1 = _tmpIsExistIRPhoto != 0;
                  }
                  _result.setExistIRPhoto(_tmpIsExistIRPhoto_1);
                  _result.setInfraredPhotoPath(_cursor.getString(_cursorIndexOfInfraredPhotoPath));
                  final Float _tmpConfidenceLevel;
                  if (_cursor.isNull(_cursorIndexOfConfidenceLevel)) {
                     _tmpConfidenceLevel = null;
                  } else {
                     _tmpConfidenceLevel = _cursor.getFloat(_cursorIndexOfConfidenceLevel);
                  }
                  _result.setConfidenceLevel(_tmpConfidenceLevel);
                  final Integer _tmpIsUploadEditInfo;
                  if (_cursor.isNull(_cursorIndexOfIsUploadEditInfo)) {
                     _tmpIsUploadEditInfo = null;
                  } else {
                     _tmpIsUploadEditInfo = _cursor.getInt(_cursorIndexOfIsUploadEditInfo);
                  }
                  final Boolean _tmpIsUploadEditInfo_1;
                  if (_tmpIsUploadEditInfo == null) {
                     _tmpIsUploadEditInfo_1 = null;
                  } else {
                     _tmpIsUploadEditInfo_1 = _tmpIsUploadEditInfo != 0;
                  }
                  _result.setUploadEditInfo(_tmpIsUploadEditInfo_1);
                  _result.setEffectTime(_cursor.getString(_cursorIndexOfEffectTime));
               } else {
                  _result = null;
               }
               return _result;
            } finally {
               _cursor.close();
              _statement.release();
            }
         }
      }, p1);
   }

   /**
    * Reads only user_id, user_name, face_picture_path and is_exist_ir_photo for one user_id,
    * leaving other fields at the object's defaults. It returns null when the id is absent, but a
    * non-null object with a null IR flag when the row exists and the column is NULL, so callers
    * can tell the two apart.
    */
   public PersonnelInfo getIRPhotoStateByUserId(final String userId) {
      final String _sql = "SELECT user_id,user_name,face_picture_path,is_exist_ir_photo FROM personnel_info WHERE user_id = ?";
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
         final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
         final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
         final int _cursorIndexOfFacePicturePath = CursorUtil.getColumnIndexOrThrow(_cursor, "face_picture_path");
         final int _cursorIndexOfIsExistIRPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "is_exist_ir_photo");
         final PersonnelInfo _result;
         // Only the projected columns are mapped, and the IR flag follows the same nonzero-is-true
         // rule as the full-row readers.
         if (_cursor.moveToFirst()) {
            _result = new PersonnelInfo();
            _result.setUserId(_cursor.getString(_cursorIndexOfUserId));
            _result.setUserName(_cursor.getString(_cursorIndexOfUserName));
            _result.setFacePicturePath(_cursor.getString(_cursorIndexOfFacePicturePath));
            final Integer _tmpIsExistIRPhoto;
            if (_cursor.isNull(_cursorIndexOfIsExistIRPhoto)) {
               _tmpIsExistIRPhoto = null;
            } else {
               _tmpIsExistIRPhoto = _cursor.getInt(_cursorIndexOfIsExistIRPhoto);
            }
            final Boolean _tmpIsExistIRPhoto_1;
            if (_tmpIsExistIRPhoto == null) {
               _tmpIsExistIRPhoto_1 = null;
            } else {
               _tmpIsExistIRPhoto_1 = _tmpIsExistIRPhoto != 0;
            }
            _result.setExistIRPhoto(_tmpIsExistIRPhoto_1);
         } else {
            _result = null;
         }
         return _result;
      } finally {
         _cursor.close();
        _statement.release();
      }
   }

   /**
    * Reads user_id, user_name, face_picture_path and valid_cycle for one user_id, leaving other
    * fields at their defaults. Returns null when no row matches.
    */
   public PersonnelInfo getValidCycleByUserId(final String userId) {
      final String _sql = "SELECT user_id,user_name,face_picture_path,valid_cycle FROM personnel_info WHERE user_id = ?";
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
         final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
         final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
         final int _cursorIndexOfFacePicturePath = CursorUtil.getColumnIndexOrThrow(_cursor, "face_picture_path");
         final int _cursorIndexOfValidCycle = CursorUtil.getColumnIndexOrThrow(_cursor, "valid_cycle");
         final PersonnelInfo _result;
         if (_cursor.moveToFirst()) {
            _result = new PersonnelInfo();
            _result.setUserId(_cursor.getString(_cursorIndexOfUserId));
            _result.setUserName(_cursor.getString(_cursorIndexOfUserName));
            _result.setFacePicturePath(_cursor.getString(_cursorIndexOfFacePicturePath));
            _result.setValidCycle(_cursor.getString(_cursorIndexOfValidCycle));
         } else {
            _result = null;
         }
         return _result;
      } finally {
         _cursor.close();
        _statement.release();
      }
   }

   /**
    * Reads user_id, user_name, face_picture_path and validity_period for one user_id, leaving
    * other fields at their defaults. Returns null when the id is absent; validity_period comes
    * back as the stored string, or null for NULL.
    */
   public PersonnelInfo getValidityPeriodByUserId(final String userId) {
      final String _sql = "SELECT user_id,user_name,face_picture_path,validity_period FROM personnel_info WHERE user_id = ?";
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
         final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
         final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
         final int _cursorIndexOfFacePicturePath = CursorUtil.getColumnIndexOrThrow(_cursor, "face_picture_path");
         final int _cursorIndexOfValidityPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_period");
         final PersonnelInfo _result;
         if (_cursor.moveToFirst()) {
            _result = new PersonnelInfo();
            _result.setUserId(_cursor.getString(_cursorIndexOfUserId));
            _result.setUserName(_cursor.getString(_cursorIndexOfUserName));
            _result.setFacePicturePath(_cursor.getString(_cursorIndexOfFacePicturePath));
            _result.setValidityPeriod(_cursor.getString(_cursorIndexOfValidityPeriod));
         } else {
            _result = null;
         }
         return _result;
      } finally {
         _cursor.close();
        _statement.release();
      }
   }
}

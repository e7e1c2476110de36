/*
 * Defines the SQLite schema of nine entity tables behind AppDatabase and hands out one lazily
 * built access object per table group. Room's open helper drives the anonymous delegate. On a
 * fresh file it creates every table and index and records the identity hash. On each open it
 * enables foreign keys, starts change tracking and runs registered callbacks, and a validation
 * step compares each live table against the expected columns, keys and indices. clearAllTables
 * empties every table inside one transaction, then checkpoints and vacuums the file, while the DAO
 * getters share the instance monitor for their one-time construction.
 */
package com.dratalin.repo.db;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.dratalin.FaceRecordDao;
import com.dratalin.FaceTokenDao;
import com.dratalin.FaceTokenDaoImpl;
import com.dratalin.IrAvatarDao;
import com.dratalin.IrAvatarInfoDao_Impl;
import com.dratalin.PersonnelDao;
import com.dratalin.PersonnelInfoDaoImpl;
import com.dratalin.QrInfoDao;
import com.dratalin.QrInfoDao_Impl;
import com.dratalin.QrVisitDaoImpl;
import com.dratalin.RecordDao;
import com.dratalin.RecordDaoHelper;
import com.dratalin.VerificationRecordDao;
import com.dratalin.VerificationRecordDao_Impl;
import com.dratalin.VisitorDao;
import com.dratalin.VisitorInfoDao_Impl;
import com.dratalin.VisitorRecordDao;
import com.dratalin.VisitorRecordDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete subclass of AppDatabase: each accessor below overrides an AppDatabase method, and the
 * open helper, tracker and DAOs are all bound to this instance.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field starts null and is filled at most once by its getter. It is volatile so a
   * thread reading it outside the lock sees a fully constructed object published by another
   * thread.
   */
  public volatile PersonnelDao _personnelInfoDao;

  public volatile IrAvatarDao _irAvatarInfoDao;

  public volatile QrInfoDao _qrInfoDao;

  public volatile RecordDao _qrVisitRecordDao;

  public volatile FaceRecordDao _verificationRecordDao;

  public volatile VisitorRecordDao _visitorRecordDao;

  public volatile VisitorDao _visitorInfoDao;

  public volatile RecordDaoHelper _simpleRecordDao;

  public volatile FaceTokenDao _faceTokenDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // The delegate's 13 is the schema version Room compares with the version stored in the file to
    // decide whether to create, migrate or just open. The first string passed after the delegate
    // must stay identical to the value createAllTables writes into room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(13) {
      // Runs when the file has no schema yet. Every statement uses IF NOT EXISTS, so a table or
      // index already present is left unchanged instead of failing.
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // personnel_info is keyed by user_id, and only user_id, user_name and face_picture_path
        // are NOT NULL. Every other column may hold NULL, which is why the validation below marks
        // them notNull false.
        db.execSQL("CREATE TABLE IF NOT EXISTS `personnel_info` (`user_id` TEXT NOT NULL, `user_name` TEXT NOT NULL, `face_picture_path` TEXT NOT NULL, `id_card` TEXT, `phone_number` TEXT, `card_number` TEXT, `validity_period` TEXT, `user_type` INTEGER, `valid_cycle` TEXT, `is_exist_ir_photo` INTEGER, `infrared_photo_path` TEXT, `confidence_level` REAL, `is_upload_edit_info` INTEGER, `effect_time` TEXT, PRIMARY KEY(`user_id`))");
        // The primary key already makes user_id unique, but onValidateSchema expects this index by
        // name. Removing it here without removing it there would fail the check.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_personnel_info_user_id` ON `personnel_info` (`user_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_personnel_info_user_name` ON `personnel_info` (`user_name`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `ir_avatar_info` (`user_id` TEXT NOT NULL, `ir_face_picture_path` TEXT NOT NULL, PRIMARY KEY(`user_id`))");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ir_avatar_info_user_id` ON `ir_avatar_info` (`user_id`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `ir_qr_info` (`qrcode_id` INTEGER NOT NULL, `validate_count` INTEGER, PRIMARY KEY(`qrcode_id`))");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ir_qr_info_qrcode_id` ON `ir_qr_info` (`qrcode_id`)");
        // id is INTEGER PRIMARY KEY AUTOINCREMENT without NOT NULL, so inserting NULL for id makes
        // SQLite assign a rowid larger than any used before in this table.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ir_qr_visit_record` (`qr_code_id` INTEGER NOT NULL, `time` INTEGER NOT NULL, `verify_image` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT, `time_consuming` INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `verification_record` (`user_id` TEXT, `date` TEXT, `face_image_path` TEXT, `confidence` REAL, `type` INTEGER, `id` INTEGER PRIMARY KEY AUTOINCREMENT, `time_consuming` INTEGER, `body_temperature` REAL, `bt_reflectivity` INTEGER, `room_temperature` REAL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `visitor_verification_record` (`id_number` TEXT, `id_name` TEXT, `id_photo` TEXT, `id_birthday` INTEGER, `id_gender` TEXT, `id_ethnic` TEXT, `id_address` TEXT, `identification_photo` TEXT, `identification_time` INTEGER, `confidence` REAL, `id_issue` TEXT, `id_valid` INTEGER, `id_valid_start` INTEGER, `record_type` INTEGER, `id` INTEGER PRIMARY KEY AUTOINCREMENT, `time_consuming` INTEGER, `body_temperature` REAL, `bt_reflectivity` INTEGER, `room_temperature` REAL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `visitor_info` (`user_id` TEXT NOT NULL, `id_name` TEXT, `id_number` TEXT, `id_valid` TEXT, `user_type` TEXT, `effect_time` TEXT, PRIMARY KEY(`user_id`))");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_visitor_info_user_id` ON `visitor_info` (`user_id`)");
        // id_number is nullable yet unique. SQLite treats NULLs as distinct in a unique index, so
        // many visitors may lack an id_number, but two rows with the same non-null value, e.g.
        // both "X1", fail on insert.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_visitor_info_id_number` ON `visitor_info` (`id_number`)");
        // Keying simple_verification_record by user_id allows one row per user, so a second row
        // for the same user conflicts rather than adding history.
        db.execSQL("CREATE TABLE IF NOT EXISTS `simple_verification_record` (`user_id` TEXT NOT NULL, `verification_time` INTEGER NOT NULL, PRIMARY KEY(`user_id`))");
        // Deleting a personnel_info row removes its face_tokens rows only while foreign-key
        // enforcement is on, which onOpen enables. A token's user_id must name an existing
        // personnel_info row whenever checks run.
        db.execSQL("CREATE TABLE IF NOT EXISTS `face_tokens` (`face_token` TEXT NOT NULL, `user_id` TEXT NOT NULL, PRIMARY KEY(`face_token`), FOREIGN KEY(`user_id`) REFERENCES `personnel_info`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_face_tokens_face_token` ON `face_tokens` (`face_token`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_face_tokens_user_id` ON `face_tokens` (`user_id`)");
        // room_master_table is not dropped by dropAllTables. INSERT OR REPLACE keeps a single row
        // for this id, and Room reads it back to compare with the identity hash given to
        // RoomOpenHelper.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '129b17c03e3ceb133932eae0a533410b')");
      }

      // Used when a destructive migration rebuilds the schema. It drops the nine entity tables in
      // declaration order, with IF EXISTS so a partly created file does not fail, then lets each
      // registered callback react.
      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `personnel_info`");
        db.execSQL("DROP TABLE IF EXISTS `ir_avatar_info`");
        db.execSQL("DROP TABLE IF EXISTS `ir_qr_info`");
        db.execSQL("DROP TABLE IF EXISTS `ir_qr_visit_record`");
        db.execSQL("DROP TABLE IF EXISTS `verification_record`");
        db.execSQL("DROP TABLE IF EXISTS `visitor_verification_record`");
        db.execSQL("DROP TABLE IF EXISTS `visitor_info`");
        db.execSQL("DROP TABLE IF EXISTS `simple_verification_record`");
        db.execSQL("DROP TABLE IF EXISTS `face_tokens`");
        // mCallbacks may be null, so each callback loop is guarded. Iterating by index over a
        // cached size avoids allocating an iterator.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Called after the tables exist on a newly created file so callbacks can seed data. It does
      // no schema work of its own.
      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      // Runs every time the database is opened, after any creation or migration has finished.
      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // Stored first so that anything reaching the database through this instance during the
        // steps below finds it already set.
        mDatabase = db;
        db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking on this connection for the tables named in
        // createInvalidationTracker, before any callback can write.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // Before migrations run, FTS sync triggers are dropped through DBUtil. onPostMigrate adds
      // nothing back.
      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      // Builds the expected shape of each table and compares it with what TableInfo.read finds, in
      // createAllTables order. The first mismatch ends the check with a message naming the table
      // and its bean class, followed by Expected and Found dumps.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // Column arguments are name, SQL type, notNull, position in the primary key (0 when
        // outside it), default value and a final value that is 1 for every column here. Example:
        // user_id is TEXT, notNull true, position 1 as the sole key column. The map capacity 14
        // equals the column count.
        final HashMap<String, TableInfo.Column> _columnsPersonnelInfo = new HashMap<String, TableInfo.Column>(14);
        _columnsPersonnelInfo.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, 1));
        _columnsPersonnelInfo.put("user_name", new TableInfo.Column("user_name", "TEXT", true, 0, null, 1));
        _columnsPersonnelInfo.put("face_picture_path", new TableInfo.Column("face_picture_path", "TEXT", true, 0, null, 1));
        _columnsPersonnelInfo.put("id_card", new TableInfo.Column("id_card", "TEXT", false, 0, null, 1));
        _columnsPersonnelInfo.put("phone_number", new TableInfo.Column("phone_number", "TEXT", false, 0, null, 1));
        _columnsPersonnelInfo.put("card_number", new TableInfo.Column("card_number", "TEXT", false, 0, null, 1));
        _columnsPersonnelInfo.put("validity_period", new TableInfo.Column("validity_period", "TEXT", false, 0, null, 1));
        _columnsPersonnelInfo.put("user_type", new TableInfo.Column("user_type", "INTEGER", false, 0, null, 1));
        _columnsPersonnelInfo.put("valid_cycle", new TableInfo.Column("valid_cycle", "TEXT", false, 0, null, 1));
        _columnsPersonnelInfo.put("is_exist_ir_photo", new TableInfo.Column("is_exist_ir_photo", "INTEGER", false, 0, null, 1));
        _columnsPersonnelInfo.put("infrared_photo_path", new TableInfo.Column("infrared_photo_path", "TEXT", false, 0, null, 1));
        _columnsPersonnelInfo.put("confidence_level", new TableInfo.Column("confidence_level", "REAL", false, 0, null, 1));
        _columnsPersonnelInfo.put("is_upload_edit_info", new TableInfo.Column("is_upload_edit_info", "INTEGER", false, 0, null, 1));
        _columnsPersonnelInfo.put("effect_time", new TableInfo.Column("effect_time", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPersonnelInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPersonnelInfo = new HashSet<TableInfo.Index>(2);
        _indicesPersonnelInfo.add(new TableInfo.Index("index_personnel_info_user_id", true, Arrays.asList("user_id")));
        _indicesPersonnelInfo.add(new TableInfo.Index("index_personnel_info_user_name", false, Arrays.asList("user_name")));
        final TableInfo _infoPersonnelInfo = new TableInfo("personnel_info", _columnsPersonnelInfo, _foreignKeysPersonnelInfo, _indicesPersonnelInfo);
        // TableInfo.read inspects the live columns, foreign keys and indices of the table in the
        // open file.
        final TableInfo _existingPersonnelInfo = TableInfo.read(db, "personnel_info");
        // Equality covers columns, foreign keys and indices together. Adding a column to the
        // CREATE statement without adding it here, or the reverse, makes validation fail.
        if (!_infoPersonnelInfo.equals(_existingPersonnelInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "personnel_info(com.dratalin.repo.db.bean.PersonnelInfo).\n"
                  + " Expected:\n" + _infoPersonnelInfo + "\n"
                  + " Found:\n" + _existingPersonnelInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsIrAvatarInfo = new HashMap<String, TableInfo.Column>(2);
        _columnsIrAvatarInfo.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, 1));
        _columnsIrAvatarInfo.put("ir_face_picture_path", new TableInfo.Column("ir_face_picture_path", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIrAvatarInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIrAvatarInfo = new HashSet<TableInfo.Index>(1);
        _indicesIrAvatarInfo.add(new TableInfo.Index("index_ir_avatar_info_user_id", true, Arrays.asList("user_id")));
        final TableInfo _infoIrAvatarInfo = new TableInfo("ir_avatar_info", _columnsIrAvatarInfo, _foreignKeysIrAvatarInfo, _indicesIrAvatarInfo);
        final TableInfo _existingIrAvatarInfo = TableInfo.read(db, "ir_avatar_info");
        if (!_infoIrAvatarInfo.equals(_existingIrAvatarInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "ir_avatar_info(com.dratalin.repo.db.bean.IRAvatarInfo).\n"
                  + " Expected:\n" + _infoIrAvatarInfo + "\n"
                  + " Found:\n" + _existingIrAvatarInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsIrQrInfo = new HashMap<String, TableInfo.Column>(2);
        _columnsIrQrInfo.put("qrcode_id", new TableInfo.Column("qrcode_id", "INTEGER", true, 1, null, 1));
        _columnsIrQrInfo.put("validate_count", new TableInfo.Column("validate_count", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIrQrInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIrQrInfo = new HashSet<TableInfo.Index>(1);
        _indicesIrQrInfo.add(new TableInfo.Index("index_ir_qr_info_qrcode_id", true, Arrays.asList("qrcode_id")));
        final TableInfo _infoIrQrInfo = new TableInfo("ir_qr_info", _columnsIrQrInfo, _foreignKeysIrQrInfo, _indicesIrQrInfo);
        final TableInfo _existingIrQrInfo = TableInfo.read(db, "ir_qr_info");
        if (!_infoIrQrInfo.equals(_existingIrQrInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "ir_qr_info(com.dratalin.repo.db.bean.QRInfo).\n"
                  + " Expected:\n" + _infoIrQrInfo + "\n"
                  + " Found:\n" + _existingIrQrInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsIrQrVisitRecord = new HashMap<String, TableInfo.Column>(5);
        _columnsIrQrVisitRecord.put("qr_code_id", new TableInfo.Column("qr_code_id", "INTEGER", true, 0, null, 1));
        _columnsIrQrVisitRecord.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
        _columnsIrQrVisitRecord.put("verify_image", new TableInfo.Column("verify_image", "TEXT", false, 0, null, 1));
        // notNull false matches the DDL, which gives the AUTOINCREMENT key no NOT NULL. Marking it
        // true here alone would break the comparison.
        _columnsIrQrVisitRecord.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsIrQrVisitRecord.put("time_consuming", new TableInfo.Column("time_consuming", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIrQrVisitRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIrQrVisitRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIrQrVisitRecord = new TableInfo("ir_qr_visit_record", _columnsIrQrVisitRecord, _foreignKeysIrQrVisitRecord, _indicesIrQrVisitRecord);
        final TableInfo _existingIrQrVisitRecord = TableInfo.read(db, "ir_qr_visit_record");
        if (!_infoIrQrVisitRecord.equals(_existingIrQrVisitRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "ir_qr_visit_record(com.dratalin.repo.db.bean.QRVisitRecord).\n"
                  + " Expected:\n" + _infoIrQrVisitRecord + "\n"
                  + " Found:\n" + _existingIrQrVisitRecord);
        }
        final HashMap<String, TableInfo.Column> _columnsVerificationRecord = new HashMap<String, TableInfo.Column>(10);
        _columnsVerificationRecord.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, 1));
        _columnsVerificationRecord.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, 1));
        _columnsVerificationRecord.put("face_image_path", new TableInfo.Column("face_image_path", "TEXT", false, 0, null, 1));
        _columnsVerificationRecord.put("confidence", new TableInfo.Column("confidence", "REAL", false, 0, null, 1));
        _columnsVerificationRecord.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, 1));
        _columnsVerificationRecord.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsVerificationRecord.put("time_consuming", new TableInfo.Column("time_consuming", "INTEGER", false, 0, null, 1));
        _columnsVerificationRecord.put("body_temperature", new TableInfo.Column("body_temperature", "REAL", false, 0, null, 1));
        _columnsVerificationRecord.put("bt_reflectivity", new TableInfo.Column("bt_reflectivity", "INTEGER", false, 0, null, 1));
        _columnsVerificationRecord.put("room_temperature", new TableInfo.Column("room_temperature", "REAL", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVerificationRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVerificationRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVerificationRecord = new TableInfo("verification_record", _columnsVerificationRecord, _foreignKeysVerificationRecord, _indicesVerificationRecord);
        final TableInfo _existingVerificationRecord = TableInfo.read(db, "verification_record");
        if (!_infoVerificationRecord.equals(_existingVerificationRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "verification_record(com.dratalin.repo.db.bean.VerificationInfo).\n"
                  + " Expected:\n" + _infoVerificationRecord + "\n"
                  + " Found:\n" + _existingVerificationRecord);
        }
        final HashMap<String, TableInfo.Column> _columnsVisitorVerificationRecord = new HashMap<String, TableInfo.Column>(19);
        _columnsVisitorVerificationRecord.put("id_number", new TableInfo.Column("id_number", "TEXT", false, 0, null, 1));
        _columnsVisitorVerificationRecord.put("id_name", new TableInfo.Column("id_name", "TEXT", false, 0, null, 1));
        _columnsVisitorVerificationRecord.put("id_photo", new TableInfo.Column("id_photo", "TEXT", false, 0, null, 1));
        _columnsVisitorVerificationRecord.put("id_birthday", new TableInfo.Column("id_birthday", "INTEGER", false, 0, null, 1));
        _columnsVisitorVerificationRecord.put("id_gender", new TableInfo.Column("id_gender", "TEXT", false, 0, null, 1));
        _columnsVisitorVerificationRecord.put("id_ethnic", new TableInfo.Column("id_ethnic", "TEXT", false, 0, null, 1));
        _columnsVisitorVerificationRecord.put("id_address", new TableInfo.Column("id_address", "TEXT", false, 0, null, 1));
        _columnsVisitorVerificationRecord.put("identification_photo", new TableInfo.Column("identification_photo", "TEXT", false, 0, null, 1));
        _columnsVisitorVerificationRecord.put("identification_time", new TableInfo.Column("identification_time", "INTEGER", false, 0, null, 1));
        _columnsVisitorVerificationRecord.put("confidence", new TableInfo.Column("confidence", "REAL", false, 0, null, 1));
        _columnsVisitorVerificationRecord.put("id_issue", new TableInfo.Column("id_issue", "TEXT", false, 0, null, 1));
        _columnsVisitorVerificationRecord.put("id_valid", new TableInfo.Column("id_valid", "INTEGER", false, 0, null, 1));
        _columnsVisitorVerificationRecord.put("id_valid_start", new TableInfo.Column("id_valid_start", "INTEGER", false, 0, null, 1));
        _columnsVisitorVerificationRecord.put("record_type", new TableInfo.Column("record_type", "INTEGER", false, 0, null, 1));
        _columnsVisitorVerificationRecord.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsVisitorVerificationRecord.put("time_consuming", new TableInfo.Column("time_consuming", "INTEGER", false, 0, null, 1));
        _columnsVisitorVerificationRecord.put("body_temperature", new TableInfo.Column("body_temperature", "REAL", false, 0, null, 1));
        _columnsVisitorVerificationRecord.put("bt_reflectivity", new TableInfo.Column("bt_reflectivity", "INTEGER", false, 0, null, 1));
        _columnsVisitorVerificationRecord.put("room_temperature", new TableInfo.Column("room_temperature", "REAL", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVisitorVerificationRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVisitorVerificationRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVisitorVerificationRecord = new TableInfo("visitor_verification_record", _columnsVisitorVerificationRecord, _foreignKeysVisitorVerificationRecord, _indicesVisitorVerificationRecord);
        final TableInfo _existingVisitorVerificationRecord = TableInfo.read(db, "visitor_verification_record");
        if (!_infoVisitorVerificationRecord.equals(_existingVisitorVerificationRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "visitor_verification_record(com.dratalin.repo.db.bean.VisitorRecord).\n"
                  + " Expected:\n" + _infoVisitorVerificationRecord + "\n"
                  + " Found:\n" + _existingVisitorVerificationRecord);
        }
        final HashMap<String, TableInfo.Column> _columnsVisitorInfo = new HashMap<String, TableInfo.Column>(6);
        _columnsVisitorInfo.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, 1));
        _columnsVisitorInfo.put("id_name", new TableInfo.Column("id_name", "TEXT", false, 0, null, 1));
        _columnsVisitorInfo.put("id_number", new TableInfo.Column("id_number", "TEXT", false, 0, null, 1));
        _columnsVisitorInfo.put("id_valid", new TableInfo.Column("id_valid", "TEXT", false, 0, null, 1));
        _columnsVisitorInfo.put("user_type", new TableInfo.Column("user_type", "TEXT", false, 0, null, 1));
        _columnsVisitorInfo.put("effect_time", new TableInfo.Column("effect_time", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVisitorInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVisitorInfo = new HashSet<TableInfo.Index>(2);
        _indicesVisitorInfo.add(new TableInfo.Index("index_visitor_info_user_id", true, Arrays.asList("user_id")));
        // Both visitor_info indices are unique, matching the two CREATE UNIQUE INDEX statements;
        // every index the DDL creates must appear in this set.
        _indicesVisitorInfo.add(new TableInfo.Index("index_visitor_info_id_number", true, Arrays.asList("id_number")));
        final TableInfo _infoVisitorInfo = new TableInfo("visitor_info", _columnsVisitorInfo, _foreignKeysVisitorInfo, _indicesVisitorInfo);
        final TableInfo _existingVisitorInfo = TableInfo.read(db, "visitor_info");
        if (!_infoVisitorInfo.equals(_existingVisitorInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "visitor_info(com.dratalin.repo.db.bean.VisitorInfo).\n"
                  + " Expected:\n" + _infoVisitorInfo + "\n"
                  + " Found:\n" + _existingVisitorInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsSimpleVerificationRecord = new HashMap<String, TableInfo.Column>(2);
        _columnsSimpleVerificationRecord.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, 1));
        _columnsSimpleVerificationRecord.put("verification_time", new TableInfo.Column("verification_time", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSimpleVerificationRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSimpleVerificationRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSimpleVerificationRecord = new TableInfo("simple_verification_record", _columnsSimpleVerificationRecord, _foreignKeysSimpleVerificationRecord, _indicesSimpleVerificationRecord);
        final TableInfo _existingSimpleVerificationRecord = TableInfo.read(db, "simple_verification_record");
        if (!_infoSimpleVerificationRecord.equals(_existingSimpleVerificationRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "simple_verification_record(com.dratalin.repo.db.bean.SimpleVerificationRecord).\n"
                  + " Expected:\n" + _infoSimpleVerificationRecord + "\n"
                  + " Found:\n" + _existingSimpleVerificationRecord);
        }
        final HashMap<String, TableInfo.Column> _columnsFaceTokens = new HashMap<String, TableInfo.Column>(2);
        _columnsFaceTokens.put("face_token", new TableInfo.Column("face_token", "TEXT", true, 1, null, 1));
        _columnsFaceTokens.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFaceTokens = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey arguments are referenced table, on-delete action, on-update action, local
        // columns and referenced columns. So "CASCADE" then "NO ACTION" mirrors ON DELETE CASCADE
        // ON UPDATE NO ACTION in the DDL.
        _foreignKeysFaceTokens.add(new TableInfo.ForeignKey("personnel_info", "CASCADE", "NO ACTION", Arrays.asList("user_id"), Arrays.asList("user_id")));
        final HashSet<TableInfo.Index> _indicesFaceTokens = new HashSet<TableInfo.Index>(2);
        _indicesFaceTokens.add(new TableInfo.Index("index_face_tokens_face_token", true, Arrays.asList("face_token")));
        _indicesFaceTokens.add(new TableInfo.Index("index_face_tokens_user_id", false, Arrays.asList("user_id")));
        final TableInfo _infoFaceTokens = new TableInfo("face_tokens", _columnsFaceTokens, _foreignKeysFaceTokens, _indicesFaceTokens);
        final TableInfo _existingFaceTokens = TableInfo.read(db, "face_tokens");
        if (!_infoFaceTokens.equals(_existingFaceTokens)) {
          return new RoomOpenHelper.ValidationResult(false, "face_tokens(com.dratalin.repo.db.bean.FaceToken).\n"
                  + " Expected:\n" + _infoFaceTokens + "\n"
                  + " Found:\n" + _existingFaceTokens);
        }
        // Reached only when all nine tables matched their expected shape.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "129b17c03e3ceb133932eae0a533410b", "b2d607f2092bd55ef69ed0eeb67d9035");
    // Combines the database name from the configuration with the open callback above, so create,
    // upgrade and open events all pass through the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The concrete SQLite helper comes from the factory held in the configuration, not from this
    // class.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Builds the tracker that notifies observers when the nine listed tables change. Both maps are
   * empty because the schema has no FTS shadow tables or views. A table added to the schema but
   * left off this list would not trigger observers.
   */
  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "personnel_info","ir_avatar_info","ir_qr_info","ir_qr_visit_record","verification_record","visitor_verification_record","visitor_info","simple_verification_record","face_tokens");
  }

  /**
   * Deletes every row from each table while keeping the tables, indices and room_master_table.
   */
  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread because the deletes, checkpoint and VACUUM below block on
    // disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // API 21 (LOLLIPOP) decides the path: newer devices defer foreign-key checks inside the
    // transaction, while older ones switch enforcement off around it.
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      // Issued before beginTransaction because SQLite ignores a change to foreign_keys while a
      // transaction is open.
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Deferring inside the transaction makes foreign-key checks wait until commit, so the
        // order of the DELETEs cannot fail between statements. The setting ends with this
        // transaction.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // With enforcement on, deleting personnel_info cascades to matching face_tokens rows before
      // that table's own DELETE runs.
      _db.execSQL("DELETE FROM `personnel_info`");
      _db.execSQL("DELETE FROM `ir_avatar_info`");
      _db.execSQL("DELETE FROM `ir_qr_info`");
      _db.execSQL("DELETE FROM `ir_qr_visit_record`");
      _db.execSQL("DELETE FROM `verification_record`");
      _db.execSQL("DELETE FROM `visitor_verification_record`");
      _db.execSQL("DELETE FROM `visitor_info`");
      _db.execSQL("DELETE FROM `simple_verification_record`");
      _db.execSQL("DELETE FROM `face_tokens`");
      // Without this mark, endTransaction rolls back every delete above.
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a delete throws, so the transaction is always closed; older devices then
      // get enforcement switched back on.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A FULL checkpoint copies the write-ahead log back into the main file. The returned cursor
      // is closed at once since only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while the caller still holds one
      // open. When it runs it rebuilds the file to reclaim the space freed by the deletes.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked lazy creation. The unlocked read returns quickly once the DAO exists, and the
   * second check inside synchronized stops two threads that both saw null from building two
   * instances. Every getter below locks the same monitor, this, so their first constructions run
   * one at a time.
   */
  @Override
  public PersonnelDao personnelInfoDao() {
    if (_personnelInfoDao != null) {
      return _personnelInfoDao;
    } else {
      synchronized(this) {
        if(_personnelInfoDao == null) {
          _personnelInfoDao = new PersonnelInfoDaoImpl(this);
        }
        return _personnelInfoDao;
      }
    }
  }

  /**
   * Same once-only pattern, binding IrAvatarInfoDao_Impl to this database on first call.
   */
  @Override
  public IrAvatarDao irAvatarInfoDao() {
    if (_irAvatarInfoDao != null) {
      return _irAvatarInfoDao;
    } else {
      synchronized(this) {
        if(_irAvatarInfoDao == null) {
          _irAvatarInfoDao = new IrAvatarInfoDao_Impl(this);
        }
        return _irAvatarInfoDao;
      }
    }
  }

  /**
   * Same once-only pattern, building QrInfoDao_Impl on first call and returning the cached
   * instance afterwards.
   */
  @Override
  public QrInfoDao qrInfoDao() {
    if (_qrInfoDao != null) {
      return _qrInfoDao;
    } else {
      synchronized(this) {
        if(_qrInfoDao == null) {
          _qrInfoDao = new QrInfoDao_Impl(this);
        }
        return _qrInfoDao;
      }
    }
  }

  /**
   * Same once-only pattern, building QrVisitDaoImpl and storing it in _qrVisitRecordDao.
   */
  @Override
  public RecordDao qrVisitRecordDao() {
    if (_qrVisitRecordDao != null) {
      return _qrVisitRecordDao;
    } else {
      synchronized(this) {
        if(_qrVisitRecordDao == null) {
          _qrVisitRecordDao = new QrVisitDaoImpl(this);
        }
        return _qrVisitRecordDao;
      }
    }
  }

  /**
   * Same once-only pattern, building VerificationRecordDao_Impl and storing it in
   * _verificationRecordDao.
   */
  @Override
  public FaceRecordDao getVerificationRecordDao() {
    if (_verificationRecordDao != null) {
      return _verificationRecordDao;
    } else {
      synchronized(this) {
        if(_verificationRecordDao == null) {
          _verificationRecordDao = new VerificationRecordDao_Impl(this);
        }
        return _verificationRecordDao;
      }
    }
  }

  /**
   * Same once-only pattern, building VisitorRecordDaoImpl on first call.
   */
  @Override
  public VisitorRecordDao getVisitorRecordDao() {
    if (_visitorRecordDao != null) {
      return _visitorRecordDao;
    } else {
      synchronized(this) {
        if(_visitorRecordDao == null) {
          _visitorRecordDao = new VisitorRecordDaoImpl(this);
        }
        return _visitorRecordDao;
      }
    }
  }

  /**
   * Same once-only pattern, building VisitorInfoDao_Impl on first call.
   */
  @Override
  public VisitorDao getVisitorInfoDao() {
    if (_visitorInfoDao != null) {
      return _visitorInfoDao;
    } else {
      synchronized(this) {
        if(_visitorInfoDao == null) {
          _visitorInfoDao = new VisitorInfoDao_Impl(this);
        }
        return _visitorInfoDao;
      }
    }
  }

  /**
   * Same once-only pattern, building VerificationRecordDao with this database and caching it in
   * _simpleRecordDao.
   */
  @Override
  public RecordDaoHelper getSimpleRecordDao() {
    if (_simpleRecordDao != null) {
      return _simpleRecordDao;
    } else {
      synchronized(this) {
        if(_simpleRecordDao == null) {
          _simpleRecordDao = new VerificationRecordDao(this);
        }
        return _simpleRecordDao;
      }
    }
  }

  /**
   * Same once-only pattern, building FaceTokenDaoImpl on first call; later calls return that
   * instance without locking.
   */
  @Override
  public FaceTokenDao getFaceTokenDao() {
    if (_faceTokenDao != null) {
      return _faceTokenDao;
    } else {
      synchronized(this) {
        if(_faceTokenDao == null) {
          _faceTokenDao = new FaceTokenDaoImpl(this);
        }
        return _faceTokenDao;
      }
    }
  }
}

/*
 * Stores, removes and reads QR visit records in the SQLite table ir_qr_visit_record through Room,
 * mapping each row's five columns to and from a QrVisitRecord. Writes go through precompiled
 * adapters and a shared statement built once in the constructor, each run inside its own
 * transaction that commits only if the statement completes without throwing. Reads either fill a
 * whole list at once from a Cursor or return a paging DataSource.Factory whose sources load pages
 * lazily and are invalidated when the table changes. Every read maps columns by name, so the
 * column order of SELECT * does not matter, and every one-shot query is released back to Room's
 * pool after its cursor closes.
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

public final class QrVisitDaoImpl implements RecordDao {
    /**
     * Shared by every method and by the adapters, statements and data sources built here; each
     * operation runs against this one database and its transaction state.
     */
    public final RoomDatabase database;

    /**
     * Compiled once and reused for every insert; its bind order must match the column list in its
     * INSERT text.
     */
    public final EntityInsertionAdapter<QrVisitRecord> insertionAdapter;

    /**
     * Deletes by the id column only, so the other fields of the record passed in are ignored when
     * matching a row.
     */
    public final EntityDeletionOrUpdateAdapter<QrVisitRecord> deletionAdapter;

    /**
     * Cached compiled statement that must be acquired and released in pairs so the next clearTable
     * call can reuse it.
     */
    public final SharedSQLiteStatement clearTableStatement;

    /**
     * Only builds the three statement holders; no SQL runs until a DAO method is called.
     */
    public QrVisitDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<QrVisitRecord>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, QrVisitRecord record) {
                // Positions 1 to 5 follow the column list in createQuery below: qr_code_id, time,
                // verify_image, id, time_consuming.
                statement.bindLong(1, record.getQrCodeId());

                statement.bindLong(2, record.getTime());
                // Only verify_image, id and time_consuming are null-checked; the first two fields
                // are bound as primitives.
                if (record.getVerifyImage() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, record.getVerifyImage());
                }

                // Binding NULL here avoids unboxing a null Long, which would throw a
                // NullPointerException.
                if (record.getId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, record.getId());
                }

                // Same null handling as id, since time_consuming is also read back as a nullable
                // Long.
                if (record.getTimeConsuming() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, record.getTimeConsuming());
                }

            }

            @Override
            public String createQuery() {
                // OR REPLACE makes a row that collides on a uniqueness constraint get deleted and
                // replaced instead of failing the insert.
                return "INSERT OR REPLACE INTO `ir_qr_visit_record` (`qr_code_id`,`time`,`verify_image`,`id`,`time_consuming`) VALUES (?,?,?,?,?)";
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<QrVisitRecord>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, QrVisitRecord record) {
                // With a null id the statement becomes `id = NULL`, which SQL never treats as
                // true, so no row is deleted and the count is 0.
                if (record.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, record.getId());
                }

            }

            @Override
            public String createQuery() {
                return "DELETE FROM `ir_qr_visit_record` WHERE `id` = ?";
            }
        };
        this.clearTableStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Has no WHERE clause, so one run removes every row of the table.
                return "DELETE FROM ir_qr_visit_record";
            }
        };
    }

    /**
     * Inserts or replaces one record and returns the SQLite row id that the insert produced.
     */
    @Override
    public long insert(QrVisitRecord record) {
        // Room's guard against calling this blocking method from inside a suspending transaction;
        // it throws instead of running the write.
        this.database.assertNotSuspendingTransaction();
        // Each insert runs in its own transaction; if a caller already holds one, this nests
        // inside it and commits with the outer one.
        this.database.beginTransaction();

        long rowId;
        try {
            // If this throws, setTransactionSuccessful is skipped, so endTransaction rolls the
            // write back and the exception reaches the caller.
            rowId = this.insertionAdapter.insertAndReturnId(record);
            this.database.setTransactionSuccessful();
        } finally {
            // Must always run to close the transaction begun above, even when the insert failed.
            this.database.endTransaction();
        }

        return rowId;
    }

    /**
     * Deletes the row whose id matches the record and returns how many rows went, either 0 or the
     * number matching that id.
     */
    @Override
    public int delete(QrVisitRecord record) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();

        int count;
        try {
            // handle binds the record's id and returns the affected-row count of that one DELETE.
            count = this.deletionAdapter.handle(record) + 0;
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return count;
    }

    /**
     * Deletes each record's row in one transaction and returns the summed count; an empty list
     * runs no DELETE and returns 0.
     */
    @Override
    public int delete(List<QrVisitRecord> records) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();

        int count;
        try {
            // handleMultiple runs the DELETE once per record, so if a later one throws, the
            // earlier deletes are rolled back too.
            count = this.deletionAdapter.handleMultiple(records) + 0;
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return count;
    }

    /**
     * Deletes all rows in one transaction and reports no count.
     */
    @Override
    public void clearTable() {
        this.database.assertNotSuspendingTransaction();
        // The statement is taken from the cache before the transaction starts so the finally block
        // can hand back the same instance.
        SupportSQLiteStatement statement = this.clearTableStatement.acquire();
        this.database.beginTransaction();

        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Released after endTransaction so the cached statement is returned even when the
            // delete threw.
            this.clearTableStatement.release(statement);
        }

    }

    /**
     * Reads one page of records, newest time first, for callers that page by hand rather than
     * through a DataSource.
     */
    @Override
    public List<QrVisitRecord> getQRRecordDesc(int offset, int limit) {
        // SQLite reads `LIMIT a,b` as offset a, count b, which is why offset is bound first:
        // offset 20 with limit 10 returns the 21st to 30th newest rows, and a negative limit
        // returns every row from the offset on.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM ir_qr_visit_record order by time desc limit ?,?", 2);
        query.bindLong(1, offset);
        query.bindLong(2, limit);
        this.database.assertNotSuspendingTransaction();
        // The false argument leaves the cursor uncopied and null passes no cancellation signal;
        // the cursor must be closed by this method.
        Cursor cursor = DBUtil.query(this.database, query, false, null);

        List<QrVisitRecord> result;
        try {
            // Indexes are resolved by name once per query and reused for every row; a missing
            // column throws IllegalArgumentException before any row is read.
            int qrCodeIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "qr_code_id");
            int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int verifyImageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "verify_image");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int timeConsumingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_consuming");
            // Presized to the cursor's row count so the list does not grow while rows are added.
            result = new ArrayList<>(cursor.getCount());

            while(cursor.moveToNext()) {
                QrVisitRecord record = new QrVisitRecord();
                record.setQrCodeId(cursor.getInt(qrCodeIdIndex));
                record.setTime(cursor.getLong(timeIndex));
                record.setVerifyImage(cursor.getString(verifyImageIndex));
                // id and time_consuming are checked for NULL before reading, so a NULL column
                // becomes a null Long rather than 0.
                if (cursor.isNull(idIndex)) {
                    record.setId(null);
                } else {
                    record.setId(cursor.getLong(idIndex));
                }

                if (cursor.isNull(timeConsumingIndex)) {
                    record.setTimeConsuming(null);
                } else {
                    record.setTimeConsuming(cursor.getLong(timeConsumingIndex));
                }

                result.add(record);
            }
        } finally {
            // Closing the cursor before releasing the query returns both resources even if mapping
            // a row threw.
            cursor.close();
            query.release();
        }

        return result;
    }

    /**
     * Same paging as getQRRecordDesc, but with no ORDER BY, so which rows an offset covers follows
     * SQLite's scan order instead of time.
     */
    public List<QrVisitRecord> getQRRecordImage(int offset, int limit) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM ir_qr_visit_record limit ?,?", 2);
        query.bindLong(1, offset);
        query.bindLong(2, limit);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);

        List<QrVisitRecord> result;
        try {
            int qrCodeIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "qr_code_id");
            int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int verifyImageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "verify_image");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int timeConsumingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_consuming");
            result = new ArrayList<>(cursor.getCount());

            while(cursor.moveToNext()) {
                QrVisitRecord record = new QrVisitRecord();
                record.setQrCodeId(cursor.getInt(qrCodeIdIndex));
                record.setTime(cursor.getLong(timeIndex));
                record.setVerifyImage(cursor.getString(verifyImageIndex));
                if (cursor.isNull(idIndex)) {
                    record.setId(null);
                } else {
                    record.setId(cursor.getLong(idIndex));
                }

                if (cursor.isNull(timeConsumingIndex)) {
                    record.setTimeConsuming(null);
                } else {
                    record.setTimeConsuming(cursor.getLong(timeConsumingIndex));
                }

                result.add(record);
            }
        } finally {
            cursor.close();
            query.release();
        }

        return result;
    }

    /**
     * Returns a paging factory over records whose qr_code_id contains the keyword as text, ordered
     * by qr_code_id ascending.
     */
    @Override
    public DataSource.Factory<Integer, QrVisitRecord> search(String keyword) {
        // The keyword is wrapped in % wildcards inside SQL, and LIKE compares qr_code_id as text:
        // keyword "12" gives the pattern %12% and matches 3120 and 12. Any % or _ inside the
        // keyword also acts as a wildcard.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM ir_qr_visit_record WHERE qr_code_id LIKE '%' || ? || '%' order by qr_code_id", 1);
        // A null keyword makes the concatenated pattern NULL, and LIKE NULL is never true, so the
        // factory yields no rows.
        if (keyword == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, keyword);
        }

        // The query is bound once here and shared by every data source this factory creates, so
        // all of them search the same keyword.
        return new DataSource.Factory<Integer, QrVisitRecord>() {
            @Override
            public LimitOffsetDataSource<QrVisitRecord> create() {
                // Naming the table makes Room invalidate the source when that table changes, after
                // which the pager asks the factory for a new one; false loads pages without
                // wrapping them in a transaction.
                return new LimitOffsetDataSource<QrVisitRecord>(QrVisitDaoImpl.this.database, query, false, "ir_qr_visit_record") {
                    @Override
                    public List<QrVisitRecord> convertRows(Cursor cursor) {
                        // Called with a cursor over one page only; indexes are looked up again for
                        // each page's cursor.
                        int qrCodeIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "qr_code_id");
                        int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
                        int verifyImageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "verify_image");
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int timeConsumingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_consuming");
                        List<QrVisitRecord> result = new ArrayList<>(cursor.getCount());

                        while(cursor.moveToNext()) {
                            QrVisitRecord record = new QrVisitRecord();
                            record.setQrCodeId(cursor.getInt(qrCodeIdIndex));
                            record.setTime(cursor.getLong(timeIndex));
                            record.setVerifyImage(cursor.getString(verifyImageIndex));
                            // Boxed so a NULL column can be carried as null into setId.
                            Long id;
                            if (cursor.isNull(idIndex)) {
                                id = null;
                            } else {
                                id = cursor.getLong(idIndex);
                            }

                            record.setId(id);
                            Long timeConsuming;
                            if (cursor.isNull(timeConsumingIndex)) {
                                timeConsuming = null;
                            } else {
                                timeConsuming = cursor.getLong(timeConsumingIndex);
                            }

                            record.setTimeConsuming(timeConsuming);
                            result.add(record);
                        }

                        return result;
                    }
                };
            }
        };
    }

    /**
     * Paging factory over every record, newest time first; the query has no arguments, so each
     * created source runs the same SQL.
     */
    @Override
    public DataSource.Factory<Integer, QrVisitRecord> getAll() {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM ir_qr_visit_record order by time desc", 0);
        return new DataSource.Factory<Integer, QrVisitRecord>() {
            @Override
            public LimitOffsetDataSource<QrVisitRecord> create() {
                // Tracks the same table as the other factories, so any write made through this DAO
                // invalidates the current page source.
                return new LimitOffsetDataSource<QrVisitRecord>(QrVisitDaoImpl.this.database, query, false, "ir_qr_visit_record") {
                    @Override
                    public List<QrVisitRecord> convertRows(Cursor cursor) {
                        // Same row mapping as the other readers; a change to the table's columns
                        // needs the same change in every one of these blocks.
                        int qrCodeIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "qr_code_id");
                        int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
                        int verifyImageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "verify_image");
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int timeConsumingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_consuming");
                        List<QrVisitRecord> result = new ArrayList<>(cursor.getCount());

                        while(cursor.moveToNext()) {
                            QrVisitRecord record = new QrVisitRecord();
                            record.setQrCodeId(cursor.getInt(qrCodeIdIndex));
                            record.setTime(cursor.getLong(timeIndex));
                            record.setVerifyImage(cursor.getString(verifyImageIndex));
                            Long id;
                            if (cursor.isNull(idIndex)) {
                                id = null;
                            } else {
                                id = cursor.getLong(idIndex);
                            }

                            record.setId(id);
                            Long timeConsuming;
                            if (cursor.isNull(timeConsumingIndex)) {
                                timeConsuming = null;
                            } else {
                                timeConsuming = cursor.getLong(timeConsumingIndex);
                            }

                            record.setTimeConsuming(timeConsuming);
                            result.add(record);
                        }

                        return result;
                    }
                };
            }
        };
    }

    /**
     * Paging factory over records at or after minTime, newest first.
     */
    @Override
    public DataSource.Factory<Integer, QrVisitRecord> getAllByMinTime(long minTime) {
        // The lower bound is inclusive: a record with time equal to minTime is included.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM ir_qr_visit_record WHERE time >= ? order by time desc", 1);
        query.bindLong(1, minTime);
        return new DataSource.Factory<Integer, QrVisitRecord>() {
            @Override
            public LimitOffsetDataSource<QrVisitRecord> create() {
                // minTime was bound when the factory was built, so later sources keep that value
                // after invalidation.
                return new LimitOffsetDataSource<QrVisitRecord>(QrVisitDaoImpl.this.database, query, false, "ir_qr_visit_record") {
                    @Override
                    public List<QrVisitRecord> convertRows(Cursor cursor) {
                        int qrCodeIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "qr_code_id");
                        int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
                        int verifyImageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "verify_image");
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int timeConsumingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_consuming");
                        List<QrVisitRecord> result = new ArrayList<>(cursor.getCount());

                        while(cursor.moveToNext()) {
                            QrVisitRecord record = new QrVisitRecord();
                            record.setQrCodeId(cursor.getInt(qrCodeIdIndex));
                            record.setTime(cursor.getLong(timeIndex));
                            record.setVerifyImage(cursor.getString(verifyImageIndex));
                            Long id;
                            if (cursor.isNull(idIndex)) {
                                id = null;
                            } else {
                                id = cursor.getLong(idIndex);
                            }

                            record.setId(id);
                            Long timeConsuming;
                            if (cursor.isNull(timeConsumingIndex)) {
                                timeConsuming = null;
                            } else {
                                timeConsuming = cursor.getLong(timeConsumingIndex);
                            }

                            record.setTimeConsuming(timeConsuming);
                            result.add(record);
                        }

                        return result;
                    }
                };
            }
        };
    }

    /**
     * Paging factory over records whose time falls in a closed range, newest first.
     */
    @Override
    public DataSource.Factory<Integer, QrVisitRecord> getAll(long startTime, long endTime) {
        // BETWEEN includes both ends: startTime 100 and endTime 200 return times 100 and 200, and
        // a startTime above endTime returns no rows.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM ir_qr_visit_record WHERE time BETWEEN ? AND ? order by time desc", 2);
        query.bindLong(1, startTime);
        query.bindLong(2, endTime);
        return new DataSource.Factory<Integer, QrVisitRecord>() {
            @Override
            public LimitOffsetDataSource<QrVisitRecord> create() {
                // Both bounds were bound once above and are reused by every source this factory
                // creates.
                return new LimitOffsetDataSource<QrVisitRecord>(QrVisitDaoImpl.this.database, query, false, "ir_qr_visit_record") {
                    @Override
                    public List<QrVisitRecord> convertRows(Cursor cursor) {
                        int qrCodeIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "qr_code_id");
                        int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
                        int verifyImageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "verify_image");
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int timeConsumingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_consuming");
                        List<QrVisitRecord> result = new ArrayList<>(cursor.getCount());

                        while(cursor.moveToNext()) {
                            QrVisitRecord record = new QrVisitRecord();
                            record.setQrCodeId(cursor.getInt(qrCodeIdIndex));
                            record.setTime(cursor.getLong(timeIndex));
                            record.setVerifyImage(cursor.getString(verifyImageIndex));
                            Long id;
                            if (cursor.isNull(idIndex)) {
                                id = null;
                            } else {
                                id = cursor.getLong(idIndex);
                            }

                            record.setId(id);
                            Long timeConsuming;
                            if (cursor.isNull(timeConsumingIndex)) {
                                timeConsuming = null;
                            } else {
                                timeConsuming = cursor.getLong(timeConsumingIndex);
                            }

                            record.setTimeConsuming(timeConsuming);
                            result.add(record);
                        }

                        return result;
                    }
                };
            }
        };
    }

    /**
     * Paging factory over records strictly before maxTime, newest first.
     */
    @Override
    public DataSource.Factory<Integer, QrVisitRecord> getAllByMaxTime(long maxTime) {
        // The bound is strict: with maxTime 500, a record at time 500 is left out, so this and
        // getAllByMinTime(500) split the table with no overlap.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM ir_qr_visit_record WHERE time < ? order by time desc", 1);
        query.bindLong(1, maxTime);
        return new DataSource.Factory<Integer, QrVisitRecord>() {
            @Override
            public LimitOffsetDataSource<QrVisitRecord> create() {
                // Like the other factories, maxTime stays fixed for every source created after
                // invalidation.
                return new LimitOffsetDataSource<QrVisitRecord>(QrVisitDaoImpl.this.database, query, false, "ir_qr_visit_record") {
                    @Override
                    public List<QrVisitRecord> convertRows(Cursor cursor) {
                        int qrCodeIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "qr_code_id");
                        int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
                        int verifyImageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "verify_image");
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int timeConsumingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_consuming");
                        List<QrVisitRecord> result = new ArrayList<>(cursor.getCount());

                        while(cursor.moveToNext()) {
                            QrVisitRecord record = new QrVisitRecord();
                            record.setQrCodeId(cursor.getInt(qrCodeIdIndex));
                            record.setTime(cursor.getLong(timeIndex));
                            record.setVerifyImage(cursor.getString(verifyImageIndex));
                            Long id;
                            if (cursor.isNull(idIndex)) {
                                id = null;
                            } else {
                                id = cursor.getLong(idIndex);
                            }

                            record.setId(id);
                            Long timeConsuming;
                            if (cursor.isNull(timeConsumingIndex)) {
                                timeConsuming = null;
                            } else {
                                timeConsuming = cursor.getLong(timeConsumingIndex);
                            }

                            record.setTimeConsuming(timeConsuming);
                            result.add(record);
                        }

                        return result;
                    }
                };
            }
        };
    }

    /**
     * Loads every record into memory at once, newest time first, so the list grows with the table.
     */
    @Override
    public List<QrVisitRecord> getAllData() {
        // Same SQL as getAll(), but read eagerly through one cursor instead of page by page.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM ir_qr_visit_record order by time desc", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);

        List<QrVisitRecord> result;
        try {
            int qrCodeIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "qr_code_id");
            int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int verifyImageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "verify_image");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int timeConsumingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_consuming");
            result = new ArrayList<>(cursor.getCount());

            while(cursor.moveToNext()) {
                QrVisitRecord record = new QrVisitRecord();
                record.setQrCodeId(cursor.getInt(qrCodeIdIndex));
                record.setTime(cursor.getLong(timeIndex));
                record.setVerifyImage(cursor.getString(verifyImageIndex));
                if (cursor.isNull(idIndex)) {
                    record.setId(null);
                } else {
                    record.setId(cursor.getLong(idIndex));
                }

                if (cursor.isNull(timeConsumingIndex)) {
                    record.setTimeConsuming(null);
                } else {
                    record.setTimeConsuming(cursor.getLong(timeConsumingIndex));
                }

                result.add(record);
            }
        } finally {
            cursor.close();
            query.release();
        }

        return result;
    }

    /**
     * Counts all rows with one aggregate query rather than loading records.
     */
    @Override
    public int getCount() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM ir_qr_visit_record", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);

        int count;
        try {
            // COUNT(*) always yields one row; the moveToFirst check still leaves the count at 0 if
            // the cursor is empty.
            boolean hasRow = cursor.moveToFirst();
            count = 0;
            if (hasRow) {
                count = cursor.getInt(0);
            }
        } finally {
            cursor.close();
            query.release();
        }

        return count;
    }

    /**
     * Selects every column of records with time in the closed range startTime to endTime, in no
     * set order, and loads them into one list.
     */
    @Override
    public List<QrVisitRecord> getIdWithVerifyImage(long startTime, long endTime) {
        // No ORDER BY here, unlike the paging variant over the same range, so callers cannot rely
        // on time order.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM ir_qr_visit_record WHERE time BETWEEN ? AND ?", 2);
        query.bindLong(1, startTime);
        query.bindLong(2, endTime);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);

        List<QrVisitRecord> result;
        try {
            int qrCodeIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "qr_code_id");
            int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int verifyImageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "verify_image");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int timeConsumingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_consuming");
            result = new ArrayList<>(cursor.getCount());

            while(cursor.moveToNext()) {
                QrVisitRecord record = new QrVisitRecord();
                record.setQrCodeId(cursor.getInt(qrCodeIdIndex));
                record.setTime(cursor.getLong(timeIndex));
                record.setVerifyImage(cursor.getString(verifyImageIndex));
                if (cursor.isNull(idIndex)) {
                    record.setId(null);
                } else {
                    record.setId(cursor.getLong(idIndex));
                }

                if (cursor.isNull(timeConsumingIndex)) {
                    record.setTimeConsuming(null);
                } else {
                    record.setTimeConsuming(cursor.getLong(timeConsumingIndex));
                }

                result.add(record);
            }
        } finally {
            cursor.close();
            query.release();
        }

        return result;
    }

    /**
     * Eagerly loads every record strictly before maxTime, in no set order.
     */
    @Override
    public List<QrVisitRecord> getIdWithVerifyImageByMaxTime(long maxTime) {
        // Strict bound, matching getAllByMaxTime, so a record at exactly maxTime is not returned.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM ir_qr_visit_record WHERE time < ?", 1);
        query.bindLong(1, maxTime);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);

        List<QrVisitRecord> result;
        try {
            int qrCodeIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "qr_code_id");
            int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int verifyImageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "verify_image");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int timeConsumingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_consuming");
            result = new ArrayList<>(cursor.getCount());

            while(cursor.moveToNext()) {
                QrVisitRecord record = new QrVisitRecord();
                record.setQrCodeId(cursor.getInt(qrCodeIdIndex));
                record.setTime(cursor.getLong(timeIndex));
                record.setVerifyImage(cursor.getString(verifyImageIndex));
                if (cursor.isNull(idIndex)) {
                    record.setId(null);
                } else {
                    record.setId(cursor.getLong(idIndex));
                }

                if (cursor.isNull(timeConsumingIndex)) {
                    record.setTimeConsuming(null);
                } else {
                    record.setTimeConsuming(cursor.getLong(timeConsumingIndex));
                }

                result.add(record);
            }
        } finally {
            cursor.close();
            query.release();
        }

        return result;
    }

    /**
     * Eagerly loads every record at or after minTime, in no set order.
     */
    @Override
    public List<QrVisitRecord> getIdWithVerifyImageByMinTime(long minTime) {
        // Inclusive bound, so this and getIdWithVerifyImageByMaxTime with the same value together
        // cover each row exactly once.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM ir_qr_visit_record WHERE time >= ?", 1);
        query.bindLong(1, minTime);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);

        List<QrVisitRecord> result;
        try {
            int qrCodeIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "qr_code_id");
            int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int verifyImageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "verify_image");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int timeConsumingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_consuming");
            result = new ArrayList<>(cursor.getCount());

            while(cursor.moveToNext()) {
                QrVisitRecord record = new QrVisitRecord();
                record.setQrCodeId(cursor.getInt(qrCodeIdIndex));
                record.setTime(cursor.getLong(timeIndex));
                record.setVerifyImage(cursor.getString(verifyImageIndex));
                if (cursor.isNull(idIndex)) {
                    record.setId(null);
                } else {
                    record.setId(cursor.getLong(idIndex));
                }

                if (cursor.isNull(timeConsumingIndex)) {
                    record.setTimeConsuming(null);
                } else {
                    record.setTimeConsuming(cursor.getLong(timeConsumingIndex));
                }

                result.add(record);
            }
        } finally {
            cursor.close();
            query.release();
        }

        return result;
    }
}

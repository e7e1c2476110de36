/*
 * Room data access for the simple_verification_record table. It counts rows, inserts or replaces a
 * record of a user id and a verification time, and deletes records older than a cutoff. The
 * constructor builds the insert adapter and the reusable delete statement once against the shared
 * RoomDatabase. Each write first asserts that no suspending transaction is open, then runs inside
 * its own transaction.
 */
package com.dratalin;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class VerificationRecordDao implements RecordDaoHelper {

    public final RoomDatabase database;
    public final EntityInsertionAdapter<RecordEntity> insertionAdapter;

    public final SharedSQLiteStatement deleteAdapter;

    public VerificationRecordDao(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<RecordEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, RecordEntity entity) {
                // A null user id is bound as SQL NULL instead of being passed to bindString.
                if (entity.getUserId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getUserId());
                }
                statement.bindLong(2, entity.getVerificationTime());
            }

            @Override
            public String createQuery() {
                // OR REPLACE makes a conflict on a unique key overwrite the existing row instead
                // of failing.
                return "INSERT OR REPLACE INTO `simple_verification_record` (`user_id`,`verification_time`) VALUES (?,?)";
            }
        };
        this.deleteAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM simple_verification_record WHERE verification_time < ?";
            }
        };
    }

    @Override
    public int getCount() {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM simple_verification_record", 0);
        this.database.assertNotSuspendingTransaction();
        // The finally block closes the cursor and then hands the query back to Room's pool.
        Cursor query = DBUtil.query(this.database, acquire, false, null);
        try {
            if (query.moveToFirst()) {
                return query.getInt(0);
            }
            return 0;
        } finally {
            query.close();
            acquire.release();
        }
    }

    @Override
    public void insert(RecordEntity accountEntity) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(accountEntity);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteOldRecord(long before) {
        this.database.assertNotSuspendingTransaction();
        // The shared statement is released in the finally block so later calls can reuse it. With
        // before = 1000, rows with verification_time 999 or less are deleted, while a row at
        // exactly 1000 stays.
        SupportSQLiteStatement acquire = this.deleteAdapter.acquire();
        acquire.bindLong(1, before);
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAdapter.release(acquire);
        }
    }
}

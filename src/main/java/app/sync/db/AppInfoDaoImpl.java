/*
 * Reads and writes rows of the info_app_entity table through a RoomDatabase. Each write first
 * asserts it is not inside a suspending transaction. It then opens a transaction, runs one adapter
 * or shared statement, marks the transaction successful and ends it in finally, so a throwing
 * write is rolled back. The adapters and statements are built once in the constructor over the
 * same database and reused by every call. fetchAllApps is the only read and maps every row, column
 * by column, into AppInfoEntity objects.
 */
package app.sync.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.util.CursorUtil;

import app.db.util.FtsTriggerUtil;

import com.melvetro.sync.apps.data.db.dao.AppInfoDao;
import com.melvetro.sync.apps.data.db.entity.AppInfoEntity;

import java.util.ArrayList;
import java.util.List;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class AppInfoDaoImpl implements AppInfoDao {
    /**
     * Every adapter and statement below is built over this same database, so the transactions
     * opened on it cover their writes.
     */
    public final RoomDatabase db;
    public final AppInfoInsertAdapter insertAdapter;
    public final AppInfoDeleteAdapter deleteAdapter;
    public final AppInfoUpdateAdapter updateAdapter;
    public final DeleteBySyncIdStatement deleteBySyncIdStatement;
    public final DeleteAllStatement deleteAllStatement;

    public AppInfoDaoImpl(@NonNull RoomDatabase supportDatabase) {
        this.db = supportDatabase;
        this.insertAdapter = new AppInfoInsertAdapter(supportDatabase);
        this.deleteAdapter = new AppInfoDeleteAdapter(supportDatabase);
        this.updateAdapter = new AppInfoUpdateAdapter(supportDatabase);
        this.deleteBySyncIdStatement = new DeleteBySyncIdStatement(supportDatabase);
        this.deleteAllStatement = new DeleteAllStatement(supportDatabase);
    }

    @Override
    public final void delete(AppInfoEntity entity) {
        db.assertNotSuspendingTransaction();
        // beginTransaction() runs before the try and setTransactionSuccessful() only after the write returns. endTransaction() sits in finally, so it
        // runs even when the write throws.
        db.beginTransaction();

        try {
            // handle binds the entity's syncId and pkgName into the delete statement; the
            // affected-row count it returns is discarded.
            deleteAdapter.handle(entity);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public final void deleteAll() {
        this.db.assertNotSuspendingTransaction();
        // The acquired statement goes back through release() in the outer finally, whether the write
        // succeeds or fails.
        SupportSQLiteStatement acquire = this.deleteAllStatement.acquire();

        try {
            this.db.beginTransaction();

            try {
                // Removes every row of info_app_entity; nothing is bound because the statement has
                // no parameters.
                acquire.executeUpdateDelete();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            deleteAllStatement.release(acquire);
        }
    }

    @Override
    public final void deleteDataOf(String syncId) {
        db.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = deleteBySyncIdStatement.acquire();

        // A null syncId binds SQL NULL, and syncId = NULL is never true, so that call deletes
        // nothing.
        if (syncId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, syncId);
        }

        try {
            db.beginTransaction();

            try {
                acquire.executeUpdateDelete();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            deleteBySyncIdStatement.release(acquire);
        }
    }

    @Override
    public final List<AppInfoEntity> fetchAllApps() {
        // The query has no parameters, so it is acquired with 0 argument slots; it is released in
        // the finally below.
        RoomSQLiteQuery sqlQuery = RoomSQLiteQuery.acquire("SELECT * FROM info_app_entity", 0);
        db.assertNotSuspendingTransaction();
        Cursor query = FtsTriggerUtil.queryCopyingWindows(db, sqlQuery, false);

        try {
            // Indexes are looked up by name once before the loop, so the column order of SELECT *
            // doesn't matter; a missing column throws here before any row is read.
            int cid = CursorUtil.getColumnIndexOrThrow(query, "cid");
            int syncId = CursorUtil.getColumnIndexOrThrow(query, "syncId");
            int pkgName = CursorUtil.getColumnIndexOrThrow(query, "pkgName");
            int name = CursorUtil.getColumnIndexOrThrow(query, "name");
            int applicationPath = CursorUtil.getColumnIndexOrThrow(query, "applicationPath");
            int versionCode = CursorUtil.getColumnIndexOrThrow(query, "versionCode");
            int versionName = CursorUtil.getColumnIndexOrThrow(query, "versionName");
            int installTime = CursorUtil.getColumnIndexOrThrow(query, "installTime");
            int lastUpdateTime = CursorUtil.getColumnIndexOrThrow(query, "lastUpdateTime");

            // Pre-sized to the row count; an empty table gives an empty list, never null.
            ArrayList<AppInfoEntity> result = new ArrayList<>(query.getCount());

            while (query.moveToNext()) {
                // Every column is read as a String, and each isNull check keeps SQL NULL as Java
                // null.
                boolean isCidNull = query.isNull(cid);
                String cidValue = isCidNull ? null : query.getString(cid);

                boolean isSyncIdNull = query.isNull(syncId);
                String syncIdValue = isSyncIdNull ? null : query.getString(syncId);

                boolean isPkgNameNull = query.isNull(pkgName);
                String pkgNameValue = isPkgNameNull ? null : query.getString(pkgName);

                boolean isNameNull = query.isNull(name);
                String nameValue = isNameNull ? null : query.getString(name);

                boolean isApplicationPathNull = query.isNull(applicationPath);
                String applicationPathValue = isApplicationPathNull ? null : query.getString(applicationPath);

                boolean isVersionCodeNull = query.isNull(versionCode);
                String versionCodeValue = isVersionCodeNull ? null : query.getString(versionCode);

                boolean isVersionNameNull = query.isNull(versionName);
                String versionNameValue = isVersionNameNull ? null : query.getString(versionName);

                boolean isInstallTimeNull = query.isNull(installTime);
                String installTimeValue = isInstallTimeNull ? null : query.getString(installTime);

                boolean isLastUpdateTimeNull = query.isNull(lastUpdateTime);
                String lastUpdateTimeValue = isLastUpdateTimeNull ? null : query.getString(lastUpdateTime);

                // Arguments must follow AppInfoEntity's constructor order, the same column order
                // the insert adapter binds.
                AppInfoEntity entity = new AppInfoEntity(
                        cidValue,
                        syncIdValue,
                        pkgNameValue,
                        nameValue,
                        applicationPathValue,
                        versionCodeValue,
                        versionNameValue,
                        installTimeValue,
                        lastUpdateTimeValue
                );
                result.add(entity);
            }
            return result;
        } finally {
            // The cursor is closed and the query released even when mapping a row throws.
            query.close();
            sqlQuery.release();
        }
    }

    @Override
    public final void insert(AppInfoEntity entity) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();

        try {
            // The insert adapter uses INSERT OR REPLACE, so a row that clashes on a unique key is
            // replaced rather than failing.
            insertAdapter.insert(entity);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public final List<Long> insertAll(List<? extends AppInfoEntity> list) {
        db.assertNotSuspendingTransaction();
        // All entities are inserted in one transaction, so a failure on any of them rolls back the
        // whole list; the returned ids follow the list order.
        db.beginTransaction();

        List<Long> res;
        try {
            // The result is taken inside the try but returned only after endTransaction() has run.
            res = insertAdapter.insertAndReturnIdsList(list);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return res;
    }

    @Override
    public final void update(AppInfoEntity entity) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();

        try {
            // Rows are matched on the entity's syncId and pkgName; if none match, nothing changes
            // and no error is raised.
            updateAdapter.handle(entity);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}

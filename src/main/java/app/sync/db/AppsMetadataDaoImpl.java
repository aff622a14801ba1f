/*
 * Reads and writes the sync_apps_metadata table through a RoomDatabase. Writes follow the
 * transaction pattern in the class comment and hand the entity to an insert, delete or update
 * adapter built once in the constructor. The only read, getAppsMetadata, fetches the row for a
 * syncId and maps its six columns into an AppsSyncMetadataEntity, or returns null.
 */
package app.sync.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.util.CursorUtil;

import app.db.util.FtsTriggerUtil;

import com.melvetro.sync.apps.data.db.dao.AppsMetadataDao;
import com.melvetro.sync.apps.data.db.entity.AppsSyncMetadataEntity;

import java.util.List;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

/**
 * Same call order as AppInfoDaoImpl: assertNotSuspendingTransaction(), then beginTransaction() before the try, setTransactionSuccessful() after the write, and endTransaction() in
 * finally.
 */
public final class AppsMetadataDaoImpl implements AppsMetadataDao {

    /**
     * Shared by the three adapters, which run their statements against this database.
     */
    public final RoomDatabase db;
    public final AppsMetadataInsertAdapter insertAdapter;
    public final AppsMetadataDeleteAdapter deleteAdapter;
    public final AppsMetadataUpdateAdapter updateAdapter;

    public AppsMetadataDaoImpl(@NonNull RoomDatabase supportDatabase) {
        this.db = supportDatabase;
        this.insertAdapter = new AppsMetadataInsertAdapter(supportDatabase);
        this.deleteAdapter = new AppsMetadataDeleteAdapter(supportDatabase);
        this.updateAdapter = new AppsMetadataUpdateAdapter(supportDatabase);
    }

    @Override
    public final void delete(AppsSyncMetadataEntity entity) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();

        try {
            // The delete adapter matches on syncId alone, so every row with the entity's syncId is
            // removed, whatever its other fields hold.
            this.deleteAdapter.handle(entity);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public final AppsSyncMetadataEntity getAppsMetadata(String syncId) {
        // One argument slot for the syncId; the query is released in the finally below.
        RoomSQLiteQuery sqlQuery = RoomSQLiteQuery.acquire("SELECT * FROM sync_apps_metadata WHERE syncId = ?", 1);

        // A null syncId binds SQL NULL, which syncId = ? never matches, so the method then returns
        // null.
        if (syncId == null) {
            sqlQuery.bindNull(1);
        } else {
            sqlQuery.bindString(1, syncId);
        }

        this.db.assertNotSuspendingTransaction();
        Cursor query = FtsTriggerUtil.queryCopyingWindows(db, sqlQuery, false);
        try {
            // Columns are found by name, so their order in SELECT * doesn't matter; a missing
            // column throws before any row is read.
            int cid = CursorUtil.getColumnIndexOrThrow(query, "cid");
            int syncid = CursorUtil.getColumnIndexOrThrow(query, "syncId");
            int numApps = CursorUtil.getColumnIndexOrThrow(query, "numApps");
            int appSyncTime = CursorUtil.getColumnIndexOrThrow(query, "appSyncTime");
            int syncState = CursorUtil.getColumnIndexOrThrow(query, "syncState");
            int errorMessage = CursorUtil.getColumnIndexOrThrow(query, "errorMessage");

            AppsSyncMetadataEntity entity = null;

            // Only the first row is used; with no row the result is null, and any further rows
            // with the same syncId are ignored.
            if (query.moveToFirst()) {
                // Arguments follow AppsSyncMetadataEntity's constructor order; every column,
                // numApps and appSyncTime included, is read as a String with SQL NULL kept as
                // null.
                entity = new AppsSyncMetadataEntity(
                        query.isNull(cid) ? null : query.getString(cid),
                        query.isNull(syncid) ? null : query.getString(syncid),
                        query.isNull(numApps) ? null : query.getString(numApps),
                        query.isNull(appSyncTime) ? null : query.getString(appSyncTime),
                        query.isNull(syncState) ? null : query.getString(syncState),
                        query.isNull(errorMessage) ? null : query.getString(errorMessage)
                );
            }
            return entity;
        } finally {
            query.close();
            sqlQuery.release();
        }
    }

    @Override
    public final void insert(AppsSyncMetadataEntity entity) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();

        try {
            // INSERT OR REPLACE in the adapter replaces a row that clashes on a unique key instead
            // of failing.
            this.insertAdapter.insert(entity);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public final List<Long> insertAll(List<? extends AppsSyncMetadataEntity> list) {
        List<Long> ids;

        this.db.assertNotSuspendingTransaction();
        // All rows go in within one transaction, so one failure rolls back the whole list.
        this.db.beginTransaction();

        try {
            // The ids are taken inside the try but returned only after endTransaction() has run.
            ids = this.insertAdapter.insertAndReturnIdsList(list);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }

        return ids;
    }

    @Override
    public final void update(AppsSyncMetadataEntity entity) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();

        try {
            // Matches on the entity's syncId; if no row has it, nothing changes and no error is
            // raised.
            this.updateAdapter.handle(entity);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }
}

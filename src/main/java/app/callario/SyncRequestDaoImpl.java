/*
 * Stores and reads rows of the sync_request_entity table through a Room database. Whole-row writes
 * go through three entity adapters: insert replaces a clashing row, update rewrites all 26 columns
 * of rows holding the entity's syncId, and delete removes rows by syncId. Ten narrow setters each
 * take a statement from a holder, bind a few values plus a syncId, run it and give it back. Every
 * write runs inside a transaction it opens, and every read acquires a pooled query, walks a
 * cursor, then closes the cursor and releases the query. Values travel as strings or NULL, except
 * the long from getLastSyncTime.
 */
package app.callario;

import android.database.Cursor;

import androidx.annotation.NonNull;

import app.db.util.FtsTriggerUtil;

import com.melvetro.sync.data.db.dao.SyncRequestDao;
import com.melvetro.sync.data.db.entity.SyncRequestEntity;

import java.util.ArrayList;
import java.util.List;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Keeps no row data between calls. Its only state is the database and the thirteen helpers built
 * in the constructor, and each method hands back what it takes from those helpers before it
 * returns.
 */
public final class SyncRequestDaoImpl implements SyncRequestDao {
    /**
     * The one database every method works through: writes open and end their transactions on it,
     * and reads run their queries on it. Every adapter and statement holder below is built on this
     * same instance, so a transaction begun here covers their work on the same thread.
     */
    public final RoomDatabase __db;

    /**
     * Writes whole entities with INSERT OR REPLACE and is used by insert and insertAll. It binds
     * all 26 values per entity, so a row it writes never keeps any old column value.
     */
    public final SyncRequestInsertionAdapter __insertionAdapterOfSyncRequestEntity;

    /**
     * Removes rows by syncId alone; the other 25 fields of the entity passed to delete play no
     * part in which rows go.
     */
    public final SyncRequestDeletionAdapter __deletionAdapterOfSyncRequestEntity;

    /**
     * Rewrites all 26 columns of the rows whose syncId equals the entity's; used only by update.
     */
    public final SyncRequestUpdateAdapter __updateAdapterOfSyncRequestEntity;

    /**
     * Each of the ten statement holders below owns one fixed UPDATE and is used by exactly one
     * setter. That setter takes a statement with acquire(), binds it, runs it and gives it back
     * with release(). This one backs updatePhonePermission and writes isPhoneEnabled only.
     */
    public final UpdatePhoneEnabledStatement __preparedStmtOfUpdatePhonePermission;

    /**
     * Backs updateSMSPermission and writes isSMSEnabled only. The holder below also writes
     * isSMSEnabled, but together with the SMS counts and time.
     */
    public final UpdateSmsEnabledStatement __preparedStmtOfUpdateSMSPermission;

    /**
     * Backs setSyncTotalNumOfSMS. One call writes isSMSEnabled, numSms, numSyncSms and
     * smsSyncTime, so the four columns change in a single statement.
     */
    public final UpdateSmsStatsStatement __preparedStmtOfSetSyncTotalNumOfSMS;

    /**
     * Backs setDeviceDetail. It sets isPhoneEnabled alongside deviceId and ipAddress, so it also
     * overwrites what updatePhonePermission stored for that row.
     */
    public final UpdateDeviceDetailStatement __preparedStmtOfSetDeviceDetail;

    /**
     * Backs setSyncState. It is one of five holders here that write syncState, and the only one
     * that writes nothing else; the other four pair it with a time or the error message.
     */
    public final UpdateSyncStateStatement __preparedStmtOfSetSyncState;

    /**
     * Backs setSyncKind and writes the isSyncIncremental column.
     */
    public final UpdateSyncIncrementalStatement __preparedStmtOfSetSyncKind;

    /**
     * Backs setSyncPrepareStartState; writes syncState together with syncDataPrepareStartTime.
     */
    public final UpdateSyncPrepareStartStatement __preparedStmtOfSetSyncPrepareStartState;

    /**
     * Backs setSyncPreparedState; writes syncState together with syncDataPrepareCompleteTime.
     */
    public final UpdateSyncPrepareCompleteStatement __preparedStmtOfSetSyncPreparedState;

    /**
     * Backs setSyncCompleteState and writes syncState together with syncTime. syncTime is the
     * column that getLastSyncTime and both fetchLastSyncRequest overloads sort by.
     */
    public final UpdateSyncTimeStatement __preparedStmtOfSetSyncCompleteState;

    /**
     * Backs setSyncStateWithError; writes syncState together with errorMessage.
     */
    public final UpdateErrorMessageStatement __preparedStmtOfSetSyncStateWithError;

    /**
     * Builds each helper once on the given database, and no SQL runs here. The thirteen helpers
     * are final and kept for the life of this object, so a setter reuses its holder across calls
     * instead of creating one per call.
     */
    public SyncRequestDaoImpl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSyncRequestEntity = new SyncRequestInsertionAdapter(__db);
        this.__deletionAdapterOfSyncRequestEntity = new SyncRequestDeletionAdapter(__db);
        this.__updateAdapterOfSyncRequestEntity = new SyncRequestUpdateAdapter(__db);
        this.__preparedStmtOfUpdatePhonePermission = new UpdatePhoneEnabledStatement(__db);
        this.__preparedStmtOfUpdateSMSPermission = new UpdateSmsEnabledStatement(__db);
        this.__preparedStmtOfSetSyncTotalNumOfSMS = new UpdateSmsStatsStatement(__db);
        this.__preparedStmtOfSetDeviceDetail = new UpdateDeviceDetailStatement(__db);
        this.__preparedStmtOfSetSyncState = new UpdateSyncStateStatement(__db);
        this.__preparedStmtOfSetSyncKind = new UpdateSyncIncrementalStatement(__db);
        this.__preparedStmtOfSetSyncPrepareStartState = new UpdateSyncPrepareStartStatement(__db);
        this.__preparedStmtOfSetSyncPreparedState = new UpdateSyncPrepareCompleteStatement(__db);
        this.__preparedStmtOfSetSyncCompleteState = new UpdateSyncTimeStatement(__db);
        this.__preparedStmtOfSetSyncStateWithError = new UpdateErrorMessageStatement(__db);
    }

    /**
     * Writes one entity as a full row. A row that clashes with it on a unique or primary key is
     * replaced rather than raising an error. The write happens inside a transaction opened here,
     * and any row id the adapter could report is not returned.
     */
    @Override
    public void insert(final SyncRequestEntity syncReqEntity) {
        // Room's check for a blocking call made from a coroutine context inherited from a
        // suspending transaction. It throws before any transaction is opened here, so nothing is
        // left half done.
        __db.assertNotSuspendingTransaction();
        // Android SQLite transactions nest. If the caller already holds one on this thread, this
        // call joins it and the real commit waits for the outermost endTransaction(). A failure
        // here skips setTransactionSuccessful() and makes the whole outer transaction roll back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfSyncRequestEntity.insert(syncReqEntity);
            // Reached only when the adapter call did not throw. The finally below runs in both
            // cases, so endTransaction() always follows beginTransaction().
            __db.setTransactionSuccessful();
        } finally {
            // Commits if setTransactionSuccessful() ran and rolls back otherwise; an exception
            // from the adapter still propagates to the caller after this.
            __db.endTransaction();
        }
    }

    /**
     * One beginTransaction()/setTransactionSuccessful()/endTransaction() bracket covers the whole list: either every element gets through to setTransactionSuccessful(), or
     * an exception skips it. Each element follows the same replace-on-clash rule as insert. An
     * empty list still enters and leaves the bracket.
     */
    @Override
    public List<Long> insertAll(final List<? extends SyncRequestEntity> syncReqEntities) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns one row id per element, in list order. For example, three entities give a
            // list of three ids, and an empty input gives an empty list.
            final List<Long> _result = __insertionAdapterOfSyncRequestEntity.insertAndReturnIdsList(syncReqEntities);
            __db.setTransactionSuccessful();
            // The result is taken before the finally runs endTransaction() and is returned after it.
            return _result;
        } finally {
            // If the insert of any element throws, this rolls back the rows already written for
            // earlier elements, because setTransactionSuccessful() was never reached.
            __db.endTransaction();
        }
    }

    /**
     * Deletes the rows whose syncId equals the entity's, inside a transaction opened here. The
     * adapter's count of deleted rows is dropped, so deleting an entity that has no row does
     * nothing and reports nothing.
     */
    @Override
    public void delete(final SyncRequestEntity entity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // If the entity's syncId is null, the adapter binds SQL NULL, and syncId = NULL is
            // never true in SQL. In that case no row is deleted and no error is raised.
            __deletionAdapterOfSyncRequestEntity.handle(entity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Every one of the 26 columns is assigned from the entity, so no column keeps its stored
     * value, even where the entity's field is null. The adapter uses UPDATE OR ABORT, so a
     * constraint failure throws and setTransactionSuccessful() is skipped.
     */
    @Override
    public void update(final SyncRequestEntity syncReqEntity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The same entity supplies both the new syncId and the WHERE syncId, so this never
            // moves a row to a different syncId. It only rewrites rows that already hold that id,
            // and an id with no row changes nothing without error.
            __updateAdapterOfSyncRequestEntity.handle(syncReqEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Sets isPhoneEnabled on the rows whose syncId matches. Like every setter below, it binds all
     * values first, then runs the statement in a transaction opened here, and finally returns the
     * statement to its holder.
     */
    @Override
    public void updatePhonePermission(final String isPhoneEnabled, final String syncId) {
        __db.assertNotSuspendingTransaction();
        // Taken from its holder before binding. The outer finally passes it back through release()
        // whether or not execution throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePhonePermission.acquire();
        // Placeholder positions are 1-based and follow the SQL text, not the parameter list. Here
        // 1 is isPhoneEnabled = ? and 2 is syncId = ?.
        int _argIndex = 1;
        // A null value is bound as SQL NULL, which clears the column rather than storing the text
        // null.
        if (isPhoneEnabled == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, isPhoneEnabled);
        }
        // In every setter here, the syncId of the WHERE clause is the last placeholder bound.
        _argIndex = 2;
        if (syncId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, syncId);
        }
        // Binding happens before the transaction opens. The transaction is nested inside the try
        // that releases the statement, so endTransaction() runs before release() on every path.
        try {
            __db.beginTransaction();
            try {
                // The returned count of changed rows is discarded. An unknown syncId, or a null
                // one bound as NULL, matches no row and changes nothing without any signal to the
                // caller.
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            // Hands the statement back so the next call can reuse it. acquire() reuses a statement
            // only after it has been released; while it is still held, acquire() compiles a fresh
            // one.
            __preparedStmtOfUpdatePhonePermission.release(_stmt);
        }
    }

    /**
     * Sets isSMSEnabled alone on the rows with the given syncId, using the same bind, transaction
     * and release steps as updatePhonePermission. numSms and the other SMS columns stay as they
     * are.
     */
    @Override
    public void updateSMSPermission(final String isSMSEnabled, final String syncId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSMSPermission.acquire();
        // Position 1 is isSMSEnabled = ? and position 2 is the syncId in the WHERE clause.
        int _argIndex = 1;
        if (isSMSEnabled == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, isSMSEnabled);
        }
        _argIndex = 2;
        if (syncId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, syncId);
        }
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfUpdateSMSPermission.release(_stmt);
        }
    }

    /**
     * Writes the four SMS figures of one sync row in a single UPDATE. The parameter order differs
     * from the SQL order, so the binding below reorders them. A null for any of the four clears
     * that column rather than leaving it unchanged.
     */
    @Override
    public void setSyncTotalNumOfSMS(final String syncId, final String numSms,
                                     final String numSyncSms, final String isSMSEnabled, final String smsSyncTime) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetSyncTotalNumOfSMS.acquire();
        // Worked mapping from parameters to placeholders: syncId s1, numSms 40, numSyncSms 38,
        // isSMSEnabled true and smsSyncTime t bind as 1 = true, 2 = 40, 3 = 38, 4 = t and 5 = s1.
        // This matches SET isSMSEnabled, numSms, numSyncSms, smsSyncTime WHERE syncId.
        int _argIndex = 1;
        if (isSMSEnabled == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, isSMSEnabled);
        }
        _argIndex = 2;
        if (numSms == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, numSms);
        }
        _argIndex = 3;
        if (numSyncSms == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, numSyncSms);
        }
        _argIndex = 4;
        if (smsSyncTime == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, smsSyncTime);
        }
        // syncId is first in the parameter list but binds last, because the WHERE clause comes
        // after the four SET placeholders.
        _argIndex = 5;
        if (syncId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, syncId);
        }
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfSetSyncTotalNumOfSMS.release(_stmt);
        }
    }

    /**
     * Writes isPhoneEnabled, deviceId and ipAddress of one sync row together, so it also
     * overwrites whatever updatePhonePermission stored for that row. A null argument clears its
     * column.
     */
    @Override
    public void setDeviceDetail(final String syncId, final String deviceId, final String ipAddress,
                                final String isPhoneEnabled) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetDeviceDetail.acquire();
        // Parameters arrive as syncId, deviceId, ipAddress, isPhoneEnabled. They bind in the order
        // of the SQL text: 1 isPhoneEnabled, 2 deviceId, 3 ipAddress, 4 syncId.
        int _argIndex = 1;
        if (isPhoneEnabled == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, isPhoneEnabled);
        }
        _argIndex = 2;
        if (deviceId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, deviceId);
        }
        _argIndex = 3;
        if (ipAddress == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, ipAddress);
        }
        _argIndex = 4;
        if (syncId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, syncId);
        }
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfSetDeviceDetail.release(_stmt);
        }
    }

    /**
     * Sets syncState alone. The prepare-start, prepared, complete and error setters below also
     * write syncState, but each pairs it with a time or message in the same UPDATE, so neither
     * value of a pair can change without the other.
     */
    @Override
    public void setSyncState(final String syncId, final String syncState) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetSyncState.acquire();
        int _argIndex = 1;
        if (syncState == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, syncState);
        }
        _argIndex = 2;
        if (syncId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, syncId);
        }
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfSetSyncState.release(_stmt);
        }
    }

    /**
     * Sets isSyncIncremental. Unlike most setters here, the new value comes first in the parameter
     * list and syncId second, which matches the SQL order, so the binding is a straight 1 and 2.
     */
    @Override
    public void setSyncKind(final String isSyncIncremental, final String syncId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetSyncKind.acquire();
        int _argIndex = 1;
        if (isSyncIncremental == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, isSyncIncremental);
        }
        _argIndex = 2;
        if (syncId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, syncId);
        }
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfSetSyncKind.release(_stmt);
        }
    }

    /**
     * Sets syncState and syncDataPrepareStartTime in one UPDATE. A single statement either changes
     * both columns or, if it fails, neither.
     */
    @Override
    public void setSyncPrepareStartState(final String syncId, final String syncState,
                                         final String syncDataPrepareStartTime) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetSyncPrepareStartState.acquire();
        // Bound in SQL order: 1 syncState, 2 syncDataPrepareStartTime, 3 syncId, even though
        // syncId is the first parameter.
        int _argIndex = 1;
        if (syncState == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, syncState);
        }
        _argIndex = 2;
        if (syncDataPrepareStartTime == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, syncDataPrepareStartTime);
        }
        _argIndex = 3;
        if (syncId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, syncId);
        }
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfSetSyncPrepareStartState.release(_stmt);
        }
    }

    /**
     * Sets syncState and syncDataPrepareCompleteTime in one UPDATE. It is the counterpart of
     * setSyncPrepareStartState and leaves the start time written there untouched.
     */
    @Override
    public void setSyncPreparedState(final String syncId, final String syncState,
                                     final String syncDataPrepareCompleteTime) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetSyncPreparedState.acquire();
        int _argIndex = 1;
        if (syncState == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, syncState);
        }
        _argIndex = 2;
        if (syncDataPrepareCompleteTime == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, syncDataPrepareCompleteTime);
        }
        _argIndex = 3;
        if (syncId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, syncId);
        }
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfSetSyncPreparedState.release(_stmt);
        }
    }

    /**
     * Sets syncState and syncTime together. Rows are ordered by syncTime in getLastSyncTime and
     * both fetchLastSyncRequest overloads. A row whose syncTime is still NULL sorts after every
     * row that has one there.
     */
    @Override
    public void setSyncCompleteState(final String syncId, final String syncState,
                                     final String syncTime) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetSyncCompleteState.acquire();
        int _argIndex = 1;
        if (syncState == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, syncState);
        }
        _argIndex = 2;
        if (syncTime == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, syncTime);
        }
        _argIndex = 3;
        if (syncId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, syncId);
        }
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfSetSyncCompleteState.release(_stmt);
        }
    }

    /**
     * Sets syncState and errorMessage together in one UPDATE. A null errorMessage clears any
     * earlier message, because NULL is bound rather than the column being skipped.
     */
    @Override
    public void setSyncStateWithError(final String syncId, final String syncState,
                                      final String errorMessage) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetSyncStateWithError.acquire();
        int _argIndex = 1;
        if (syncState == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, syncState);
        }
        _argIndex = 2;
        if (errorMessage == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, errorMessage);
        }
        _argIndex = 3;
        if (syncId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, syncId);
        }
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfSetSyncStateWithError.release(_stmt);
        }
    }

    /**
     * Returns the row with the given syncId as a new entity, or null when no row matches. A null
     * syncId always gives null, because syncId = NULL matches nothing.
     */
    @Override
    public SyncRequestEntity getSyncReqEntity(final String syncId) {
        final String _sql = "SELECT * FROM sync_request_entity WHERE syncId = ?";
        // Takes a pooled query object sized for one argument. The finally block releases it after
        // the cursor is closed, which returns it to the pool for reuse.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (syncId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, syncId);
        }
        // The check runs after binding but before the query touches the database, so a call from
        // the wrong coroutine context fails without opening a cursor.
        __db.assertNotSuspendingTransaction();
        // The cursor is closed in the finally block on every path, including when a column lookup
        // below throws.
        final Cursor _cursor = FtsTriggerUtil.queryCopyingWindows(__db, _statement, false);
        try {
            // Column positions are looked up by name once, before any row is read, so the code
            // does not depend on the column order of SELECT *. A column missing from the result
            // makes the lookup throw instead of reading the wrong column.
            final int _cursorIndexOfCid = CursorUtil.getColumnIndexOrThrow(_cursor, "cid");
            final int _cursorIndexOfSyncId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncId");
            final int _cursorIndexOfRequestType = CursorUtil.getColumnIndexOrThrow(_cursor, "requestType");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfIpAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "ipAddress");
            final int _cursorIndexOfIsPhoneEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isPhoneEnabled");
            final int _cursorIndexOfIsSMSEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isSMSEnabled");
            final int _cursorIndexOfIsSyncIncremental = CursorUtil.getColumnIndexOrThrow(_cursor, "isSyncIncremental");
            final int _cursorIndexOfNumSms = CursorUtil.getColumnIndexOrThrow(_cursor, "numSms");
            final int _cursorIndexOfNumSyncSms = CursorUtil.getColumnIndexOrThrow(_cursor, "numSyncSms");
            final int _cursorIndexOfOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "osVersion");
            final int _cursorIndexOfSyncSdkVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "syncSdkVersion");
            final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion");
            final int _cursorIndexOfAppVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersionCode");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
            final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceId");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfAppType = CursorUtil.getColumnIndexOrThrow(_cursor, "appType");
            final int _cursorIndexOfIsRooted = CursorUtil.getColumnIndexOrThrow(_cursor, "isRooted");
            final int _cursorIndexOfSyncStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStartTime");
            final int _cursorIndexOfSmsSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "smsSyncTime");
            final int _cursorIndexOfSyncDataPrepareStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "syncDataPrepareStartTime");
            final int _cursorIndexOfSyncDataPrepareCompleteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "syncDataPrepareCompleteTime");
            final int _cursorIndexOfSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "syncTime");
            final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
            final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
            final SyncRequestEntity _result;
            // Only the first row is read, and any further rows sharing the syncId are ignored. The
            // query has no ORDER BY, so which row comes first is not fixed by the SQL.
            if (_cursor.moveToFirst()) {
                final String _tmpCid;
                // Every column is read the same way: SQL NULL becomes a Java null, and anything
                // else is read with getString, so a number stored in the column comes back as its
                // text form.
                if (_cursor.isNull(_cursorIndexOfCid)) {
                    _tmpCid = null;
                } else {
                    _tmpCid = _cursor.getString(_cursorIndexOfCid);
                }
                final String _tmpSyncId;
                if (_cursor.isNull(_cursorIndexOfSyncId)) {
                    _tmpSyncId = null;
                } else {
                    _tmpSyncId = _cursor.getString(_cursorIndexOfSyncId);
                }
                final String _tmpRequestType;
                if (_cursor.isNull(_cursorIndexOfRequestType)) {
                    _tmpRequestType = null;
                } else {
                    _tmpRequestType = _cursor.getString(_cursorIndexOfRequestType);
                }
                final String _tmpDeviceId;
                if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                    _tmpDeviceId = null;
                } else {
                    _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                }
                final String _tmpIpAddress;
                if (_cursor.isNull(_cursorIndexOfIpAddress)) {
                    _tmpIpAddress = null;
                } else {
                    _tmpIpAddress = _cursor.getString(_cursorIndexOfIpAddress);
                }
                final String _tmpIsPhoneEnabled;
                if (_cursor.isNull(_cursorIndexOfIsPhoneEnabled)) {
                    _tmpIsPhoneEnabled = null;
                } else {
                    _tmpIsPhoneEnabled = _cursor.getString(_cursorIndexOfIsPhoneEnabled);
                }
                final String _tmpIsSMSEnabled;
                if (_cursor.isNull(_cursorIndexOfIsSMSEnabled)) {
                    _tmpIsSMSEnabled = null;
                } else {
                    _tmpIsSMSEnabled = _cursor.getString(_cursorIndexOfIsSMSEnabled);
                }
                final String _tmpIsSyncIncremental;
                if (_cursor.isNull(_cursorIndexOfIsSyncIncremental)) {
                    _tmpIsSyncIncremental = null;
                } else {
                    _tmpIsSyncIncremental = _cursor.getString(_cursorIndexOfIsSyncIncremental);
                }
                final String _tmpNumSms;
                if (_cursor.isNull(_cursorIndexOfNumSms)) {
                    _tmpNumSms = null;
                } else {
                    _tmpNumSms = _cursor.getString(_cursorIndexOfNumSms);
                }
                final String _tmpNumSyncSms;
                if (_cursor.isNull(_cursorIndexOfNumSyncSms)) {
                    _tmpNumSyncSms = null;
                } else {
                    _tmpNumSyncSms = _cursor.getString(_cursorIndexOfNumSyncSms);
                }
                final String _tmpOsVersion;
                if (_cursor.isNull(_cursorIndexOfOsVersion)) {
                    _tmpOsVersion = null;
                } else {
                    _tmpOsVersion = _cursor.getString(_cursorIndexOfOsVersion);
                }
                final String _tmpSyncSdkVersion;
                if (_cursor.isNull(_cursorIndexOfSyncSdkVersion)) {
                    _tmpSyncSdkVersion = null;
                } else {
                    _tmpSyncSdkVersion = _cursor.getString(_cursorIndexOfSyncSdkVersion);
                }
                final String _tmpAppVersion;
                if (_cursor.isNull(_cursorIndexOfAppVersion)) {
                    _tmpAppVersion = null;
                } else {
                    _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
                }
                final String _tmpAppVersionCode;
                if (_cursor.isNull(_cursorIndexOfAppVersionCode)) {
                    _tmpAppVersionCode = null;
                } else {
                    _tmpAppVersionCode = _cursor.getString(_cursorIndexOfAppVersionCode);
                }
                final String _tmpSource;
                if (_cursor.isNull(_cursorIndexOfSource)) {
                    _tmpSource = null;
                } else {
                    _tmpSource = _cursor.getString(_cursorIndexOfSource);
                }
                final String _tmpSourceId;
                if (_cursor.isNull(_cursorIndexOfSourceId)) {
                    _tmpSourceId = null;
                } else {
                    _tmpSourceId = _cursor.getString(_cursorIndexOfSourceId);
                }
                final String _tmpFilePath;
                if (_cursor.isNull(_cursorIndexOfFilePath)) {
                    _tmpFilePath = null;
                } else {
                    _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                }
                final String _tmpAppType;
                if (_cursor.isNull(_cursorIndexOfAppType)) {
                    _tmpAppType = null;
                } else {
                    _tmpAppType = _cursor.getString(_cursorIndexOfAppType);
                }
                final String _tmpIsRooted;
                if (_cursor.isNull(_cursorIndexOfIsRooted)) {
                    _tmpIsRooted = null;
                } else {
                    _tmpIsRooted = _cursor.getString(_cursorIndexOfIsRooted);
                }
                final String _tmpSyncStartTime;
                if (_cursor.isNull(_cursorIndexOfSyncStartTime)) {
                    _tmpSyncStartTime = null;
                } else {
                    _tmpSyncStartTime = _cursor.getString(_cursorIndexOfSyncStartTime);
                }
                final String _tmpSmsSyncTime;
                if (_cursor.isNull(_cursorIndexOfSmsSyncTime)) {
                    _tmpSmsSyncTime = null;
                } else {
                    _tmpSmsSyncTime = _cursor.getString(_cursorIndexOfSmsSyncTime);
                }
                final String _tmpSyncDataPrepareStartTime;
                if (_cursor.isNull(_cursorIndexOfSyncDataPrepareStartTime)) {
                    _tmpSyncDataPrepareStartTime = null;
                } else {
                    _tmpSyncDataPrepareStartTime = _cursor.getString(_cursorIndexOfSyncDataPrepareStartTime);
                }
                final String _tmpSyncDataPrepareCompleteTime;
                if (_cursor.isNull(_cursorIndexOfSyncDataPrepareCompleteTime)) {
                    _tmpSyncDataPrepareCompleteTime = null;
                } else {
                    _tmpSyncDataPrepareCompleteTime = _cursor.getString(_cursorIndexOfSyncDataPrepareCompleteTime);
                }
                final String _tmpSyncTime;
                if (_cursor.isNull(_cursorIndexOfSyncTime)) {
                    _tmpSyncTime = null;
                } else {
                    _tmpSyncTime = _cursor.getString(_cursorIndexOfSyncTime);
                }
                final String _tmpSyncState;
                if (_cursor.isNull(_cursorIndexOfSyncState)) {
                    _tmpSyncState = null;
                } else {
                    _tmpSyncState = _cursor.getString(_cursorIndexOfSyncState);
                }
                final String _tmpErrorMessage;
                if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
                    _tmpErrorMessage = null;
                } else {
                    _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
                }
                // The 26 values are passed by position in table column order, so this argument
                // list must stay in step with the parameter order of the entity's constructor.
                // Every argument is a String, so a swap still compiles and silently puts values
                // into the wrong fields.
                _result = new SyncRequestEntity(_tmpCid, _tmpSyncId, _tmpRequestType, _tmpDeviceId, _tmpIpAddress, _tmpIsPhoneEnabled, _tmpIsSMSEnabled, _tmpIsSyncIncremental, _tmpNumSms, _tmpNumSyncSms, _tmpOsVersion, _tmpSyncSdkVersion, _tmpAppVersion, _tmpAppVersionCode, _tmpSource, _tmpSourceId, _tmpFilePath, _tmpAppType, _tmpIsRooted, _tmpSyncStartTime, _tmpSmsSyncTime, _tmpSyncDataPrepareStartTime, _tmpSyncDataPrepareCompleteTime, _tmpSyncTime, _tmpSyncState, _tmpErrorMessage);
            } else {
                // No matching row gives null rather than an empty entity, so callers must check
                // for it.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row of the table as a new list of entities, in whatever order SQLite yields
     * them, since there is no ORDER BY. An empty table gives an empty list, never null.
     */
    @Override
    public List<SyncRequestEntity> fetchAllData() {
        final String _sql = "SELECT * FROM sync_request_entity";
        // The SQL has no placeholder, so no argument is bound, but the query object still comes
        // from the pool and is released in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = FtsTriggerUtil.queryCopyingWindows(__db, _statement, false);
        try {
            final int _cursorIndexOfCid = CursorUtil.getColumnIndexOrThrow(_cursor, "cid");
            final int _cursorIndexOfSyncId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncId");
            final int _cursorIndexOfRequestType = CursorUtil.getColumnIndexOrThrow(_cursor, "requestType");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfIpAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "ipAddress");
            final int _cursorIndexOfIsPhoneEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isPhoneEnabled");
            final int _cursorIndexOfIsSMSEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isSMSEnabled");
            final int _cursorIndexOfIsSyncIncremental = CursorUtil.getColumnIndexOrThrow(_cursor, "isSyncIncremental");
            final int _cursorIndexOfNumSms = CursorUtil.getColumnIndexOrThrow(_cursor, "numSms");
            final int _cursorIndexOfNumSyncSms = CursorUtil.getColumnIndexOrThrow(_cursor, "numSyncSms");
            final int _cursorIndexOfOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "osVersion");
            final int _cursorIndexOfSyncSdkVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "syncSdkVersion");
            final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion");
            final int _cursorIndexOfAppVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersionCode");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
            final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceId");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfAppType = CursorUtil.getColumnIndexOrThrow(_cursor, "appType");
            final int _cursorIndexOfIsRooted = CursorUtil.getColumnIndexOrThrow(_cursor, "isRooted");
            final int _cursorIndexOfSyncStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStartTime");
            final int _cursorIndexOfSmsSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "smsSyncTime");
            final int _cursorIndexOfSyncDataPrepareStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "syncDataPrepareStartTime");
            final int _cursorIndexOfSyncDataPrepareCompleteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "syncDataPrepareCompleteTime");
            final int _cursorIndexOfSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "syncTime");
            final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
            final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
            // Sized from the cursor's row count so the list does not grow while rows are added;
            // for example, 12 rows give an initial capacity of 12.
            final List<SyncRequestEntity> _result = new ArrayList<SyncRequestEntity>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext() visits row one first and
            // returns false after the last one, which ends the loop. With no rows the body never
            // runs.
            while (_cursor.moveToNext()) {
                final SyncRequestEntity _item;
                final String _tmpCid;
                if (_cursor.isNull(_cursorIndexOfCid)) {
                    _tmpCid = null;
                } else {
                    _tmpCid = _cursor.getString(_cursorIndexOfCid);
                }
                final String _tmpSyncId;
                if (_cursor.isNull(_cursorIndexOfSyncId)) {
                    _tmpSyncId = null;
                } else {
                    _tmpSyncId = _cursor.getString(_cursorIndexOfSyncId);
                }
                final String _tmpRequestType;
                if (_cursor.isNull(_cursorIndexOfRequestType)) {
                    _tmpRequestType = null;
                } else {
                    _tmpRequestType = _cursor.getString(_cursorIndexOfRequestType);
                }
                final String _tmpDeviceId;
                if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                    _tmpDeviceId = null;
                } else {
                    _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                }
                final String _tmpIpAddress;
                if (_cursor.isNull(_cursorIndexOfIpAddress)) {
                    _tmpIpAddress = null;
                } else {
                    _tmpIpAddress = _cursor.getString(_cursorIndexOfIpAddress);
                }
                final String _tmpIsPhoneEnabled;
                if (_cursor.isNull(_cursorIndexOfIsPhoneEnabled)) {
                    _tmpIsPhoneEnabled = null;
                } else {
                    _tmpIsPhoneEnabled = _cursor.getString(_cursorIndexOfIsPhoneEnabled);
                }
                final String _tmpIsSMSEnabled;
                if (_cursor.isNull(_cursorIndexOfIsSMSEnabled)) {
                    _tmpIsSMSEnabled = null;
                } else {
                    _tmpIsSMSEnabled = _cursor.getString(_cursorIndexOfIsSMSEnabled);
                }
                final String _tmpIsSyncIncremental;
                if (_cursor.isNull(_cursorIndexOfIsSyncIncremental)) {
                    _tmpIsSyncIncremental = null;
                } else {
                    _tmpIsSyncIncremental = _cursor.getString(_cursorIndexOfIsSyncIncremental);
                }
                final String _tmpNumSms;
                if (_cursor.isNull(_cursorIndexOfNumSms)) {
                    _tmpNumSms = null;
                } else {
                    _tmpNumSms = _cursor.getString(_cursorIndexOfNumSms);
                }
                final String _tmpNumSyncSms;
                if (_cursor.isNull(_cursorIndexOfNumSyncSms)) {
                    _tmpNumSyncSms = null;
                } else {
                    _tmpNumSyncSms = _cursor.getString(_cursorIndexOfNumSyncSms);
                }
                final String _tmpOsVersion;
                if (_cursor.isNull(_cursorIndexOfOsVersion)) {
                    _tmpOsVersion = null;
                } else {
                    _tmpOsVersion = _cursor.getString(_cursorIndexOfOsVersion);
                }
                final String _tmpSyncSdkVersion;
                if (_cursor.isNull(_cursorIndexOfSyncSdkVersion)) {
                    _tmpSyncSdkVersion = null;
                } else {
                    _tmpSyncSdkVersion = _cursor.getString(_cursorIndexOfSyncSdkVersion);
                }
                final String _tmpAppVersion;
                if (_cursor.isNull(_cursorIndexOfAppVersion)) {
                    _tmpAppVersion = null;
                } else {
                    _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
                }
                final String _tmpAppVersionCode;
                if (_cursor.isNull(_cursorIndexOfAppVersionCode)) {
                    _tmpAppVersionCode = null;
                } else {
                    _tmpAppVersionCode = _cursor.getString(_cursorIndexOfAppVersionCode);
                }
                final String _tmpSource;
                if (_cursor.isNull(_cursorIndexOfSource)) {
                    _tmpSource = null;
                } else {
                    _tmpSource = _cursor.getString(_cursorIndexOfSource);
                }
                final String _tmpSourceId;
                if (_cursor.isNull(_cursorIndexOfSourceId)) {
                    _tmpSourceId = null;
                } else {
                    _tmpSourceId = _cursor.getString(_cursorIndexOfSourceId);
                }
                final String _tmpFilePath;
                if (_cursor.isNull(_cursorIndexOfFilePath)) {
                    _tmpFilePath = null;
                } else {
                    _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                }
                final String _tmpAppType;
                if (_cursor.isNull(_cursorIndexOfAppType)) {
                    _tmpAppType = null;
                } else {
                    _tmpAppType = _cursor.getString(_cursorIndexOfAppType);
                }
                final String _tmpIsRooted;
                if (_cursor.isNull(_cursorIndexOfIsRooted)) {
                    _tmpIsRooted = null;
                } else {
                    _tmpIsRooted = _cursor.getString(_cursorIndexOfIsRooted);
                }
                final String _tmpSyncStartTime;
                if (_cursor.isNull(_cursorIndexOfSyncStartTime)) {
                    _tmpSyncStartTime = null;
                } else {
                    _tmpSyncStartTime = _cursor.getString(_cursorIndexOfSyncStartTime);
                }
                final String _tmpSmsSyncTime;
                if (_cursor.isNull(_cursorIndexOfSmsSyncTime)) {
                    _tmpSmsSyncTime = null;
                } else {
                    _tmpSmsSyncTime = _cursor.getString(_cursorIndexOfSmsSyncTime);
                }
                final String _tmpSyncDataPrepareStartTime;
                if (_cursor.isNull(_cursorIndexOfSyncDataPrepareStartTime)) {
                    _tmpSyncDataPrepareStartTime = null;
                } else {
                    _tmpSyncDataPrepareStartTime = _cursor.getString(_cursorIndexOfSyncDataPrepareStartTime);
                }
                final String _tmpSyncDataPrepareCompleteTime;
                if (_cursor.isNull(_cursorIndexOfSyncDataPrepareCompleteTime)) {
                    _tmpSyncDataPrepareCompleteTime = null;
                } else {
                    _tmpSyncDataPrepareCompleteTime = _cursor.getString(_cursorIndexOfSyncDataPrepareCompleteTime);
                }
                final String _tmpSyncTime;
                if (_cursor.isNull(_cursorIndexOfSyncTime)) {
                    _tmpSyncTime = null;
                } else {
                    _tmpSyncTime = _cursor.getString(_cursorIndexOfSyncTime);
                }
                final String _tmpSyncState;
                if (_cursor.isNull(_cursorIndexOfSyncState)) {
                    _tmpSyncState = null;
                } else {
                    _tmpSyncState = _cursor.getString(_cursorIndexOfSyncState);
                }
                final String _tmpErrorMessage;
                if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
                    _tmpErrorMessage = null;
                } else {
                    _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
                }
                // Each pass builds a new entity from that row's values, in the same positional
                // order as the single-row reads, so no two list elements share an instance.
                _item = new SyncRequestEntity(_tmpCid, _tmpSyncId, _tmpRequestType, _tmpDeviceId, _tmpIpAddress, _tmpIsPhoneEnabled, _tmpIsSMSEnabled, _tmpIsSyncIncremental, _tmpNumSms, _tmpNumSyncSms, _tmpOsVersion, _tmpSyncSdkVersion, _tmpAppVersion, _tmpAppVersionCode, _tmpSource, _tmpSourceId, _tmpFilePath, _tmpAppType, _tmpIsRooted, _tmpSyncStartTime, _tmpSmsSyncTime, _tmpSyncDataPrepareStartTime, _tmpSyncDataPrepareCompleteTime, _tmpSyncTime, _tmpSyncState, _tmpErrorMessage);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the syncId that sorts second highest, or null when the table holds fewer than two
     * rows. For example, with syncIds a, b and c the descending order is c, b, a, so b is
     * returned. If syncIds are stored as text, the comparison goes character by character, so 9
     * sorts above 10. NULL sorts lowest and ends up last.
     */
    @Override
    public String getLastSyncId() {
        // LIMIT 1,1 skips the highest syncId and returns the one before it.
        final String _sql = "SELECT syncId FROM sync_request_entity ORDER BY syncId DESC LIMIT 1,1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = FtsTriggerUtil.queryCopyingWindows(__db, _statement, false);
        try {
            final String _result;
            // An empty cursor, which means fewer than two rows, gives null. Column 0 is syncId,
            // the only column selected.
            if (_cursor.moveToFirst()) {
                // A row whose syncId is NULL also gives null, so a null result alone does not tell
                // the caller which case occurred.
                if (_cursor.isNull(0)) {
                    _result = null;
                } else {
                    _result = _cursor.getString(0);
                }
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
     * Returns the greatest syncTime among rows in the given syncState, read as a long, or 0 when
     * no row is in that state. A null syncState binds SQL NULL, which matches nothing, so that
     * also returns 0.
     */
    @Override
    public long getLastSyncTime(final String syncState) {
        // In SQLite, NULL sorts lower than any value, so with DESC the rows without a syncTime
        // come last. syncTime is bound as a string by every writer here, so how DESC compares
        // values depends on how SQLite stores them; compared as text, 99 sorts above 100.
        final String _sql = "SELECT syncTime FROM sync_request_entity WHERE syncState = ? ORDER BY syncTime DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (syncState == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, syncState);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = FtsTriggerUtil.queryCopyingWindows(__db, _statement, false);
        try {
            final long _result;
            if (_cursor.moveToFirst()) {
                // Column 0 is syncTime, the only column selected. getLong asks the cursor to turn
                // the stored value into a long, and what it gives for NULL or non-numeric text is
                // up to the cursor implementation.
                _result = _cursor.getLong(0);
            } else {
                // 0 stands for no matching row; a caller cannot tell it apart from a stored time
                // that converts to 0.
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the syncState of the row with the given syncId. It returns null when there is no
     * such row, when syncId is null, or when the stored state is NULL, and these three cases are
     * not told apart. If several rows share the syncId, the first one the cursor yields is used.
     */
    @Override
    public String getSyncState(final String syncId) {
        final String _sql = "SELECT syncState FROM sync_request_entity WHERE syncId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (syncId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, syncId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = FtsTriggerUtil.queryCopyingWindows(__db, _statement, false);
        try {
            final String _result;
            if (_cursor.moveToFirst()) {
                if (_cursor.isNull(0)) {
                    _result = null;
                } else {
                    _result = _cursor.getString(0);
                }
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
     * Returns syncStartTime of the row with the given syncId as text, with the same null rules as
     * getSyncState. None of the setters here writes syncStartTime, so its value comes only from a
     * whole-row insert or update.
     */
    @Override
    public String getSyncStartTime(final String syncId) {
        final String _sql = "SELECT syncStartTime FROM sync_request_entity WHERE syncId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (syncId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, syncId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = FtsTriggerUtil.queryCopyingWindows(__db, _statement, false);
        try {
            final String _result;
            if (_cursor.moveToFirst()) {
                if (_cursor.isNull(0)) {
                    _result = null;
                } else {
                    _result = _cursor.getString(0);
                }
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
     * Returns the row of the given source with the greatest syncTime as a full entity, or null
     * when that source has no rows. Rows tied on syncTime come back in no fixed order, so any one
     * of them may be returned.
     */
    @Override
    public SyncRequestEntity fetchLastSyncRequest(final String source) {
        // Uses the same DESC ordering as getLastSyncTime, so a row with a NULL syncTime is reached
        // only when no row of this source has a syncTime.
        final String _sql = "SELECT * FROM sync_request_entity WHERE source = ? ORDER BY syncTime DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null source binds SQL NULL, and source = NULL matches nothing, so rows whose source is
        // NULL can never be fetched through this method.
        if (source == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, source);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = FtsTriggerUtil.queryCopyingWindows(__db, _statement, false);
        try {
            // Columns are found by name exactly as in getSyncReqEntity, so every full-row reader
            // here keeps working if the table's column order changes.
            final int _cursorIndexOfCid = CursorUtil.getColumnIndexOrThrow(_cursor, "cid");
            final int _cursorIndexOfSyncId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncId");
            final int _cursorIndexOfRequestType = CursorUtil.getColumnIndexOrThrow(_cursor, "requestType");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfIpAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "ipAddress");
            final int _cursorIndexOfIsPhoneEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isPhoneEnabled");
            final int _cursorIndexOfIsSMSEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isSMSEnabled");
            final int _cursorIndexOfIsSyncIncremental = CursorUtil.getColumnIndexOrThrow(_cursor, "isSyncIncremental");
            final int _cursorIndexOfNumSms = CursorUtil.getColumnIndexOrThrow(_cursor, "numSms");
            final int _cursorIndexOfNumSyncSms = CursorUtil.getColumnIndexOrThrow(_cursor, "numSyncSms");
            final int _cursorIndexOfOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "osVersion");
            final int _cursorIndexOfSyncSdkVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "syncSdkVersion");
            final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion");
            final int _cursorIndexOfAppVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersionCode");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
            final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceId");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfAppType = CursorUtil.getColumnIndexOrThrow(_cursor, "appType");
            final int _cursorIndexOfIsRooted = CursorUtil.getColumnIndexOrThrow(_cursor, "isRooted");
            final int _cursorIndexOfSyncStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStartTime");
            final int _cursorIndexOfSmsSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "smsSyncTime");
            final int _cursorIndexOfSyncDataPrepareStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "syncDataPrepareStartTime");
            final int _cursorIndexOfSyncDataPrepareCompleteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "syncDataPrepareCompleteTime");
            final int _cursorIndexOfSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "syncTime");
            final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
            final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
            final SyncRequestEntity _result;
            // LIMIT 1 leaves at most one row, so moveToFirst() fails only when nothing matched.
            if (_cursor.moveToFirst()) {
                final String _tmpCid;
                if (_cursor.isNull(_cursorIndexOfCid)) {
                    _tmpCid = null;
                } else {
                    _tmpCid = _cursor.getString(_cursorIndexOfCid);
                }
                final String _tmpSyncId;
                if (_cursor.isNull(_cursorIndexOfSyncId)) {
                    _tmpSyncId = null;
                } else {
                    _tmpSyncId = _cursor.getString(_cursorIndexOfSyncId);
                }
                final String _tmpRequestType;
                if (_cursor.isNull(_cursorIndexOfRequestType)) {
                    _tmpRequestType = null;
                } else {
                    _tmpRequestType = _cursor.getString(_cursorIndexOfRequestType);
                }
                final String _tmpDeviceId;
                if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                    _tmpDeviceId = null;
                } else {
                    _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                }
                final String _tmpIpAddress;
                if (_cursor.isNull(_cursorIndexOfIpAddress)) {
                    _tmpIpAddress = null;
                } else {
                    _tmpIpAddress = _cursor.getString(_cursorIndexOfIpAddress);
                }
                final String _tmpIsPhoneEnabled;
                if (_cursor.isNull(_cursorIndexOfIsPhoneEnabled)) {
                    _tmpIsPhoneEnabled = null;
                } else {
                    _tmpIsPhoneEnabled = _cursor.getString(_cursorIndexOfIsPhoneEnabled);
                }
                final String _tmpIsSMSEnabled;
                if (_cursor.isNull(_cursorIndexOfIsSMSEnabled)) {
                    _tmpIsSMSEnabled = null;
                } else {
                    _tmpIsSMSEnabled = _cursor.getString(_cursorIndexOfIsSMSEnabled);
                }
                final String _tmpIsSyncIncremental;
                if (_cursor.isNull(_cursorIndexOfIsSyncIncremental)) {
                    _tmpIsSyncIncremental = null;
                } else {
                    _tmpIsSyncIncremental = _cursor.getString(_cursorIndexOfIsSyncIncremental);
                }
                final String _tmpNumSms;
                if (_cursor.isNull(_cursorIndexOfNumSms)) {
                    _tmpNumSms = null;
                } else {
                    _tmpNumSms = _cursor.getString(_cursorIndexOfNumSms);
                }
                final String _tmpNumSyncSms;
                if (_cursor.isNull(_cursorIndexOfNumSyncSms)) {
                    _tmpNumSyncSms = null;
                } else {
                    _tmpNumSyncSms = _cursor.getString(_cursorIndexOfNumSyncSms);
                }
                final String _tmpOsVersion;
                if (_cursor.isNull(_cursorIndexOfOsVersion)) {
                    _tmpOsVersion = null;
                } else {
                    _tmpOsVersion = _cursor.getString(_cursorIndexOfOsVersion);
                }
                final String _tmpSyncSdkVersion;
                if (_cursor.isNull(_cursorIndexOfSyncSdkVersion)) {
                    _tmpSyncSdkVersion = null;
                } else {
                    _tmpSyncSdkVersion = _cursor.getString(_cursorIndexOfSyncSdkVersion);
                }
                final String _tmpAppVersion;
                if (_cursor.isNull(_cursorIndexOfAppVersion)) {
                    _tmpAppVersion = null;
                } else {
                    _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
                }
                final String _tmpAppVersionCode;
                if (_cursor.isNull(_cursorIndexOfAppVersionCode)) {
                    _tmpAppVersionCode = null;
                } else {
                    _tmpAppVersionCode = _cursor.getString(_cursorIndexOfAppVersionCode);
                }
                final String _tmpSource;
                if (_cursor.isNull(_cursorIndexOfSource)) {
                    _tmpSource = null;
                } else {
                    _tmpSource = _cursor.getString(_cursorIndexOfSource);
                }
                final String _tmpSourceId;
                if (_cursor.isNull(_cursorIndexOfSourceId)) {
                    _tmpSourceId = null;
                } else {
                    _tmpSourceId = _cursor.getString(_cursorIndexOfSourceId);
                }
                final String _tmpFilePath;
                if (_cursor.isNull(_cursorIndexOfFilePath)) {
                    _tmpFilePath = null;
                } else {
                    _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                }
                final String _tmpAppType;
                if (_cursor.isNull(_cursorIndexOfAppType)) {
                    _tmpAppType = null;
                } else {
                    _tmpAppType = _cursor.getString(_cursorIndexOfAppType);
                }
                final String _tmpIsRooted;
                if (_cursor.isNull(_cursorIndexOfIsRooted)) {
                    _tmpIsRooted = null;
                } else {
                    _tmpIsRooted = _cursor.getString(_cursorIndexOfIsRooted);
                }
                final String _tmpSyncStartTime;
                if (_cursor.isNull(_cursorIndexOfSyncStartTime)) {
                    _tmpSyncStartTime = null;
                } else {
                    _tmpSyncStartTime = _cursor.getString(_cursorIndexOfSyncStartTime);
                }
                final String _tmpSmsSyncTime;
                if (_cursor.isNull(_cursorIndexOfSmsSyncTime)) {
                    _tmpSmsSyncTime = null;
                } else {
                    _tmpSmsSyncTime = _cursor.getString(_cursorIndexOfSmsSyncTime);
                }
                final String _tmpSyncDataPrepareStartTime;
                if (_cursor.isNull(_cursorIndexOfSyncDataPrepareStartTime)) {
                    _tmpSyncDataPrepareStartTime = null;
                } else {
                    _tmpSyncDataPrepareStartTime = _cursor.getString(_cursorIndexOfSyncDataPrepareStartTime);
                }
                final String _tmpSyncDataPrepareCompleteTime;
                if (_cursor.isNull(_cursorIndexOfSyncDataPrepareCompleteTime)) {
                    _tmpSyncDataPrepareCompleteTime = null;
                } else {
                    _tmpSyncDataPrepareCompleteTime = _cursor.getString(_cursorIndexOfSyncDataPrepareCompleteTime);
                }
                final String _tmpSyncTime;
                if (_cursor.isNull(_cursorIndexOfSyncTime)) {
                    _tmpSyncTime = null;
                } else {
                    _tmpSyncTime = _cursor.getString(_cursorIndexOfSyncTime);
                }
                final String _tmpSyncState;
                if (_cursor.isNull(_cursorIndexOfSyncState)) {
                    _tmpSyncState = null;
                } else {
                    _tmpSyncState = _cursor.getString(_cursorIndexOfSyncState);
                }
                final String _tmpErrorMessage;
                if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
                    _tmpErrorMessage = null;
                } else {
                    _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
                }
                // Same positional order of the 26 values as the other full-row reads. A change to
                // the entity's constructor has to be carried into all four of these constructor
                // calls.
                _result = new SyncRequestEntity(_tmpCid, _tmpSyncId, _tmpRequestType, _tmpDeviceId, _tmpIpAddress, _tmpIsPhoneEnabled, _tmpIsSMSEnabled, _tmpIsSyncIncremental, _tmpNumSms, _tmpNumSyncSms, _tmpOsVersion, _tmpSyncSdkVersion, _tmpAppVersion, _tmpAppVersionCode, _tmpSource, _tmpSourceId, _tmpFilePath, _tmpAppType, _tmpIsRooted, _tmpSyncStartTime, _tmpSmsSyncTime, _tmpSyncDataPrepareStartTime, _tmpSyncDataPrepareCompleteTime, _tmpSyncTime, _tmpSyncState, _tmpErrorMessage);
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
     * Like the overload above but across all sources: returns the row with the greatest syncTime
     * in the whole table, or null when the table is empty.
     */
    @Override
    public SyncRequestEntity fetchLastSyncRequest() {
        // Rows are filtered by neither source nor syncState, so the row chosen may be in any
        // state.
        final String _sql = "SELECT * FROM sync_request_entity ORDER BY syncTime DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = FtsTriggerUtil.queryCopyingWindows(__db, _statement, false);
        try {
            final int _cursorIndexOfCid = CursorUtil.getColumnIndexOrThrow(_cursor, "cid");
            final int _cursorIndexOfSyncId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncId");
            final int _cursorIndexOfRequestType = CursorUtil.getColumnIndexOrThrow(_cursor, "requestType");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfIpAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "ipAddress");
            final int _cursorIndexOfIsPhoneEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isPhoneEnabled");
            final int _cursorIndexOfIsSMSEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isSMSEnabled");
            final int _cursorIndexOfIsSyncIncremental = CursorUtil.getColumnIndexOrThrow(_cursor, "isSyncIncremental");
            final int _cursorIndexOfNumSms = CursorUtil.getColumnIndexOrThrow(_cursor, "numSms");
            final int _cursorIndexOfNumSyncSms = CursorUtil.getColumnIndexOrThrow(_cursor, "numSyncSms");
            final int _cursorIndexOfOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "osVersion");
            final int _cursorIndexOfSyncSdkVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "syncSdkVersion");
            final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion");
            final int _cursorIndexOfAppVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersionCode");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
            final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceId");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfAppType = CursorUtil.getColumnIndexOrThrow(_cursor, "appType");
            final int _cursorIndexOfIsRooted = CursorUtil.getColumnIndexOrThrow(_cursor, "isRooted");
            final int _cursorIndexOfSyncStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStartTime");
            final int _cursorIndexOfSmsSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "smsSyncTime");
            final int _cursorIndexOfSyncDataPrepareStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "syncDataPrepareStartTime");
            final int _cursorIndexOfSyncDataPrepareCompleteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "syncDataPrepareCompleteTime");
            final int _cursorIndexOfSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "syncTime");
            final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
            final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
            final SyncRequestEntity _result;
            if (_cursor.moveToFirst()) {
                final String _tmpCid;
                if (_cursor.isNull(_cursorIndexOfCid)) {
                    _tmpCid = null;
                } else {
                    _tmpCid = _cursor.getString(_cursorIndexOfCid);
                }
                final String _tmpSyncId;
                if (_cursor.isNull(_cursorIndexOfSyncId)) {
                    _tmpSyncId = null;
                } else {
                    _tmpSyncId = _cursor.getString(_cursorIndexOfSyncId);
                }
                final String _tmpRequestType;
                if (_cursor.isNull(_cursorIndexOfRequestType)) {
                    _tmpRequestType = null;
                } else {
                    _tmpRequestType = _cursor.getString(_cursorIndexOfRequestType);
                }
                final String _tmpDeviceId;
                if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                    _tmpDeviceId = null;
                } else {
                    _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                }
                final String _tmpIpAddress;
                if (_cursor.isNull(_cursorIndexOfIpAddress)) {
                    _tmpIpAddress = null;
                } else {
                    _tmpIpAddress = _cursor.getString(_cursorIndexOfIpAddress);
                }
                final String _tmpIsPhoneEnabled;
                if (_cursor.isNull(_cursorIndexOfIsPhoneEnabled)) {
                    _tmpIsPhoneEnabled = null;
                } else {
                    _tmpIsPhoneEnabled = _cursor.getString(_cursorIndexOfIsPhoneEnabled);
                }
                final String _tmpIsSMSEnabled;
                if (_cursor.isNull(_cursorIndexOfIsSMSEnabled)) {
                    _tmpIsSMSEnabled = null;
                } else {
                    _tmpIsSMSEnabled = _cursor.getString(_cursorIndexOfIsSMSEnabled);
                }
                final String _tmpIsSyncIncremental;
                if (_cursor.isNull(_cursorIndexOfIsSyncIncremental)) {
                    _tmpIsSyncIncremental = null;
                } else {
                    _tmpIsSyncIncremental = _cursor.getString(_cursorIndexOfIsSyncIncremental);
                }
                final String _tmpNumSms;
                if (_cursor.isNull(_cursorIndexOfNumSms)) {
                    _tmpNumSms = null;
                } else {
                    _tmpNumSms = _cursor.getString(_cursorIndexOfNumSms);
                }
                final String _tmpNumSyncSms;
                if (_cursor.isNull(_cursorIndexOfNumSyncSms)) {
                    _tmpNumSyncSms = null;
                } else {
                    _tmpNumSyncSms = _cursor.getString(_cursorIndexOfNumSyncSms);
                }
                final String _tmpOsVersion;
                if (_cursor.isNull(_cursorIndexOfOsVersion)) {
                    _tmpOsVersion = null;
                } else {
                    _tmpOsVersion = _cursor.getString(_cursorIndexOfOsVersion);
                }
                final String _tmpSyncSdkVersion;
                if (_cursor.isNull(_cursorIndexOfSyncSdkVersion)) {
                    _tmpSyncSdkVersion = null;
                } else {
                    _tmpSyncSdkVersion = _cursor.getString(_cursorIndexOfSyncSdkVersion);
                }
                final String _tmpAppVersion;
                if (_cursor.isNull(_cursorIndexOfAppVersion)) {
                    _tmpAppVersion = null;
                } else {
                    _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
                }
                final String _tmpAppVersionCode;
                if (_cursor.isNull(_cursorIndexOfAppVersionCode)) {
                    _tmpAppVersionCode = null;
                } else {
                    _tmpAppVersionCode = _cursor.getString(_cursorIndexOfAppVersionCode);
                }
                final String _tmpSource;
                if (_cursor.isNull(_cursorIndexOfSource)) {
                    _tmpSource = null;
                } else {
                    _tmpSource = _cursor.getString(_cursorIndexOfSource);
                }
                final String _tmpSourceId;
                if (_cursor.isNull(_cursorIndexOfSourceId)) {
                    _tmpSourceId = null;
                } else {
                    _tmpSourceId = _cursor.getString(_cursorIndexOfSourceId);
                }
                final String _tmpFilePath;
                if (_cursor.isNull(_cursorIndexOfFilePath)) {
                    _tmpFilePath = null;
                } else {
                    _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                }
                final String _tmpAppType;
                if (_cursor.isNull(_cursorIndexOfAppType)) {
                    _tmpAppType = null;
                } else {
                    _tmpAppType = _cursor.getString(_cursorIndexOfAppType);
                }
                final String _tmpIsRooted;
                if (_cursor.isNull(_cursorIndexOfIsRooted)) {
                    _tmpIsRooted = null;
                } else {
                    _tmpIsRooted = _cursor.getString(_cursorIndexOfIsRooted);
                }
                final String _tmpSyncStartTime;
                if (_cursor.isNull(_cursorIndexOfSyncStartTime)) {
                    _tmpSyncStartTime = null;
                } else {
                    _tmpSyncStartTime = _cursor.getString(_cursorIndexOfSyncStartTime);
                }
                final String _tmpSmsSyncTime;
                if (_cursor.isNull(_cursorIndexOfSmsSyncTime)) {
                    _tmpSmsSyncTime = null;
                } else {
                    _tmpSmsSyncTime = _cursor.getString(_cursorIndexOfSmsSyncTime);
                }
                final String _tmpSyncDataPrepareStartTime;
                if (_cursor.isNull(_cursorIndexOfSyncDataPrepareStartTime)) {
                    _tmpSyncDataPrepareStartTime = null;
                } else {
                    _tmpSyncDataPrepareStartTime = _cursor.getString(_cursorIndexOfSyncDataPrepareStartTime);
                }
                final String _tmpSyncDataPrepareCompleteTime;
                if (_cursor.isNull(_cursorIndexOfSyncDataPrepareCompleteTime)) {
                    _tmpSyncDataPrepareCompleteTime = null;
                } else {
                    _tmpSyncDataPrepareCompleteTime = _cursor.getString(_cursorIndexOfSyncDataPrepareCompleteTime);
                }
                final String _tmpSyncTime;
                if (_cursor.isNull(_cursorIndexOfSyncTime)) {
                    _tmpSyncTime = null;
                } else {
                    _tmpSyncTime = _cursor.getString(_cursorIndexOfSyncTime);
                }
                final String _tmpSyncState;
                if (_cursor.isNull(_cursorIndexOfSyncState)) {
                    _tmpSyncState = null;
                } else {
                    _tmpSyncState = _cursor.getString(_cursorIndexOfSyncState);
                }
                final String _tmpErrorMessage;
                if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
                    _tmpErrorMessage = null;
                } else {
                    _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
                }
                _result = new SyncRequestEntity(_tmpCid, _tmpSyncId, _tmpRequestType, _tmpDeviceId, _tmpIpAddress, _tmpIsPhoneEnabled, _tmpIsSMSEnabled, _tmpIsSyncIncremental, _tmpNumSms, _tmpNumSyncSms, _tmpOsVersion, _tmpSyncSdkVersion, _tmpAppVersion, _tmpAppVersionCode, _tmpSource, _tmpSourceId, _tmpFilePath, _tmpAppType, _tmpIsRooted, _tmpSyncStartTime, _tmpSmsSyncTime, _tmpSyncDataPrepareStartTime, _tmpSyncDataPrepareCompleteTime, _tmpSyncTime, _tmpSyncState, _tmpErrorMessage);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the query object goes back to the pool, the same order
            // used by every read in this class.
            _cursor.close();
            _statement.release();
        }
    }
}

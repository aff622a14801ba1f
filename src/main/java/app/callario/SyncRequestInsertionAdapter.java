/*
 * Turns one SyncRequestEntity into an INSERT OR REPLACE of all 26 columns of sync_request_entity.
 * Room's insertion adapter takes the SQL from createQuery(), calls bind() for each entity and
 * executes the insert. SyncRequestDaoImpl uses it for both single and list inserts, inside
 * transactions it opens itself.
 */
package app.callario;

import androidx.annotation.NonNull;

import com.melvetro.sync.data.db.entity.SyncRequestEntity;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Binds one SyncRequestEntity to the 26-placeholder insert below. Position n in bind() must name the
 * same field as the n-th column in createQuery(). Since every value goes through the same binder, a mismatch
 * stores values in the wrong columns without any error.
 */
public final class SyncRequestInsertionAdapter extends EntityInsertionAdapter<SyncRequestEntity> {
    public SyncRequestInsertionAdapter(RoomDatabase database) {
        super(database);
    }

    /**
     * OR REPLACE means an existing row that clashes with the new one on a unique or primary key is
     * deleted before the insert. A second insert with the same key therefore replaces the first
     * row instead of throwing. Which columns carry such a key is set by the table definition, not
     * here.
     */
    @NonNull
    @Override
    public final String createQuery() {
        return "INSERT OR REPLACE INTO `sync_request_entity` (`cid`,`syncId`,`requestType`,`deviceId`,`ipAddress`,`isPhoneEnabled`,`isSMSEnabled`,`isSyncIncremental`,`numSms`,`numSyncSms`,`osVersion`,`syncSdkVersion`,`appVersion`,`appVersionCode`,`source`,`sourceId`,`filePath`,`appType`,`isRooted`,`syncStartTime`,`smsSyncTime`,`syncDataPrepareStartTime`,`syncDataPrepareCompleteTime`,`syncTime`,`syncState`,`errorMessage`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * Every value is bound as text or NULL and nothing is bound as a number, so counts and times
     * reach the table as strings.
     */
    @Override
    public final void bind(@NonNull SupportSQLiteStatement stmt, @NonNull SyncRequestEntity entity) {
        // A null field is bound explicitly as NULL rather than skipped. A position left unbound
        // could keep the value from an earlier use of the shared statement.
        if (entity.getCid() == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, entity.getCid());
        }
        if (entity.getSyncId() == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, entity.getSyncId());
        }
        if (entity.getRequestType() == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, entity.getRequestType());
        }
        if (entity.getDeviceId() == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, entity.getDeviceId());
        }
        if (entity.getIpAddress() == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindString(5, entity.getIpAddress());
        }
        // The is-prefixed getters return String, not boolean, so these flags are stored as
        // whatever text the entity holds.
        if (entity.isPhoneEnabled() == null) {
            stmt.bindNull(6);
        } else {
            stmt.bindString(6, entity.isPhoneEnabled());
        }
        if (entity.isSMSEnabled() == null) {
            stmt.bindNull(7);
        } else {
            stmt.bindString(7, entity.isSMSEnabled());
        }
        if (entity.isSyncIncremental() == null) {
            stmt.bindNull(8);
        } else {
            stmt.bindString(8, entity.isSyncIncremental());
        }
        if (entity.getNumSms() == null) {
            stmt.bindNull(9);
        } else {
            stmt.bindString(9, entity.getNumSms());
        }
        if (entity.getNumSyncSms() == null) {
            stmt.bindNull(10);
        } else {
            stmt.bindString(10, entity.getNumSyncSms());
        }
        if (entity.getOsVersion() == null) {
            stmt.bindNull(11);
        } else {
            stmt.bindString(11, entity.getOsVersion());
        }
        if (entity.getSyncSdkVersion() == null) {
            stmt.bindNull(12);
        } else {
            stmt.bindString(12, entity.getSyncSdkVersion());
        }
        if (entity.getAppVersion() == null) {
            stmt.bindNull(13);
        } else {
            stmt.bindString(13, entity.getAppVersion());
        }
        if (entity.getAppVersionCode() == null) {
            stmt.bindNull(14);
        } else {
            stmt.bindString(14, entity.getAppVersionCode());
        }
        if (entity.getSource() == null) {
            stmt.bindNull(15);
        } else {
            stmt.bindString(15, entity.getSource());
        }
        if (entity.getSourceId() == null) {
            stmt.bindNull(16);
        } else {
            stmt.bindString(16, entity.getSourceId());
        }
        if (entity.getFilePath() == null) {
            stmt.bindNull(17);
        } else {
            stmt.bindString(17, entity.getFilePath());
        }
        if (entity.getAppType() == null) {
            stmt.bindNull(18);
        } else {
            stmt.bindString(18, entity.getAppType());
        }
        if (entity.isRooted() == null) {
            stmt.bindNull(19);
        } else {
            stmt.bindString(19, entity.isRooted());
        }
        if (entity.getSyncStartTime() == null) {
            stmt.bindNull(20);
        } else {
            stmt.bindString(20, entity.getSyncStartTime());
        }
        if (entity.getSmsSyncTime() == null) {
            stmt.bindNull(21);
        } else {
            stmt.bindString(21, entity.getSmsSyncTime());
        }
        if (entity.getSyncDataPrepareStartTime() == null) {
            stmt.bindNull(22);
        } else {
            stmt.bindString(22, entity.getSyncDataPrepareStartTime());
        }
        if (entity.getSyncDataPrepareCompleteTime() == null) {
            stmt.bindNull(23);
        } else {
            stmt.bindString(23, entity.getSyncDataPrepareCompleteTime());
        }
        if (entity.getSyncTime() == null) {
            stmt.bindNull(24);
        } else {
            stmt.bindString(24, entity.getSyncTime());
        }
        if (entity.getSyncState() == null) {
            stmt.bindNull(25);
        } else {
            stmt.bindString(25, entity.getSyncState());
        }
        // Position 26 is the last one, and the insert has exactly 26 placeholders. A new column
        // has to be added to the column list, to the VALUES list and as a bind here, all at the
        // same position.
        if (entity.getErrorMessage() == null) {
            stmt.bindNull(26);
        } else {
            stmt.bindString(26, entity.getErrorMessage());
        }
    }
}

/*
 * Rewrites one sync_request_entity row from a SyncRequestEntity. createQuery() assigns all 26
 * columns and selects the row by syncId, and bind() fills the 27 placeholders from the entity.
 * Room's update adapter runs this for each entity it is handed, and SyncRequestDaoImpl.update
 * calls it inside a transaction.
 */
package app.callario;

import androidx.annotation.NonNull;

import com.melvetro.sync.data.db.entity.SyncRequestEntity;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class SyncRequestUpdateAdapter extends EntityDeletionOrUpdateAdapter<SyncRequestEntity> {
    public SyncRequestUpdateAdapter(RoomDatabase database) {
        super(database);
    }

    @NonNull
    @Override
    public final String createQuery() {
        // OR ABORT makes a constraint failure undo this statement's changes and raise an error,
        // after which the caller's transaction rolls back. The WHERE placeholder is the 27th,
        // after the 26 SET placeholders.
        return "UPDATE OR ABORT `sync_request_entity` SET `cid` = ?,`syncId` = ?,`requestType` = ?,`deviceId` = ?,`ipAddress` = ?,`isPhoneEnabled` = ?,`isSMSEnabled` = ?,`isSyncIncremental` = ?,`numSms` = ?,`numSyncSms` = ?,`osVersion` = ?,`syncSdkVersion` = ?,`appVersion` = ?,`appVersionCode` = ?,`source` = ?,`sourceId` = ?,`filePath` = ?,`appType` = ?,`isRooted` = ?,`syncStartTime` = ?,`smsSyncTime` = ?,`syncDataPrepareStartTime` = ?,`syncDataPrepareCompleteTime` = ?,`syncTime` = ?,`syncState` = ?,`errorMessage` = ? WHERE `syncId` = ?";
    }

    /**
     * Values are bound as text or NULL in the column order of the SET list. The key is bound
     * twice, at positions 2 and 27.
     */
    @Override
    public final void bind(@NonNull SupportSQLiteStatement stmt, @NonNull SyncRequestEntity entity) {
        if (entity.getCid() == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, entity.getCid());
        }
        // Position 2 assigns syncId from the entity, the same value that position 27 matches on,
        // so in every changed row this column is set to the value it already holds.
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
        if (entity.getErrorMessage() == null) {
            stmt.bindNull(26);
        } else {
            stmt.bindString(26, entity.getErrorMessage());
        }
        // Position 27 is the WHERE syncId. A null syncId binds NULL, which matches no row, so the
        // update changes nothing. Because both 2 and 27 read getSyncId(), this adapter cannot give
        // a row a new syncId.
        if (entity.getSyncId() == null) {
            stmt.bindNull(27);
        } else {
            stmt.bindString(27, entity.getSyncId());
        }
    }
}

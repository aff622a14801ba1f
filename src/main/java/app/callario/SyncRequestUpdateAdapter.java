package app.callario;

import androidx.annotation.NonNull;

import com.melvetro.sync.data.db.entity.SyncRequestEntity;

import r2.d_2;
import r2.m_2;

import app.sqlite.f_2;

/**
 * Binds an entity to the full-row UPDATE below. Positions 1–26 are the SET values in the insert
 * column order, and position 27 is the WHERE syncId.
 */
public final class SyncRequestUpdateAdapter extends d_2 {
    public SyncRequestUpdateAdapter(m_2 database) {
        super(database, 0);
    }

    @NonNull
    @Override
    public final String b() {
        // OR ABORT means a constraint violation undoes this statement's changes and raises an
        // error. syncId appears twice: the row is found by the entity's syncId, and its syncId is
        // set to that same value. When no row has that syncId, nothing is created.
        return "UPDATE OR ABORT `sync_request_entity` SET `cid` = ?,`syncId` = ?,`requestType` = ?,`deviceId` = ?,`ipAddress` = ?,`isPhoneEnabled` = ?,`isSMSEnabled` = ?,`isSyncIncremental` = ?,`numSms` = ?,`numSyncSms` = ?,`osVersion` = ?,`syncSdkVersion` = ?,`appVersion` = ?,`appVersionCode` = ?,`source` = ?,`sourceId` = ?,`filePath` = ?,`appType` = ?,`isRooted` = ?,`syncStartTime` = ?,`smsSyncTime` = ?,`syncDataPrepareStartTime` = ?,`syncDataPrepareCompleteTime` = ?,`syncTime` = ?,`syncState` = ?,`errorMessage` = ? WHERE `syncId` = ?";
    }

    @Override
    public final void d(@NonNull f_2 stmt, @NonNull Object value) {
        // The cast is unchecked. A value that is not a SyncRequestEntity fails here with
        // ClassCastException.
        final SyncRequestEntity entity = (SyncRequestEntity) value;
        if (entity.getCid() == null) {
            stmt.w0(1);
        } else {
            stmt.y(1, entity.getCid());
        }
        if (entity.getSyncId() == null) {
            stmt.w0(2);
        } else {
            stmt.y(2, entity.getSyncId());
        }
        if (entity.getRequestType() == null) {
            stmt.w0(3);
        } else {
            stmt.y(3, entity.getRequestType());
        }
        if (entity.getDeviceId() == null) {
            stmt.w0(4);
        } else {
            stmt.y(4, entity.getDeviceId());
        }
        if (entity.getIpAddress() == null) {
            stmt.w0(5);
        } else {
            stmt.y(5, entity.getIpAddress());
        }
        if (entity.isPhoneEnabled() == null) {
            stmt.w0(6);
        } else {
            stmt.y(6, entity.isPhoneEnabled());
        }
        if (entity.isSMSEnabled() == null) {
            stmt.w0(7);
        } else {
            stmt.y(7, entity.isSMSEnabled());
        }
        if (entity.isSyncIncremental() == null) {
            stmt.w0(8);
        } else {
            stmt.y(8, entity.isSyncIncremental());
        }
        if (entity.getNumSms() == null) {
            stmt.w0(9);
        } else {
            stmt.y(9, entity.getNumSms());
        }
        if (entity.getNumSyncSms() == null) {
            stmt.w0(10);
        } else {
            stmt.y(10, entity.getNumSyncSms());
        }
        if (entity.getOsVersion() == null) {
            stmt.w0(11);
        } else {
            stmt.y(11, entity.getOsVersion());
        }
        if (entity.getSyncSdkVersion() == null) {
            stmt.w0(12);
        } else {
            stmt.y(12, entity.getSyncSdkVersion());
        }
        if (entity.getAppVersion() == null) {
            stmt.w0(13);
        } else {
            stmt.y(13, entity.getAppVersion());
        }
        if (entity.getAppVersionCode() == null) {
            stmt.w0(14);
        } else {
            stmt.y(14, entity.getAppVersionCode());
        }
        if (entity.getSource() == null) {
            stmt.w0(15);
        } else {
            stmt.y(15, entity.getSource());
        }
        if (entity.getSourceId() == null) {
            stmt.w0(16);
        } else {
            stmt.y(16, entity.getSourceId());
        }
        if (entity.getFilePath() == null) {
            stmt.w0(17);
        } else {
            stmt.y(17, entity.getFilePath());
        }
        if (entity.getAppType() == null) {
            stmt.w0(18);
        } else {
            stmt.y(18, entity.getAppType());
        }
        if (entity.isRooted() == null) {
            stmt.w0(19);
        } else {
            stmt.y(19, entity.isRooted());
        }
        if (entity.getSyncStartTime() == null) {
            stmt.w0(20);
        } else {
            stmt.y(20, entity.getSyncStartTime());
        }
        if (entity.getSmsSyncTime() == null) {
            stmt.w0(21);
        } else {
            stmt.y(21, entity.getSmsSyncTime());
        }
        if (entity.getSyncDataPrepareStartTime() == null) {
            stmt.w0(22);
        } else {
            stmt.y(22, entity.getSyncDataPrepareStartTime());
        }
        if (entity.getSyncDataPrepareCompleteTime() == null) {
            stmt.w0(23);
        } else {
            stmt.y(23, entity.getSyncDataPrepareCompleteTime());
        }
        if (entity.getSyncTime() == null) {
            stmt.w0(24);
        } else {
            stmt.y(24, entity.getSyncTime());
        }
        if (entity.getSyncState() == null) {
            stmt.w0(25);
        } else {
            stmt.y(25, entity.getSyncState());
        }
        if (entity.getErrorMessage() == null) {
            stmt.w0(26);
        } else {
            stmt.y(26, entity.getErrorMessage());
        }
        // The WHERE value binds last, from the same getSyncId() as position 2. An unbound
        // placeholder is NULL in SQLite, so dropping this would make the update match no row.
        if (entity.getSyncId() == null) {
            stmt.w0(27);
        } else {
            stmt.y(27, entity.getSyncId());
        }
    }
}

package app.callario;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.melvetro.sync.data.db.dao.DeviceInfoDao;
import com.melvetro.sync.data.db.entity.DeviceInfoEntity;

import java.util.List;

import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import app.db.util.FtsTriggerUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Maps DeviceInfoEntity rows of info_device_entity. Every write method calls assertNotSuspendingTransaction() and beginTransaction() on the
 * shared __db before the statement runs, calls setTransactionSuccessful() only if the statement returns without throwing,
 * and calls endTransaction() in a finally block so it runs even when the write throws. Keep that order when
 * adding methods.
 */
public final class DeviceInfoDaoImpl implements DeviceInfoDao {
  public final RoomDatabase __db;

  public final DeviceInfoInsertAdapter __insertionAdapterOfDeviceInfoEntity;

  public final DeviceInfoDeleteAdapter __deletionAdapterOfDeviceInfoEntity;

  public final DeviceInfoUpdateAdapter __updateAdapterOfDeviceInfoEntity;

  public final DeviceInfoDeleteStatement __deleteDataStatement;

  /**
   * All four helpers are built on the same __db passed here.
   */
  public DeviceInfoDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceInfoEntity = new DeviceInfoInsertAdapter(__db);
    this.__deletionAdapterOfDeviceInfoEntity = new DeviceInfoDeleteAdapter(__db);
    this.__updateAdapterOfDeviceInfoEntity = new DeviceInfoUpdateAdapter(__db);
    this.__deleteDataStatement = new DeviceInfoDeleteStatement(__db);
  }

  @Override
  public void insert(final DeviceInfoEntity deviceInfo) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // With INSERT OR REPLACE, SQLite deletes any existing row that collides on a unique or
      // primary key and inserts this one. A repeat insert therefore overwrites instead of failing.
      this.__insertionAdapterOfDeviceInfoEntity.insert(deviceInfo);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<? extends DeviceInfoEntity> deviceInfo) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // The list is captured before setTransactionSuccessful() and returned only if it completes. If any element throws,
      // setTransactionSuccessful() is skipped and the exception propagates with no result.
      final List<Long> _result = this.__insertionAdapterOfDeviceInfoEntity.insertAndReturnIdsList(deviceInfo);
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void delete(final DeviceInfoEntity deviceInfo) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // Deletion matches on syncId alone. An entity whose syncId is null matches no row, because
      // NULL = NULL is not true in SQL.
      this.__deletionAdapterOfDeviceInfoEntity.handle(deviceInfo);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void update(final DeviceInfoEntity deviceInfo) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // The update also matches on syncId only. Every other stored column is overwritten with this
      // entity's values, nulls included.
      this.__updateAdapterOfDeviceInfoEntity.handle(deviceInfo);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void deleteDataOf(final String id) {
    this.__db.assertNotSuspendingTransaction();
    // The statement comes from __deleteDataStatement and is handed back through release(_stmt) in the
    // outer finally, so it goes back even if executeUpdateDelete() or the inner block throws.
    final SupportSQLiteStatement _stmt = this.__deleteDataStatement.acquire();
    int _argIndex = 1;
    // A null id is bound as SQL NULL, which never satisfies "syncId = ?", so deleteDataOf(null)
    // deletes nothing.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    try {
      // The inner try makes endTransaction() run before the statement is handed back.
      this.__db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        this.__db.setTransactionSuccessful();
      } finally {
        this.__db.endTransaction();
      }
    } finally {
      this.__deleteDataStatement.release(_stmt);
    }
  }

  /**
   * Returns null when no row matches, and also when id is null, since NULL never equals syncId. If
   * several rows share the syncId, only the first the cursor yields is used.
   */
  @Override
  public DeviceInfoEntity fetchDeviceInfo(final String id) {
    final String _sql = "SELECT * FROM info_device_entity WHERE syncId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    this.__db.assertNotSuspendingTransaction();
    // Column positions are looked up by name, so the reads stay correct whatever column order
    // SELECT * returns.
    final Cursor _cursor = FtsTriggerUtil.queryCopyingWindows(__db, _statement, false);
    try {
      final int _cursorIndexOfCid = CursorUtil.getColumnIndexOrThrow(_cursor, "cid");
      final int _cursorIndexOfSyncId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncId");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "device");
      final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
      final int _cursorIndexOfSdCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "sdCapacity");
      final int _cursorIndexOfIpAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "ipAddress");
      final int _cursorIndexOfAppVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersionCode");
      final int _cursorIndexOfOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "osVersion");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion");
      final int _cursorIndexOfSocRawMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "socRawMetadata");
      final int _cursorIndexOfDeviceMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceMetadata");
      final DeviceInfoEntity _result;
      // Each column is tested with isNull first, so a SQL NULL becomes a null field.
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
        final String _tmpTime;
        if (_cursor.isNull(_cursorIndexOfTime)) {
          _tmpTime = null;
        } else {
          _tmpTime = _cursor.getString(_cursorIndexOfTime);
        }
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        final String _tmpDevice;
        if (_cursor.isNull(_cursorIndexOfDevice)) {
          _tmpDevice = null;
        } else {
          _tmpDevice = _cursor.getString(_cursorIndexOfDevice);
        }
        final String _tmpModel;
        if (_cursor.isNull(_cursorIndexOfModel)) {
          _tmpModel = null;
        } else {
          _tmpModel = _cursor.getString(_cursorIndexOfModel);
        }
        final String _tmpSdCapacity;
        if (_cursor.isNull(_cursorIndexOfSdCapacity)) {
          _tmpSdCapacity = null;
        } else {
          _tmpSdCapacity = _cursor.getString(_cursorIndexOfSdCapacity);
        }
        final String _tmpIpAddress;
        if (_cursor.isNull(_cursorIndexOfIpAddress)) {
          _tmpIpAddress = null;
        } else {
          _tmpIpAddress = _cursor.getString(_cursorIndexOfIpAddress);
        }
        final String _tmpAppVersionCode;
        if (_cursor.isNull(_cursorIndexOfAppVersionCode)) {
          _tmpAppVersionCode = null;
        } else {
          _tmpAppVersionCode = _cursor.getString(_cursorIndexOfAppVersionCode);
        }
        final String _tmpOsVersion;
        if (_cursor.isNull(_cursorIndexOfOsVersion)) {
          _tmpOsVersion = null;
        } else {
          _tmpOsVersion = _cursor.getString(_cursorIndexOfOsVersion);
        }
        final String _tmpAppVersion;
        if (_cursor.isNull(_cursorIndexOfAppVersion)) {
          _tmpAppVersion = null;
        } else {
          _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
        }
        final String _tmpSocRawMetadata;
        if (_cursor.isNull(_cursorIndexOfSocRawMetadata)) {
          _tmpSocRawMetadata = null;
        } else {
          _tmpSocRawMetadata = _cursor.getString(_cursorIndexOfSocRawMetadata);
        }
        final String _tmpDeviceMetadata;
        if (_cursor.isNull(_cursorIndexOfDeviceMetadata)) {
          _tmpDeviceMetadata = null;
        } else {
          _tmpDeviceMetadata = _cursor.getString(_cursorIndexOfDeviceMetadata);
        }
        // The argument order must match the DeviceInfoEntity constructor. All thirteen are
        // Strings, so a swap still compiles and silently mixes fields.
        _result = new DeviceInfoEntity(_tmpCid,_tmpSyncId,_tmpTime,_tmpDeviceId,_tmpDevice,_tmpModel,_tmpSdCapacity,_tmpIpAddress,_tmpAppVersionCode,_tmpOsVersion,_tmpAppVersion,_tmpSocRawMetadata,_tmpDeviceMetadata);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed on every path, including exceptions from the column lookups, and
      // before release() is called on the statement.
      _cursor.close();
      _statement.release();
    }
  }

  public static final class DeviceInfoInsertAdapter extends EntityInsertionAdapter<DeviceInfoEntity> {
    public DeviceInfoInsertAdapter(RoomDatabase db) {
      super(db);
    }

    @Override
    @NonNull
    public String createQuery() {
      // The order of this column list fixes the bind indices in bind(): cid is 1 and deviceMetadata
      // is 13. A new column needs an entry here and a matching index below.
      return "INSERT OR REPLACE INTO `info_device_entity` (`cid`,`syncId`,`time`,`deviceId`,`device`,`model`,`sdCapacity`,`ipAddress`,`appVersionCode`,`osVersion`,`appVersion`,`socRawMetadata`,`deviceMetadata`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DeviceInfoEntity entity) {
      // A null getter binds SQL NULL through bindNull, and any other value binds through bindString. Both
      // branches use the same index.
      int _argIndex = 1;
      if (entity.getCid() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getCid());
      }
      _argIndex = 2;
      if (entity.getSyncId() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getSyncId());
      }
      _argIndex = 3;
      if (entity.getTime() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getTime());
      }
      _argIndex = 4;
      if (entity.getDeviceId() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getDeviceId());
      }
      _argIndex = 5;
      if (entity.getDevice() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getDevice());
      }
      _argIndex = 6;
      if (entity.getModel() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getModel());
      }
      _argIndex = 7;
      if (entity.getSdCapacity() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getSdCapacity());
      }
      _argIndex = 8;
      if (entity.getIpAddress() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getIpAddress());
      }
      _argIndex = 9;
      if (entity.getAppVersionCode() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getAppVersionCode());
      }
      _argIndex = 10;
      if (entity.getOsVersion() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getOsVersion());
      }
      _argIndex = 11;
      if (entity.getAppVersion() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getAppVersion());
      }
      _argIndex = 12;
      if (entity.getSocRawMetadata() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getSocRawMetadata());
      }
      _argIndex = 13;
      if (entity.getDeviceMetadata() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getDeviceMetadata());
      }
    }
  }

  public static final class DeviceInfoDeleteAdapter extends EntityDeletionOrUpdateAdapter<DeviceInfoEntity> {
    public DeviceInfoDeleteAdapter(RoomDatabase db) {
      super(db);
    }

    @Override
    @NonNull
    public String createQuery() {
      // Keys on syncId only, like deleteDataOf, so both remove every row carrying that syncId.
      return "DELETE FROM `info_device_entity` WHERE `syncId` = ?";
    }

    @Override
    public void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DeviceInfoEntity entity) {
      int _argIndex = 1;
      if (entity.getSyncId() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getSyncId());
      }
    }
  }

  public static final class DeviceInfoUpdateAdapter extends EntityDeletionOrUpdateAdapter<DeviceInfoEntity> {
    public DeviceInfoUpdateAdapter(RoomDatabase db) {
      super(db);
    }

    @Override
    @NonNull
    public String createQuery() {
      // With OR ABORT, a constraint violation undoes this statement's own changes and raises.
      // Thirteen SET placeholders plus one WHERE placeholder give fourteen binds.
      return "UPDATE OR ABORT `info_device_entity` SET `cid` = ?,`syncId` = ?,`time` = ?,`deviceId` = ?,`device` = ?,`model` = ?,`sdCapacity` = ?,`ipAddress` = ?,`appVersionCode` = ?,`osVersion` = ?,`appVersion` = ?,`socRawMetadata` = ?,`deviceMetadata` = ? WHERE `syncId` = ?";
    }

    @Override
    public void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DeviceInfoEntity entity) {
      int _argIndex = 1;
      if (entity.getCid() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getCid());
      }
      _argIndex = 2;
      if (entity.getSyncId() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getSyncId());
      }
      _argIndex = 3;
      if (entity.getTime() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getTime());
      }
      _argIndex = 4;
      if (entity.getDeviceId() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getDeviceId());
      }
      _argIndex = 5;
      if (entity.getDevice() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getDevice());
      }
      _argIndex = 6;
      if (entity.getModel() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getModel());
      }
      _argIndex = 7;
      if (entity.getSdCapacity() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getSdCapacity());
      }
      _argIndex = 8;
      if (entity.getIpAddress() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getIpAddress());
      }
      _argIndex = 9;
      if (entity.getAppVersionCode() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getAppVersionCode());
      }
      _argIndex = 10;
      if (entity.getOsVersion() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getOsVersion());
      }
      _argIndex = 11;
      if (entity.getAppVersion() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getAppVersion());
      }
      _argIndex = 12;
      if (entity.getSocRawMetadata() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getSocRawMetadata());
      }
      _argIndex = 13;
      if (entity.getDeviceMetadata() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getDeviceMetadata());
      }
      // Index 14 feeds the WHERE clause from the same getSyncId() as index 2. The syncId is
      // written back unchanged, so an update can never move a row to a new syncId.
      _argIndex = 14;
      if (entity.getSyncId() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getSyncId());
      }
    }
  }

  public static final class DeviceInfoDeleteStatement extends SharedSQLiteStatement {
    public DeviceInfoDeleteStatement(RoomDatabase db) {
      super(db);
    }

    @Override
    @NonNull
    public String createQuery() {
      // Same SQL as DeviceInfoDeleteAdapter, but the caller binds the syncId directly instead of
      // passing an entity.
      final String _query = "DELETE FROM info_device_entity WHERE syncId = ?";
      return _query;
    }
  }
}

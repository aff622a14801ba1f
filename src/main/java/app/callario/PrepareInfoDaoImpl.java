package app.callario;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.melvetro.sync.data.db.dao.PrepareInfoDao;
import com.melvetro.sync.data.db.entity.PrepareInfoEntity;

import java.util.List;

import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import app.db.util.FtsTriggerUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Maps PrepareInfoEntity rows of prepare_info_entity, using the same call order as the device DAO.
 * It calls assertNotSuspendingTransaction() and beginTransaction() first, setTransactionSuccessful() only when the write returns normally, and endTransaction() in finally so it
 * runs even after an exception.
 */
public final class PrepareInfoDaoImpl implements PrepareInfoDao {
  public final RoomDatabase __db;

  public final PrepareInfoInsertAdapter __insertionAdapterOfPrepareInfoEntity;

  public final PrepareInfoDeleteAdapter __deletionAdapterOfPrepareInfoEntity;

  public final PrepareInfoUpdateAdapter __updateAdapterOfPrepareInfoEntity;

  public PrepareInfoDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPrepareInfoEntity = new PrepareInfoInsertAdapter(__db);
    this.__deletionAdapterOfPrepareInfoEntity = new PrepareInfoDeleteAdapter(__db);
    this.__updateAdapterOfPrepareInfoEntity = new PrepareInfoUpdateAdapter(__db);
  }

  @Override
  public void insert(final PrepareInfoEntity data) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // INSERT OR REPLACE makes a second insert that conflicts on a unique or primary key replace
      // the stored row instead of failing.
      this.__insertionAdapterOfPrepareInfoEntity.insert(data);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<? extends PrepareInfoEntity> data) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // If any element throws, setTransactionSuccessful() is skipped and nothing is returned.
      final List<Long> _result = this.__insertionAdapterOfPrepareInfoEntity.insertAndReturnIdsList(data);
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void delete(final PrepareInfoEntity data) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // Matches on syncId only, and a null syncId matches no row.
      this.__deletionAdapterOfPrepareInfoEntity.handle(data);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void update(final PrepareInfoEntity data) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // Overwrites every column of the row with this syncId, including with nulls from the entity.
      this.__updateAdapterOfPrepareInfoEntity.handle(data);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  /**
   * Returns null when no row matches or when syncId is null, because "syncId = ?" bound to NULL is
   * never true. Only the first row is read if several share a syncId.
   */
  @Override
  public PrepareInfoEntity getData(final String syncId) {
    final String _sql = "SELECT * FROM prepare_info_entity WHERE syncId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (syncId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, syncId);
    }
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = FtsTriggerUtil.queryCopyingWindows(__db, _statement, false);
    try {
      // Name lookups keep the reads correct whatever column order SELECT * returns.
      final int _cursorIndexOfCid = CursorUtil.getColumnIndexOrThrow(_cursor, "cid");
      final int _cursorIndexOfSyncId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncId");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final PrepareInfoEntity _result;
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
        final String _tmpFilePath;
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        // The argument order must follow the PrepareInfoEntity constructor. Status is read as a
        // String like every other column, so a swapped argument still compiles.
        _result = new PrepareInfoEntity(_tmpCid,_tmpSyncId,_tmpTime,_tmpFilePath,_tmpFileName,_tmpStatus);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed on every path, before release() is called on the statement.
      _cursor.close();
      _statement.release();
    }
  }

  public static final class PrepareInfoInsertAdapter extends EntityInsertionAdapter<PrepareInfoEntity> {
    public PrepareInfoInsertAdapter(RoomDatabase db) {
      super(db);
    }

    @Override
    @NonNull
    public String createQuery() {
      // Bind indices in bind() follow this column list, from cid at 1 through status at 6.
      return "INSERT OR REPLACE INTO `prepare_info_entity` (`cid`,`syncId`,`time`,`filePath`,`fileName`,`status`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public void bind(@NonNull final SupportSQLiteStatement statement,
        @NonNull final PrepareInfoEntity entity) {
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
      if (entity.getFilePath() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getFilePath());
      }
      _argIndex = 5;
      if (entity.getFileName() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getFileName());
      }
      _argIndex = 6;
      if (entity.getStatus() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getStatus());
      }
    }
  }

  public static final class PrepareInfoDeleteAdapter extends EntityDeletionOrUpdateAdapter<PrepareInfoEntity> {
    public PrepareInfoDeleteAdapter(RoomDatabase db) {
      super(db);
    }

    @Override
    @NonNull
    public String createQuery() {
      return "DELETE FROM `prepare_info_entity` WHERE `syncId` = ?";
    }

    @Override
    public void bind(@NonNull final SupportSQLiteStatement statement,
        @NonNull final PrepareInfoEntity entity) {
      int _argIndex = 1;
      if (entity.getSyncId() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getSyncId());
      }
    }
  }

  public static final class PrepareInfoUpdateAdapter extends EntityDeletionOrUpdateAdapter<PrepareInfoEntity> {
    public PrepareInfoUpdateAdapter(RoomDatabase db) {
      super(db);
    }

    @Override
    @NonNull
    public String createQuery() {
      // Six SET placeholders plus the WHERE placeholder give seven binds. OR ABORT undoes this
      // statement's changes and raises on a constraint violation.
      return "UPDATE OR ABORT `prepare_info_entity` SET `cid` = ?,`syncId` = ?,`time` = ?,`filePath` = ?,`fileName` = ?,`status` = ? WHERE `syncId` = ?";
    }

    @Override
    public void bind(@NonNull final SupportSQLiteStatement statement,
        @NonNull final PrepareInfoEntity entity) {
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
      if (entity.getFilePath() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getFilePath());
      }
      _argIndex = 5;
      if (entity.getFileName() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getFileName());
      }
      _argIndex = 6;
      if (entity.getStatus() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getStatus());
      }
      // Index 7 binds the same getSyncId() as index 2, so an update writes syncId back unchanged
      // and cannot rename a row.
      _argIndex = 7;
      if (entity.getSyncId() == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, entity.getSyncId());
      }
    }
  }
}

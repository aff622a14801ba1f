package com.melvetro.sync.data.db

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.callario.DeviceInfoDaoImpl
import app.callario.PendingRequestDaoImpl
import app.callario.PrepareInfoDaoImpl
import app.callario.SyncRequestDaoImpl
import app.db.util.FtsTriggerUtil
import com.melvetro.sync.data.db.dao.DeviceInfoDao
import com.melvetro.sync.data.db.dao.PendingRequestDao
import com.melvetro.sync.data.db.dao.PrepareInfoDao
import com.melvetro.sync.data.db.dao.SyncRequestDao

/**
 * Room's implementation of [RoomDatabaseService] (loaded by name by Room.databaseBuilder), written
 * in the form of the generated one beside AppsDbService. The schema is the one the DAO SQL uses.
 */
class RoomDatabaseService_Impl : RoomDatabaseService() {
  private val _syncRequestDao: Lazy<SyncRequestDao> = lazy { SyncRequestDaoImpl(this) }

  private val _prepareInfoDao: Lazy<PrepareInfoDao> = lazy { PrepareInfoDaoImpl(this) }

  private val _deviceInfoDao: Lazy<DeviceInfoDao> = lazy { DeviceInfoDaoImpl(this) }

  private val _pendingRequestDao: Lazy<PendingRequestDao> = lazy { PendingRequestDaoImpl(this) }

  override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    val _openCallback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(1) {
      override fun createAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_request_entity` (`cid` TEXT NOT NULL, `syncId` TEXT NOT NULL, `requestType` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `ipAddress` TEXT NOT NULL, `isPhoneEnabled` TEXT NOT NULL, `isSMSEnabled` TEXT NOT NULL, `isSyncIncremental` TEXT NOT NULL, `numSms` TEXT NOT NULL, `numSyncSms` TEXT NOT NULL, `osVersion` TEXT NOT NULL, `syncSdkVersion` TEXT NOT NULL, `appVersion` TEXT NOT NULL, `appVersionCode` TEXT NOT NULL, `source` TEXT NOT NULL, `sourceId` TEXT NOT NULL, `filePath` TEXT NOT NULL, `appType` TEXT NOT NULL, `isRooted` TEXT NOT NULL, `syncStartTime` TEXT NOT NULL, `smsSyncTime` TEXT NOT NULL, `syncDataPrepareStartTime` TEXT NOT NULL, `syncDataPrepareCompleteTime` TEXT NOT NULL, `syncTime` TEXT NOT NULL, `syncState` TEXT NOT NULL, `errorMessage` TEXT NOT NULL, PRIMARY KEY(`syncId`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS `prepare_info_entity` (`cid` TEXT NOT NULL, `syncId` TEXT NOT NULL, `time` TEXT NOT NULL, `filePath` TEXT NOT NULL, `fileName` TEXT NOT NULL, `status` TEXT NOT NULL, PRIMARY KEY(`syncId`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS `info_device_entity` (`cid` TEXT NOT NULL, `syncId` TEXT NOT NULL, `time` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `device` TEXT NOT NULL, `model` TEXT NOT NULL, `sdCapacity` TEXT NOT NULL, `ipAddress` TEXT NOT NULL, `appVersionCode` TEXT NOT NULL, `osVersion` TEXT NOT NULL, `appVersion` TEXT NOT NULL, `socRawMetadata` TEXT NOT NULL, `deviceMetadata` TEXT NOT NULL, PRIMARY KEY(`syncId`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS `pending_request_entity` (`requestId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `cid` TEXT, `time` TEXT, `requests` TEXT, `requestStatus` TEXT, `sdkVersion` TEXT, `builderVersion` TEXT)")
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '14f0b4ed5458aad931a670f8c68c5583')")
      }

      override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS `sync_request_entity`")
        db.execSQL("DROP TABLE IF EXISTS `prepare_info_entity`")
        db.execSQL("DROP TABLE IF EXISTS `info_device_entity`")
        db.execSQL("DROP TABLE IF EXISTS `pending_request_entity`")
        mCallbacks?.forEach { it.onDestructiveMigration(db) }
      }

      override fun onCreate(db: SupportSQLiteDatabase) {
        mCallbacks?.forEach { it.onCreate(db) }
      }

      override fun onOpen(db: SupportSQLiteDatabase) {
        mDatabase = db
        internalInitInvalidationTracker(db)
        mCallbacks?.forEach { it.onOpen(db) }
      }

      override fun onPreMigrate(db: SupportSQLiteDatabase) {
        FtsTriggerUtil.dropFtsSyncTriggers(db)
      }

      override fun onPostMigrate(db: SupportSQLiteDatabase) {
      }

      override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        return RoomOpenHelper.ValidationResult(true, null)
      }
    }, "14f0b4ed5458aad931a670f8c68c5583", "14f0b4ed5458aad931a670f8c68c5583")
    val _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
      .name(config.name).callback(_openCallback).build()
    return config.sqliteOpenHelperFactory.create(_sqliteConfig)
  }

  override fun createInvalidationTracker(): InvalidationTracker {
    return InvalidationTracker(this, HashMap(0), HashMap(0), "sync_request_entity", "prepare_info_entity", "info_device_entity", "pending_request_entity")
  }

  override fun clearAllTables() {
    super.assertNotMainThread()
    val _db = super.openHelper.writableDatabase
    try {
      super.beginTransaction()
      _db.execSQL("DELETE FROM `sync_request_entity`")
      _db.execSQL("DELETE FROM `prepare_info_entity`")
      _db.execSQL("DELETE FROM `info_device_entity`")
      _db.execSQL("DELETE FROM `pending_request_entity`")
      super.setTransactionSuccessful()
    } finally {
      super.endTransaction()
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  override fun syncRequestDao(): SyncRequestDao = _syncRequestDao.value

  override fun prepareInfoDao(): PrepareInfoDao = _prepareInfoDao.value

  override fun deviceInfoDao(): DeviceInfoDao = _deviceInfoDao.value

  override fun pendingRequestDao(): PendingRequestDao = _pendingRequestDao.value
}

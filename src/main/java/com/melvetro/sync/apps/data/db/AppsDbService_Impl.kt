/*
 * Room's concrete database for AppsDbService declares the two tables, creates them on a fresh
 * database, checks their shape on open and hands out one lazily built DAO of each kind.
 * createOpenHelper wires a RoomOpenHelper delegate whose hooks Room calls in turn. For a new file
 * it calls createAllTables and then onCreate. For an upgrade it calls onPreMigrate, then migration
 * or drop-and-recreate, then schema validation. onOpen comes last, storing the live connection and
 * starting invalidation tracking.
 */
package com.melvetro.sync.apps.data.db

import androidx.room.InvalidationTracker
import app.sync.db.AppInfoDaoImpl
import app.sync.db.AppsMetadataDaoImpl
import com.melvetro.sync.apps.data.db.dao.AppInfoDao
import com.melvetro.sync.apps.data.db.dao.AppsMetadataDao
import androidx.room.DatabaseConfiguration
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.db.util.FtsTriggerUtil
import java.util.Collections

@Suppress("unchecked_cast")
class AppsDbService_Impl : AppsDbService() {
  /**
   * Each DAO is built on the first getter call and reused afterwards; Kotlin's default lazy is
   * synchronized, so concurrent first calls still get one instance.
   */
  private val _appInfoDao: Lazy<AppInfoDao> = lazy {
    AppInfoDaoImpl(this)
  }

  private val _appsMetadataDao: Lazy<AppsMetadataDao> = lazy {
    AppsMetadataDaoImpl(this)
  }

  override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: HashMap<String, String> = HashMap(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap(0)
    // Both table names are passed so that writes to either can be reported to observers; there are
    // no FTS shadow tables or views, hence the empty maps.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "info_app_entity", "sync_apps_metadata")
  }

  public override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // Version 1 is the schema version handed to the delegate; a stored database with another
    // version goes through migration or, given the builder's destructive fallback, is dropped and
    // recreated.
    val _openCallback: RoomOpenHelper = RoomOpenHelper(config, object :
        RoomOpenHelper.Delegate(1) {
      override fun createAllTables(db: SupportSQLiteDatabase) {
        // The column list and composite primary key here must match onValidateSchema exactly, or
        // opening fails validation.
        db.execSQL("CREATE TABLE IF NOT EXISTS `info_app_entity` (`cid` TEXT NOT NULL, `syncId` TEXT NOT NULL, `pkgName` TEXT NOT NULL, `name` TEXT, `applicationPath` TEXT, `versionCode` TEXT, `versionName` TEXT, `installTime` TEXT, `lastUpdateTime` TEXT, PRIMARY KEY(`syncId`, `pkgName`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_apps_metadata` (`cid` TEXT NOT NULL, `syncId` TEXT NOT NULL, `numApps` TEXT NOT NULL, `appSyncTime` TEXT NOT NULL, `syncState` TEXT NOT NULL, `errorMessage` TEXT NOT NULL, PRIMARY KEY(`syncId`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The identity hash written here is the one passed to RoomOpenHelper below; if a stored
        // hash differs on a later open, Room rejects the database.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1acfabcd554555d68ccca0f4fdb40780')")
      }

      // Called during destructive migration before createAllTables rebuilds both tables, so all
      // rows are lost.
      override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS `info_app_entity`")
        db.execSQL("DROP TABLE IF EXISTS `sync_apps_metadata`")
        val _callbacks: List<RoomDatabase.Callback>? = this@AppsDbService_Impl.mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback  in _callbacks) {
            // no per-callback work on destructive migration
          }
        }
      }

      override fun onPostMigrate(db: SupportSQLiteDatabase) {
      }

      // Delegates to FtsTriggerUtil.dropFtsSyncTriggers before any migration SQL runs.
      override fun onPreMigrate(db: SupportSQLiteDatabase) {
        FtsTriggerUtil.dropFtsSyncTriggers(db)
      }

      override fun onCreate(db: SupportSQLiteDatabase) {
        val _callbacks: List<RoomDatabase.Callback>? = this@AppsDbService_Impl.mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback  in _callbacks) {
            // no per-callback work on create
          }
        }
      }

      // Order matters: the connection is recorded and invalidation tracking is set up before the
      // registered callbacks see the database, so their queries run on a fully wired instance.
      public override fun onOpen(db: SupportSQLiteDatabase) {
        this@AppsDbService_Impl.mDatabase = db
        this@AppsDbService_Impl.internalInitInvalidationTracker(db)
        val _callbacks: List<RoomDatabase.Callback>? = this@AppsDbService_Impl.mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback  in _callbacks) {
            _callback.onOpen(db)
          }
        }
      }

      // Builds the expected TableInfo for each table and compares it with what SQLite reports; the
      // first mismatch returns invalid with both descriptions, which Room turns into an open
      // failure.
      override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        val _columnsAppInfoEntity: HashMap<String, TableInfo.Column> = HashMap(9)
        // The Column arguments are name, type, not-null and primary-key position, then default and
        // a source flag. Position 0 means the column is not in the key, so syncId at 1 and pkgName
        // at 2 mirror PRIMARY KEY(syncId, pkgName).
        _columnsAppInfoEntity.put("cid", TableInfo.Column("cid", "TEXT", true, 0, null, 1))
        _columnsAppInfoEntity.put("syncId", TableInfo.Column("syncId", "TEXT", true, 1, null, 1))
        _columnsAppInfoEntity.put("pkgName", TableInfo.Column("pkgName", "TEXT", true, 2, null, 1))
        _columnsAppInfoEntity.put("name", TableInfo.Column("name", "TEXT", false, 0, null, 1))
        _columnsAppInfoEntity.put("applicationPath", TableInfo.Column("applicationPath", "TEXT", false, 0, null, 1))
        _columnsAppInfoEntity.put("versionCode", TableInfo.Column("versionCode", "TEXT", false, 0, null, 1))
        _columnsAppInfoEntity.put("versionName", TableInfo.Column("versionName", "TEXT", false, 0, null, 1))
        _columnsAppInfoEntity.put("installTime", TableInfo.Column("installTime", "TEXT", false, 0, null, 1))
        _columnsAppInfoEntity.put("lastUpdateTime", TableInfo.Column("lastUpdateTime", "TEXT", false, 0, null, 1))
        val _foreignKeysAppInfoEntity: HashSet<Nothing> = HashSet(0)
        val _indicesAppInfoEntity: HashSet<Nothing> = HashSet(0)
        val _infoAppInfoEntity: TableInfo = TableInfo("info_app_entity", _columnsAppInfoEntity, _foreignKeysAppInfoEntity, _indicesAppInfoEntity)
        val _existingAppInfoEntity: TableInfo = TableInfo.read(db, "info_app_entity")
        if (!_infoAppInfoEntity.equals(_existingAppInfoEntity)) {
          return RoomOpenHelper.ValidationResult(false, "info_app_entity(com.melvetro.sync.apps.data.db.entity.AppInfoEntity).\n"
                  + " Expected:\n" + _infoAppInfoEntity + "\n"
                  + " Found:\n" + _existingAppInfoEntity)
        }
        val _columnsAppsSyncMetadataEntity: HashMap<String, TableInfo.Column> = HashMap(6)
        _columnsAppsSyncMetadataEntity.put("cid", TableInfo.Column("cid", "TEXT", true, 0, null, 1))
        // Here syncId alone has position 1, matching the single-column key, and every column is
        // NOT NULL.
        _columnsAppsSyncMetadataEntity.put("syncId", TableInfo.Column("syncId", "TEXT", true, 1, null, 1))
        _columnsAppsSyncMetadataEntity.put("numApps", TableInfo.Column("numApps", "TEXT", true, 0, null, 1))
        _columnsAppsSyncMetadataEntity.put("appSyncTime", TableInfo.Column("appSyncTime", "TEXT", true, 0, null, 1))
        _columnsAppsSyncMetadataEntity.put("syncState", TableInfo.Column("syncState", "TEXT", true, 0, null, 1))
        _columnsAppsSyncMetadataEntity.put("errorMessage", TableInfo.Column("errorMessage", "TEXT", true, 0, null, 1))
        val _foreignKeysAppsSyncMetadataEntity: HashSet<Nothing> = HashSet(0)
        val _indicesAppsSyncMetadataEntity: HashSet<Nothing> = HashSet(0)
        val _infoAppsSyncMetadataEntity: TableInfo = TableInfo("sync_apps_metadata", _columnsAppsSyncMetadataEntity, _foreignKeysAppsSyncMetadataEntity, _indicesAppsSyncMetadataEntity)
        val _existingAppsSyncMetadataEntity: TableInfo = TableInfo.read(db, "sync_apps_metadata")
        if (!_infoAppsSyncMetadataEntity.equals(_existingAppsSyncMetadataEntity)) {
          return RoomOpenHelper.ValidationResult(false, "sync_apps_metadata(com.melvetro.sync.apps.data.db.entity.AppsSyncMetadataEntity).\n"
                  + " Expected:\n" + _infoAppsSyncMetadataEntity + "\n"
                  + " Found:\n" + _existingAppsSyncMetadataEntity)
        }
        return RoomOpenHelper.ValidationResult(true, null)
      }
    }, "1acfabcd554555d68ccca0f4fdb40780", "2e1d493ceb73949cab0dbf93307da612")
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration = SupportSQLiteOpenHelper.Configuration(config.context, config.name, _openCallback, false, false)
    // The configured factory, by default the framework SQLite helper, builds the actual connection
    // helper around this callback.
    return config.sqliteOpenHelperFactory.create(_sqliteConfig)
  }

  /**
   * Deletes every row in both tables in one transaction; it throws if called on the main thread.
   */
  override fun clearAllTables() {
    super.assertNotMainThread()
    val _db = super.openHelper.writableDatabase
    try {
      super.beginTransaction()
      _db.execSQL("DELETE FROM `info_app_entity`")
      _db.execSQL("DELETE FROM `sync_apps_metadata`")
      super.setTransactionSuccessful()
    } finally {
      super.endTransaction()
      // This sits in the finally block so it runs even if a DELETE fails. A full WAL checkpoint
      // moves logged pages into the main file. VACUUM, which SQLite refuses inside a transaction,
      // runs only when no outer transaction is still open, to shrink the file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  /**
   * No auto-migrations or specs are declared, so version changes rely on manual migrations or the
   * destructive fallback.
   */
  override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> = ArrayList()

  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> = HashSet()

  /**
   * Each DAO maps to an empty list, meaning neither needs a type converter supplied at build time.
   */
  public override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap()
    _typeConvertersMap.put(AppInfoDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(AppsMetadataDao::class.java, Collections.emptyList())
    return _typeConvertersMap
  }

  public override fun getAppInfoDao(): AppInfoDao {
    return _appInfoDao.value
  }

  public override fun getAppsMetadataDao(): AppsMetadataDao {
    return _appsMetadataDao.value
  }
}

package com.melvetro.sync.apps.data.db

import androidx.room.InvalidationTracker
import app.sync.db.AppInfoDaoImpl
import app.sync.db.AppsMetadataDaoImpl
import com.melvetro.sync.apps.data.db.dao.AppInfoDao
import com.melvetro.sync.apps.data.db.dao.AppsMetadataDao
import java.util.Collections
import r2.m_2
import r2.n_2

@Suppress("unchecked_cast")
class AppsDbService_Impl : AppsDbService() {
  /**
   * Built on first request, then reused for the life of this database object.
   */
  private val _appInfoDao: Lazy<AppInfoDao> = lazy {
    AppInfoDaoImpl(this)
  }

  private val _appsMetadataDao: Lazy<AppsMetadataDao> = lazy {
    AppsMetadataDaoImpl(this)
  }

  override fun e(): InvalidationTracker {
    val _shadowTablesMap: HashMap<String, String> = HashMap(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap(0)
    // Both tables are tracked. No shadow or view tables exist, so both maps stay empty.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "info_app_entity", "sync_apps_metadata")
  }

  public override fun f(config: r2.b_2): w2.c_2 {
    val _openCallback: n_2 = n_2(config, object :
        n_2.a_2(1) {
      override fun a(db: x2.c_2) {
        // Columns, nullability and primary keys here must match the layout checked in g below, or
        // validation fails on open.
        db.x("CREATE TABLE IF NOT EXISTS `info_app_entity` (`cid` TEXT NOT NULL, `syncId` TEXT NOT NULL, `pkgName` TEXT NOT NULL, `name` TEXT, `applicationPath` TEXT, `versionCode` TEXT, `versionName` TEXT, `installTime` TEXT, `lastUpdateTime` TEXT, PRIMARY KEY(`syncId`, `pkgName`))")
        db.x("CREATE TABLE IF NOT EXISTS `sync_apps_metadata` (`cid` TEXT NOT NULL, `syncId` TEXT NOT NULL, `numApps` TEXT NOT NULL, `appSyncTime` TEXT NOT NULL, `syncState` TEXT NOT NULL, `errorMessage` TEXT NOT NULL, PRIMARY KEY(`syncId`))")
        db.x("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The same string is passed as the first string after this callback. When the schema
        // changes, update both together.
        db.x("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1acfabcd554555d68ccca0f4fdb40780')")
      }

      override fun b(db: x2.c_2) {
        // Every row in both tables is lost here.
        db.x("DROP TABLE IF EXISTS `info_app_entity`")
        db.x("DROP TABLE IF EXISTS `sync_apps_metadata`")
        val _callbacks: List<m_2.b_2>? = this@AppsDbService_Impl.f as List<m_2.b_2>?
        if (_callbacks != null) {
          for (_callback: m_2.b_2  in _callbacks) {
            // no per-callback work on destructive migration
          }
        }
      }

      override fun e() {
      }

      override fun f(db: x2.c_2) {
        t2.b_2.a(db)
      }

      override fun c(db: x2.c_2) {
        val _callbacks: List<m_2.b_2>? = this@AppsDbService_Impl.f as List<m_2.b_2>?
        if (_callbacks != null) {
          for (_callback: m_2.b_2  in _callbacks) {
            // no per-callback work on create
          }
        }
      }

      public override fun d(db: x2.c_2) {
        // The handle is stored before the registered callbacks run, so each callback sees it set.
        this@AppsDbService_Impl.a = db
        this@AppsDbService_Impl.l(db)
        val _callbacks: List<m_2.b_2>? = this@AppsDbService_Impl.f as List<m_2.b_2>?
        if (_callbacks != null) {
          for (_callback: m_2.b_2  in _callbacks) {
            _callback.a(db)
          }
        }
      }

      // Builds the expected layout of each table and compares it with what the file holds. The
      // first mismatch returns false, with both layouts in the message. If every table matches, it
      // returns true.
      override fun g(db: x2.c_2): n_2.b_2 {
        val _columnsAppInfoEntity: HashMap<String, t2.d_2.a_2> = HashMap(9)
        // The third argument mirrors NOT NULL. The fourth is the column's position in the primary
        // key, and 0 when the column is not part of it. Here syncId is 1, pkgName is 2 and cid is
        // 0.
        _columnsAppInfoEntity.put("cid", t2.d_2.a_2("cid", "TEXT", true, 0, null, 1))
        _columnsAppInfoEntity.put("syncId", t2.d_2.a_2("syncId", "TEXT", true, 1, null, 1))
        _columnsAppInfoEntity.put("pkgName", t2.d_2.a_2("pkgName", "TEXT", true, 2, null, 1))
        _columnsAppInfoEntity.put("name", t2.d_2.a_2("name", "TEXT", false, 0, null, 1))
        _columnsAppInfoEntity.put("applicationPath", t2.d_2.a_2("applicationPath", "TEXT", false, 0, null, 1))
        _columnsAppInfoEntity.put("versionCode", t2.d_2.a_2("versionCode", "TEXT", false, 0, null, 1))
        _columnsAppInfoEntity.put("versionName", t2.d_2.a_2("versionName", "TEXT", false, 0, null, 1))
        _columnsAppInfoEntity.put("installTime", t2.d_2.a_2("installTime", "TEXT", false, 0, null, 1))
        _columnsAppInfoEntity.put("lastUpdateTime", t2.d_2.a_2("lastUpdateTime", "TEXT", false, 0, null, 1))
        val _foreignKeysAppInfoEntity: HashSet<Nothing> = HashSet(0)
        val _indicesAppInfoEntity: HashSet<Nothing> = HashSet(0)
        val _infoAppInfoEntity: t2.d_2 = t2.d_2("info_app_entity", _columnsAppInfoEntity, _foreignKeysAppInfoEntity, _indicesAppInfoEntity)
        val _existingAppInfoEntity: t2.d_2 = t2.d_2.a(db, "info_app_entity")
        if (!_infoAppInfoEntity.equals(_existingAppInfoEntity)) {
          return n_2.b_2(false, "info_app_entity(com.melvetro.sync.apps.data.db.entity.AppInfoEntity).\n"
                  + " Expected:\n" + _infoAppInfoEntity + "\n"
                  + " Found:\n" + _existingAppInfoEntity)
        }
        val _columnsAppsSyncMetadataEntity: HashMap<String, t2.d_2.a_2> = HashMap(6)
        _columnsAppsSyncMetadataEntity.put("cid", t2.d_2.a_2("cid", "TEXT", true, 0, null, 1))
        _columnsAppsSyncMetadataEntity.put("syncId", t2.d_2.a_2("syncId", "TEXT", true, 1, null, 1))
        _columnsAppsSyncMetadataEntity.put("numApps", t2.d_2.a_2("numApps", "TEXT", true, 0, null, 1))
        _columnsAppsSyncMetadataEntity.put("appSyncTime", t2.d_2.a_2("appSyncTime", "TEXT", true, 0, null, 1))
        _columnsAppsSyncMetadataEntity.put("syncState", t2.d_2.a_2("syncState", "TEXT", true, 0, null, 1))
        _columnsAppsSyncMetadataEntity.put("errorMessage", t2.d_2.a_2("errorMessage", "TEXT", true, 0, null, 1))
        val _foreignKeysAppsSyncMetadataEntity: HashSet<Nothing> = HashSet(0)
        val _indicesAppsSyncMetadataEntity: HashSet<Nothing> = HashSet(0)
        val _infoAppsSyncMetadataEntity: t2.d_2 = t2.d_2("sync_apps_metadata", _columnsAppsSyncMetadataEntity, _foreignKeysAppsSyncMetadataEntity, _indicesAppsSyncMetadataEntity)
        val _existingAppsSyncMetadataEntity: t2.d_2 = t2.d_2.a(db, "sync_apps_metadata")
        if (!_infoAppsSyncMetadataEntity.equals(_existingAppsSyncMetadataEntity)) {
          return n_2.b_2(false, "sync_apps_metadata(com.melvetro.sync.apps.data.db.entity.AppsSyncMetadataEntity).\n"
                  + " Expected:\n" + _infoAppsSyncMetadataEntity + "\n"
                  + " Found:\n" + _existingAppsSyncMetadataEntity)
        }
        return n_2.b_2(true, null)
      }
    }, "1acfabcd554555d68ccca0f4fdb40780", "2e1d493ceb73949cab0dbf93307da612")
    val _sqliteConfig: w2.c_2.b_2 = w2.c_2.b_2(config.a, config.b, _openCallback, false, false)
    return config.c.a(_sqliteConfig)
  }

  /**
   * Returns an empty list whatever map is given.
   */
  override fun g(autoMigrationSpecs: LinkedHashMap<*, *>): List<*> = ArrayList<Any>()

  public override fun i(): Set<Class<Any>> = HashSet()

  /**
   * Both DAOs are listed, each with an empty list.
   */
  public override fun j(): Map<Class<*>, List<Class<*>>> {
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

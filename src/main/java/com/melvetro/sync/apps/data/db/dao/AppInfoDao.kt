/*
 * Declares listing and deletion of stored app rows on top of the generic BaseDao operations for
 * AppInfoEntity.
 */
package com.melvetro.sync.apps.data.db.dao

import androidx.annotation.Keep
import com.melvetro.sync.apps.data.db.entity.AppInfoEntity
import com.melvetro.sync.common.data.db.dao.base.BaseDao

@Keep
interface AppInfoDao : BaseDao<AppInfoEntity> {
    fun fetchAllApps(): List<AppInfoEntity>

    fun deleteAll()

    fun deleteDataOf(cid: String)
}

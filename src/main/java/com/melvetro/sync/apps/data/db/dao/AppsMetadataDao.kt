/*
 * Declares the lookup of the single metadata row keyed by syncId, with a nullable result.
 */
package com.melvetro.sync.apps.data.db.dao

import androidx.annotation.Keep
import com.melvetro.sync.apps.data.db.entity.AppsSyncMetadataEntity
import com.melvetro.sync.common.data.db.dao.base.BaseDao

@Keep
interface AppsMetadataDao:BaseDao<AppsSyncMetadataEntity> {
    fun getAppsMetadata(syncId:String) :AppsSyncMetadataEntity?
}

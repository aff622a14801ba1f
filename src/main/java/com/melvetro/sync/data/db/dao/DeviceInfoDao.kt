package com.melvetro.sync.data.db.dao

import com.melvetro.sync.common.data.db.dao.base.BaseDao
import com.melvetro.sync.data.db.entity.DeviceInfoEntity

interface DeviceInfoDao : BaseDao<DeviceInfoEntity> {
    fun deleteDataOf(id: String)

    fun fetchDeviceInfo(id: String): DeviceInfoEntity?
}

package com.melvetro.sync.data.db.dao

import com.melvetro.sync.common.data.db.dao.base.BaseDao
import com.melvetro.sync.data.db.entity.PrepareInfoEntity

interface PrepareInfoDao : BaseDao<PrepareInfoEntity> {
    fun getData(syncId: String): PrepareInfoEntity?
}

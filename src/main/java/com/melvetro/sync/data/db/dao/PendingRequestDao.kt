package com.melvetro.sync.data.db.dao

import com.melvetro.sync.data.db.entity.PendingRequestEntity

interface PendingRequestDao {
    fun getCancelledRequests(before: String, status: String, requestId: String): List<PendingRequestEntity>

    fun fetchRequest(time: String): PendingRequestEntity?

    fun clearOlderRequests(time: String, requestStatus: String, statuses: List<String?>)

    fun updateStatus(requestId: String, status: String)

    fun insert(item: Any)

    fun insertAll(entities: List<PendingRequestEntity>): List<Long>

    fun update(item: Any)

    fun delete(item: Any)
}

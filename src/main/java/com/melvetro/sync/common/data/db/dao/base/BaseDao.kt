/*
 * Generic Room DAO base. Inserts replace any row that conflicts, and insertAll returns the row ids
 * of the inserted entities.
 */
package com.melvetro.sync.common.data.db.dao.base

import androidx.annotation.Keep
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

@Keep
interface BaseDao<T> {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(obj: T)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(obj: List<T>): List<Long>

    @Update
    fun update(obj: T)

    @Delete
    fun delete(obj: T)
}

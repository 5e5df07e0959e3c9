package com.cyrino.repostvideos.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface DownInfoDao {
    @Query("SELECT * FROM DownInfo WHERE downTag = :downTag LIMIT 1")
    fun findByDownTag(downTag: String?): DownInfo?

    /** Stores a new row, or replaces the row with the same id; returns its id. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(info: DownInfo): Long

    @Delete
    fun delete(info: DownInfo)
}

/*
 * Declares the Room database for the SessionLog and CustomMusic tables at schema version 3, with
 * one DAO for each.
 */
package com.peltevel.alzclear

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [SessionLog::class, CustomMusic::class], version = 3, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun sessionLogDao(): SessionLogDao
    abstract fun customMusicDao(): CustomMusicDao
}

/*
 * Room data access for the custom_music table: a Flow of all rows sorted by name that emits again
 * when the table changes, insert-or-replace, update, delete, two lookups, and selection through
 * the isSelected column. selectMusic clears every flag and then sets the chosen row's flag inside
 * one transaction.
 */
package com.peltevel.alzclear

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface CustomMusicDao {
    /**
     * Sorted by name.
     */
    @Query("SELECT * FROM custom_music ORDER BY name ASC")
    fun getAllMusicFlow(): Flow<List<CustomMusic>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(music: CustomMusic)

    @Update
    suspend fun update(music: CustomMusic)

    @Delete
    suspend fun delete(music: CustomMusic)

    @Query("SELECT * FROM custom_music WHERE isSelected = 1 LIMIT 1")
    suspend fun getSelectedMusic(): CustomMusic?

    @Query("SELECT * FROM custom_music WHERE id = :id")
    suspend fun getMusicById(id: Long): CustomMusic?

    @Query("UPDATE custom_music SET isSelected = 0")
    suspend fun deselectAll()

    @Transaction
    suspend fun selectMusic(id: Long) {
        deselectAll()
        // An id of zero or less, or an id with no matching row, leaves nothing selected.
        if (id > 0) {
            getMusicById(id)?.let {
                update(it.copy(isSelected = true))
            }
        }
    }
}

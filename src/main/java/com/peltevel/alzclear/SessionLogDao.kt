/*
 * Gives Room access to session_logs: insert, delete, a comment update by id and a newest-first
 * list delivered as a Flow.
 */
package com.peltevel.alzclear

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SessionLogDao {
    @Insert
    suspend fun insert(log: SessionLog)

    /**
     * The Flow emits again whenever the table changes.
     */
    @Query("SELECT * FROM session_logs ORDER BY timestamp DESC")
    fun getAllLogsFlow(): Flow<List<SessionLog>>

    @Delete
    suspend fun delete(log: SessionLog)

    @Query("UPDATE session_logs SET comment = :comment WHERE id = :id")
    suspend fun updateComment(id: Long, comment: String)
}

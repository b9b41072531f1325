/*
 * Checks the Room database against a named file: that rows survive closing and reopening, that
 * music selection keeps at most one selected row, and that session logs come back newest first
 * while an update or delete changes only its own row. Each test opens the database itself and
 * closes it at the end.
 */
package com.peltevel.alzclear

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppDatabaseTest {
    /**
     * A named file, not an in-memory database, so a close and reopen reads back what was written.
     */
    private fun open() = Room.databaseBuilder(ApplicationProvider.getApplicationContext<Context>(), AppDatabase::class.java, "test.db").build()

    private fun log(timestamp: Long) = SessionLog(timestamp = timestamp, durationMs = 60_000, targetFrequency = 40.0, sessionType = SESSION_GAMMA)

    @Test
    fun rowsAreReadBackAfterTheFileIsOpenedAgain() = runBlocking {
        // Many fields differ from their defaults so that any column that fails to round-trip
        // breaks the equality below.
        val stored = log(5).copy(comment = "c", colorHexA = "#FF0000", modulationDepth = 0.5f, baseFrequency = 210.0, thetaStartDelay = 3, thetaStopAfter = 30, glitches = 2, averageFps = 119.5f)
        open().apply {
            sessionLogDao().insert(stored)
            customMusicDao().insert(CustomMusic(name = "Tune", fileName = "music_1"))
            close()
        }
        val db = open()
        val log = db.sessionLogDao().getAllLogsFlow().first().single()
        // The id is assigned on insert, so it is copied from the row read back before comparing.
        assertEquals(stored.copy(id = log.id), log)
        assertEquals(listOf("Tune" to "music_1"), db.customMusicDao().getAllMusicFlow().first().map { it.name to it.fileName })
        db.close()
    }

    @Test
    fun selectMusicLeavesOneRowSelectedAndZeroOrAnUnknownIdNone() = runBlocking {
        val db = open()
        val dao = db.customMusicDao()
        dao.insert(CustomMusic(name = "A", fileName = "a"))
        dao.insert(CustomMusic(name = "B", fileName = "b"))
        // The destructuring takes the first two rows, which the later assertions expect in
        // insertion order A, B.
        val (a, b) = dao.getAllMusicFlow().first()
        dao.selectMusic(a.id)
        dao.selectMusic(b.id)
        assertEquals(listOf(false, true), dao.getAllMusicFlow().first().map { it.isSelected })
        assertEquals("b", dao.getSelectedMusic()?.fileName)
        // Each pass reselects B first, so a null result shows that selecting 0 or an unknown id
        // clears the selection.
        for (id in listOf(0L, 999L)) {
            dao.selectMusic(b.id)
            dao.selectMusic(id)
            assertNull(dao.getSelectedMusic())
        }
        // The test expects an insert with an existing id to replace that row: still two rows, now
        // named A2 and B.
        dao.insert(a.copy(name = "A2"))
        assertEquals(listOf("A2", "B"), dao.getAllMusicFlow().first().map { it.name })
        db.close()
    }

    @Test
    fun logsComeNewestFirstAndCommentAndDeleteTouchOnlyTheirRow() = runBlocking {
        val db = open()
        val dao = db.sessionLogDao()
        // The logs are inserted out of order so that the sort by timestamp, not insertion order,
        // is what is checked.
        listOf(1L, 3L, 2L).forEach { dao.insert(log(it)) }
        val logs = dao.getAllLogsFlow().first()
        assertEquals(listOf(3L, 2L, 1L), logs.map { it.timestamp })
        dao.updateComment(logs[1].id, "calm")
        assertEquals(listOf(logs[0], logs[1].copy(comment = "calm"), logs[2]), dao.getAllLogsFlow().first())
        dao.delete(logs[0])
        assertEquals(listOf(2L, 1L), dao.getAllLogsFlow().first().map { it.timestamp })
        db.close()
    }
}

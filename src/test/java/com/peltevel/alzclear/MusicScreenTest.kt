/*
 * Walks the music screen with Robolectric shadows standing in for the document picker and content
 * resolver. The first test imports a content URI, checks the copied file and row, selects the
 * track, renames it and deletes it, including its cached .pcm file. The second inserts a selected
 * track and a log, recreates the activity, and checks both are restored.
 */
package com.peltevel.alzclear

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(AndroidJUnit4::class)
class MusicScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun click(id: Int) = rule.onNodeWithText(rule.activity.getString(id)).performClick()
    private fun music() = runBlocking { rule.activity.db.customMusicDao().getAllMusicFlow().first() }
    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(5000, condition)

    @Test
    fun importUseRenameAndDelete() {
        val activity = rule.activity
        val uri = Uri.parse("content://media.test/audio/tune.mp3")
        // The shadow resolver returns these bytes when the import opens the URI.
        shadowOf(activity.contentResolver).registerInputStream(uri, "audio bytes".byteInputStream())
        rule.tab(activity.getString(R.string.nav_music))
        rule.onNodeWithText(activity.getString(R.string.music_empty)).assertExists()
        click(R.string.music_import)
        // The picker is not really launched; its intent is captured here and answered with the URI
        // below.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        waitFor { music().isNotEmpty() }
        val imported = music().single()
        assertEquals("tune.mp3", imported.name)
        // The imported bytes must be copied into filesDir under the row's fileName.
        assertEquals("audio bytes", File(activity.filesDir, imported.fileName).readText())

        click(R.string.music_use)
        waitFor { music().single().isSelected }
        assertEquals(imported.fileName, activity.audioGenerator.customMusicFileName)

        // A blank name is entered first; the test only requires the name to end up as Calm.
        for (name in listOf(" ", "Calm")) {
            click(R.string.music_rename)
            rule.onNode(hasSetTextAction()).performTextReplacement(name)
            click(R.string.save)
        }
        waitFor { music().single().name == "Calm" }

        File(activity.filesDir, "${imported.fileName}.pcm").writeText("pcm")
        click(R.string.music_delete)
        waitFor { music().isEmpty() }
        waitFor { activity.audioGenerator.customMusicFileName == null }
        assertFalse(File(activity.filesDir, imported.fileName).exists() || File(activity.filesDir, "${imported.fileName}.pcm").exists())
    }

    @Test
    fun theChosenMusicAndTheLogsSurviveARestart() {
        val dao = rule.activity.db.customMusicDao()
        runBlocking {
            dao.insert(CustomMusic(name = "Tune", fileName = "music_1"))
            dao.selectMusic(dao.getAllMusicFlow().first().single().id)
            rule.activity.db.sessionLogDao().insert(SessionLog(timestamp = 1, durationMs = 1, targetFrequency = 40.0, sessionType = SESSION_GAMMA))
        }
        // Recreation builds a new activity, which must restore the selection from the database.
        rule.activityRule.scenario.recreate()
        val activity = rule.activity
        waitFor { activity.audioGenerator.customMusicFileName == "music_1" }
        assertEquals(1, runBlocking { activity.db.sessionLogDao().getAllLogsFlow().first() }.size)
        rule.tab(activity.getString(R.string.nav_music))
        assertTrue(rule.onAllNodesWithText("Tune", substring = true).fetchSemanticsNodes().isNotEmpty())
    }
}

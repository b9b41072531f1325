/*
 * Checks the history screen against the live database. It starts from the empty message, inserts a
 * theta and a gamma log, and checks that the newer one is drawn above the older one and that the
 * timer and glitch details appear. It then saves a comment on the top entry, deletes the bottom
 * one, and confirms through the DAO that only the commented gamma log remains.
 */
package com.peltevel.alzclear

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
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * A 1600 dp tall screen lets both entries be laid out, so their positions can be compared.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class HistoryScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun text(id: Int, vararg args: Any) = rule.activity.getString(id, *args)

    @Test
    fun newestFirstCommentAndDelete() {
        val dao = rule.activity.db.sessionLogDao()
        rule.tab(text(R.string.nav_history))
        rule.onNodeWithText(text(R.string.history_empty)).assertExists()
        runBlocking {
            dao.insert(SessionLog(timestamp = 1_000, durationMs = 600_000, targetFrequency = 6.0, sessionType = SESSION_THETA, thetaStartDelay = 5, thetaStopAfter = 30))
            // Timestamp 2_000 makes this gamma log the newer of the two.
            dao.insert(SessionLog(timestamp = 2_000, durationMs = 60_000, targetFrequency = 40.0, sessionType = SESSION_GAMMA, glitches = 3))
        }
        // Waiting for two delete buttons means both inserted rows have reached the screen.
        rule.waitUntil(5000) { rule.onAllNodesWithText(text(R.string.hist_delete)).fetchSemanticsNodes().size == 2 }
        val gammaY = rule.onNodeWithText(text(R.string.hist_frequency, 40.0)).fetchSemanticsNode().positionInRoot.y
        val thetaY = rule.onNodeWithText(text(R.string.hist_frequency, 6.0)).fetchSemanticsNode().positionInRoot.y
        // A smaller y is higher on screen, so gamma, the newer log, comes first.
        assertTrue(gammaY < thetaY)
        rule.onNodeWithText(text(R.string.hist_theta_timer_value, 5, 30), substring = true).assertExists()
        rule.onNodeWithText(text(R.string.glitches_count, 3), substring = true).assertExists()

        // Index 0 is the comment field of the top entry, the gamma log.
        rule.onAllNodes(hasSetTextAction())[0].performTextReplacement("felt calm")
        rule.onAllNodesWithText(text(R.string.save_comment))[0].performClick()
        // Index 1 deletes the lower entry, the theta log.
        rule.onAllNodesWithText(text(R.string.hist_delete))[1].performClick()
        rule.waitUntil(5000) { runBlocking { dao.getAllLogsFlow().first() }.size == 1 }
        val left = runBlocking { dao.getAllLogsFlow().first() }.single()
        assertEquals(SESSION_GAMMA to "felt calm", left.sessionType to left.comment)
    }
}

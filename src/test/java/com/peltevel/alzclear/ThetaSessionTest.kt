/*
 * Tests the theta timer screen of MainActivity from end to end. The start-after and stop-after
 * fields take minutes, and pressing start configures the activity's audio generator for a theta
 * session. Pressing stop halts the generator and writes one session log to the activity's
 * database. Pulling the end time forward lets a session stop on its own. The tests read the
 * generator, the database and thetaRunning directly from the activity rather than only through the
 * screen.
 */
package com.peltevel.alzclear

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ThetaSessionTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun node(id: Int) = rule.onNodeWithText(rule.activity.getString(id))

    @Test
    fun startSetsTheGeneratorForThetaShowsThePhaseAndStopLogsIt() {
        rule.tab(rule.activity.getString(R.string.nav_theta))
        node(R.string.timer_stop_after).performTextReplacement("0")
        node(R.string.start_timer).performClick()
        // With stop-after set to 0, pressing start must leave the generator silent.
        assertFalse(rule.activity.audioGenerator.isPlaying)

        node(R.string.timer_start_after).performTextReplacement("1")
        node(R.string.timer_stop_after).performTextReplacement("20")
        node(R.string.start_timer).performClick()
        val generator = rule.activity.audioGenerator
        assertTrue(generator.isPlaying && generator.isThetaSession)
        assertEquals(THETA_FREQUENCY, generator.modulationFrequency, 0.0)
        // Minutes become milliseconds here: a 1 minute delay is 60_000 ms, and 20 minutes is 20 ×
        // 60_000 = 1_200_000 ms from session start to end.
        assertEquals(listOf(60_000L, THETA_FADE_MS, 1_200_000L),
            listOf(generator.sessionStartDelayMs, generator.sessionFadeMs, generator.sessionEndTime - generator.sessionStartTime))
        // The one-minute start delay keeps the session in its waiting phase at this point.
        node(R.string.timer_phase_waiting).assertExists()

        node(R.string.stop_timer).performClick()
        assertFalse(generator.isPlaying)
        val dao = rule.activity.db.sessionLogDao()
        // The log is written after stop returns, so the test polls the DAO's first emission for up
        // to 5000 ms; single() on the next line then requires exactly one log.
        rule.waitUntil(5000) { runBlocking { dao.getAllLogsFlow().first() }.isNotEmpty() }
        val log = runBlocking { dao.getAllLogsFlow().first() }.single()
        assertEquals(listOf(SESSION_THETA, 1, 20), listOf(log.sessionType, log.thetaStartDelay, log.thetaStopAfter))
    }

    @Test
    fun autoStopEndsTheSessionAndSaysItFinished() {
        rule.tab(rule.activity.getString(R.string.nav_theta))
        node(R.string.start_timer).performClick()
        // Setting the end time to 200 ms from now makes the session due to end soon, so the test
        // does not wait out the full default length.
        rule.activity.audioGenerator.sessionEndTime = System.currentTimeMillis() + 200
        rule.waitUntil(5000) { !rule.activity.thetaRunning }
        node(R.string.timer_finished).assertExists()
    }
}

/*
 * Drives MainActivity through its Compose UI. The first test picks AM mode, pink noise, rain,
 * split screen, expert mode and a 10-minute timer, then starts a session and checks the renderer
 * and generator got those values. It then stops the session and checks the stored log. The second
 * test moves the generator's end time close to now and waits for the session to stop itself.
 */
package com.peltevel.alzclear

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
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
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
class GammaSessionTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Scrolls to the node first because it may lie below the visible part of the settings column.
     */
    private fun click(id: Int) = rule.onNodeWithText(rule.activity.getString(id)).performScrollTo().performClick()

    @Test
    fun startRunsFlickerAndAudioWithTheSettingsAndStopLogsThem() {
        listOf(R.string.mode_am, R.string.noise_pink, R.string.sound_rain, R.string.split_screen, R.string.for_experts).forEach(::click)
        // The 10-minute chip's label is the formatted timer_minutes string, so it is looked up
        // with its argument.
        rule.onNodeWithText(rule.activity.getString(R.string.timer_minutes, 10)).performScrollTo().performClick()
        click(R.string.start_button)

        val activity = rule.activity
        val renderer = activity.flickerRenderer!!
        val generator = activity.audioGenerator
        assertTrue(renderer.isRunning && renderer.useSplitScreen)
        assertEquals(40.0, renderer.targetFrequency, 0.0)
        assertTrue(generator.isPlaying && !generator.isThetaSession)
        assertEquals(40.0, generator.modulationFrequency, 0.0)
        assertEquals(StimulationMode.AM_MODULATION, generator.stimulationMode)
        assertEquals(AudioSourceType.PINK, generator.sourceType)
        // A 10-minute timer gives 600_000 ms between start and end.
        assertEquals(600_000L, generator.sessionEndTime - generator.sessionStartTime)

        rule.onNodeWithText(rule.activity.getString(R.string.stop_button)).performClick()
        assertFalse(renderer.isRunning || generator.isPlaying)
        assertNull(activity.flickerRenderer)
        // The renderer posts its session end to the main looper.
        ShadowLooper.idleMainLooper()
        // The log is written off the UI thread, so the test polls the DAO for up to 5 s.
        rule.waitUntil(5000) { runBlocking { activity.db.sessionLogDao().getAllLogsFlow().first() }.isNotEmpty() }
        val log = runBlocking { activity.db.sessionLogDao().getAllLogsFlow().first() }.single()
        // The colours were never changed, so the defaults white and black are expected as
        // "#FFFFFF" and "#000000".
        assertEquals(listOf(SESSION_GAMMA, "AM_MODULATION", "PINK", "#FFFFFF", "#000000"),
            listOf(log.sessionType, log.stimulationMode, log.audioSource, log.colorHexA, log.colorHexB))
        assertTrue(log.useSplitScreen && log.natureSoundsActive && log.isExpertMode)
        assertEquals(40.0, log.targetFrequency, 0.0)
    }

    @Test
    fun theEndOfTheTimerStopsTheSessionByItself() {
        click(R.string.noise_silence)
        click(R.string.start_button)
        val generator = rule.activity.audioGenerator
        // Moving the end time to 200 ms from now lets the running session reach its end and stop
        // itself.
        generator.sessionEndTime = System.currentTimeMillis() + 200
        rule.waitUntil(5000) { rule.activity.flickerRenderer == null }
        assertFalse(generator.isPlaying)
    }
}

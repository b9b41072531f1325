package com.peltevel.alzclear

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(AndroidJUnit4::class)
class AudioGeneratorTest {
    private val generator = AudioGenerator(ApplicationProvider.getApplicationContext()).apply {
        sourceType = AudioSourceType.SILENCE
    }
    private val stopped = CountDownLatch(1)

    @After
    fun stop() = generator.stop()

    /** Starts a session from now to now + endMs and returns its start time. */
    private fun startSession(theta: Boolean, delayMs: Long, fadeMs: Long, endMs: Long): Long {
        val now = System.currentTimeMillis()
        generator.apply {
            isThetaSession = theta
            sessionStartDelayMs = delayMs
            sessionFadeMs = fadeMs
            sessionStartTime = now
            sessionEndTime = now + endMs
            onAutoStop = { stopped.countDown() }
            start()
        }
        return now
    }

    private fun sleepUntil(time: Long) = Thread.sleep((time - System.currentTimeMillis()).coerceAtLeast(0))

    @Test
    fun thetaWaitsFadesInHoldsFadesOutAndStopsByItself() {
        val start = startSession(theta = true, delayMs = 500, fadeMs = 500, endMs = 2500)
        // At each point the screen's phase rule and the generator's fade agree.
        val expected = listOf(
            250L to R.string.timer_phase_waiting,
            750L to R.string.timer_phase_fading_in,
            1500L to R.string.timer_phase_active,
            2250L to R.string.timer_phase_fading_out
        )
        expected.forEach { (at, phase) ->
            sleepUntil(start + at)
            val now = System.currentTimeMillis()
            assertEquals(phase, thetaPhase(now - start, start + 2500 - now, 500, 500))
            val fade = generator.fadeFactor
            when (phase) {
                R.string.timer_phase_waiting -> assertEquals(0f, fade, 0f)
                R.string.timer_phase_active -> assertEquals(1f, fade, 0f)
                else -> assertTrue("fade $fade at $at", fade > 0f && fade < 1f)
            }
        }
        assertTrue(stopped.await(3, TimeUnit.SECONDS))
        assertFalse(generator.isPlaying)
    }

    @Test
    fun otherSessionsOnlyFadeOutAtTheEnd() {
        generator.fadeFactor = 0.5f
        val start = startSession(theta = false, delayMs = 0, fadeMs = 500, endMs = 1000)
        sleepUntil(start + 300)
        assertEquals(1f, generator.fadeFactor, 0f)
        sleepUntil(start + 750)
        assertTrue(generator.fadeFactor < 1f)
        assertTrue(stopped.await(3, TimeUnit.SECONDS))
    }
}

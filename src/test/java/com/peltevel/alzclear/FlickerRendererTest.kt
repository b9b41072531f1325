/*
 * Checks the colour sequence FlickerRenderer draws by calling its private GL renderer's
 * onDrawFrame directly. ShadowClearColors replaces glClearColor and records each clear colour in a
 * shared list. frames() draws one timing frame, clears the list, then draws n frames and spells
 * the recorded colours as A (red) or B (anything else).
 */
package com.peltevel.alzclear

import android.graphics.Color
import android.opengl.GLES20
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers

/** Records the colours that the renderer clears with. */
@Implements(GLES20::class)
class ShadowClearColors {
    companion object {
        val colors = mutableListOf<Int>()

        @JvmStatic @Implementation
        fun glClearColor(red: Float, green: Float, blue: Float, alpha: Float) {
            // Channels are scaled from 0..1 to 0..255, so (1, 0, 0) gives exactly Color.RED.
            colors.add(Color.rgb((red * 255).toInt(), (green * 255).toInt(), (blue * 255).toInt()))
        }
    }
}

@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowClearColors::class])
class FlickerRendererTest {
    private val view = FlickerRenderer(ApplicationProvider.getApplicationContext())
    /**
     * The renderer is a private field of the view, so it is read by reflection.
     */
    private val renderer: FlickerRenderer.GLRenderer = ReflectionHelpers.getField(view, "renderer")

    @Before
    fun start() {
        view.colorA = Color.RED
        view.colorB = Color.BLUE
        view.startFlicker()
    }

    /** Draws the timing frame, then n frames, and returns their colours (A or B). */
    private fun frames(n: Int): String {
        // This first frame after start only sets the timing and is discarded.
        renderer.onDrawFrame(null)
        ShadowClearColors.colors.clear()
        repeat(n) { renderer.onDrawFrame(null) }
        return ShadowClearColors.colors.joinToString("") { if (it == Color.RED) "A" else "B" }
    }

    @Test
    fun fortyHertzAboveOneHundredTenHertzFollowsTheFixedSequence() {
        renderer.displayRefreshRate = 120f
        // 120 / 40 = 3 frames a cycle: each third frame turns to A, and the cycles hold A for 2
        // and 1 frames in turn.
        assertEquals("AABABBAABABBA", frames(13))
    }

    @Test
    fun otherRatesHoldEachColourForHalfACycle() {
        renderer.displayRefreshRate = 60f
        view.targetFrequency = 10.0
        // 60 frames / 10 Hz = 6 frames a cycle, so each colour holds for 3 frames.
        assertEquals("AAABBBAAAB", frames(10))
    }

    @Test
    fun splitScreenShowsBothColoursOppositeEachFrame() {
        renderer.displayRefreshRate = 120f
        view.useSplitScreen = true
        // Each split-screen frame clears twice, once per colour, so 3 frames give 6 letters, and
        // the pair's order flips from frame to frame.
        assertEquals("ABABBA", frames(3))
    }

    @Test
    fun aLateFrameCountsAsAGlitchAndReachesTheSessionEnd() {
        renderer.displayRefreshRate = 60f
        var ended: PerformanceData? = null
        view.onSessionEnded = { glitches, fpsDrops, fps, ms -> ended = PerformanceData(glitches, fpsDrops, fps, ms) }
        frames(3)
        // Warmed up: start again, so only the late frame below can count.
        view.startFlicker()
        frames(2)
        // 60 ms is well over the 16.7 ms frame time at 60 Hz, so the next frame counts as late.
        Thread.sleep(60)
        renderer.onDrawFrame(null)
        view.stopFlicker()
        // The session end is posted to the main looper and runs only when the looper is idled.
        ShadowLooper.idleMainLooper()
        assertEquals(1, ended?.glitches)
    }
}

/*
 * Draws a full-screen or split-screen two-colour flicker with OpenGL ES 2.0 at a target frequency
 * and reports timing statistics. Setters and start/stop calls run on the caller's thread, while
 * GLRenderer.onDrawFrame runs continuously on the GL thread and reads the volatile fields every
 * frame. Each frame picks colorA or colorB from a frame counter, using either a fixed 40 Hz
 * pattern or a computed number of frames per half cycle. About every half second it measures FPS
 * and GL-thread CPU time, and every callback is posted to the main looper.
 */
package com.peltevel.alzclear

import android.content.Context
import android.graphics.Color
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.WindowManager
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class FlickerRenderer(context: Context) : GLSurfaceView(context) {

    private val renderer = GLRenderer()
    /**
     * Every callback goes through this handler because the renderer calls them from the GL thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // Use Volatile to ensure renderer sees these updates immediately
    @Volatile var isRunning = false

    @Volatile var colorA = Color.WHITE
    @Volatile var colorB = Color.BLACK
    @Volatile var targetFrequency = 40.0
    @Volatile var useSplitScreen = false

    /**
     * Receives the glitch count, the number of low-FPS windows, the last half-second FPS, and the
     * milliseconds since the first running frame.
     */
    var onSessionEnded: ((glitchCount: Int, fpsDropCount: Int, avgFps: Float, durationMs: Long) -> Unit)? = null
    var onStatsUpdate: ((actualFps: Float, cpuLoad: Float) -> Unit)? = null

    /**
     * Fires once FPS has stayed under REFRESH_RATE_THRESHOLD for more than
     * LOW_REFRESH_DURATION_LIMIT milliseconds, after which the timer restarts so it can fire
     * again.
     */
    var onLowRefreshRate: (() -> Unit)? = null
    private var lowRefreshStartTime = 0L
    private val REFRESH_RATE_THRESHOLD = 115f
    private val LOW_REFRESH_DURATION_LIMIT = 5000L

    // Pevná sekvence snímků pro 40Hz na displeji nad 110Hz: at 120 Hz a cycle is three frames,
    // with colorA held for two and one frames in turn.
    private val sequence40Hz = booleanArrayOf(true, true, false, true, false, false, true, true, false, true, false, false)

    init {
        setEGLContextClientVersion(2)
        setRenderer(renderer)
        // Continuous mode calls onDrawFrame once per display frame, and the colour pattern counts
        // those frames.
        renderMode = RENDERMODE_CONTINUOUSLY
        // Pevné rozlišení vykreslovacího povrchu
        holder.setFixedSize(960, 540)
    }

    fun startFlicker() {
        // Counters are reset before isRunning is raised, so the first running frame only records
        // baselines and the session starts from zero.
        renderer.reset()
        isRunning = true
    }

    fun stopFlicker() {
        val wasRunning = isRunning
        isRunning = false
        // A repeated stop, or a stop without a start, reports no session.
        if (wasRunning) {
            performStopActions()
        }
    }

    private fun performStopActions() {
        val endTimeNs = System.nanoTime()
        // This is zero when no running frame was drawn since the last start, because startTimeNs
        // stays 0 until then.
        val durationMs = if (renderer.startTimeNs > 0) (endTimeNs - renderer.startTimeNs) / 1_000_000 else 0L

        onSessionEnded?.let { callback ->
            // The counters are read at the moment of stopping, before a new start can reset them.
            val glitches = renderer.glitchCount; val fpsDrops = renderer.fpsDropCount; val fps = renderer.actualFps
            mainHandler.post {
                callback(glitches, fpsDrops, fps, durationMs)
            }
        }
    }

    inner class GLRenderer : GLSurfaceView.Renderer {
        var startTime = 0L
        var frameCount = 0L
        var lastFrameTime = 0L
        var startTimeNs = 0L
        var glitchCount = 0
        var fpsDropCount = 0
        var actualFps = 0f
        private var surfaceWidth = 0
        private var surfaceHeight = 0

        private var statsFrameCount = 0
        private var lastStatsTime = 0L
        private var lastThreadTimeMs = 0L

        /**
         * Used for glitch detection and for the choice of pattern; at 120 Hz a gap over 12.5 ms
         * counts as a glitch. It falls back to 120 when no display is available.
         */
        var displayRefreshRate = 120f

        fun reset() {
            startTime = 0L
            frameCount = 0L
            lastFrameTime = 0L
            startTimeNs = 0L
            lastStatsTime = 0L
            lowRefreshStartTime = 0L
            glitchCount = 0
            fpsDropCount = 0
            actualFps = 0f
            statsFrameCount = 0
            // This baseline is taken again on the first running frame, because reset runs on the
            // caller's thread and currentThreadTimeMillis measures only the thread that calls it.
            lastThreadTimeMs = SystemClock.currentThreadTimeMillis()
        }

        override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
            GLES20.glClearColor(0f, 0f, 0f, 1f)
            // Raises the GL thread's priority so that fewer frames arrive late during the flicker.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY)
            
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            @Suppress("DEPRECATION")
            displayRefreshRate = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                context.display?.refreshRate ?: 120f
            } else {
                wm?.defaultDisplay?.refreshRate ?: 120f
            }
        }

        override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
            surfaceWidth = width
            surfaceHeight = height
            GLES20.glViewport(0, 0, width, height)
        }

        override fun onDrawFrame(gl: GL10?) {
            val currentTimeNs = System.nanoTime()

            if (!isRunning) {
                // While stopped, the surface shows plain colorA.
                clearWithColor(colorA)
                return
            }

            // The first running frame only sets the time baselines and draws nothing, so the
            // glitch and FPS deltas leave out the idle time before the start.
            if (startTime == 0L) {
                startTime = System.currentTimeMillis()
                lastFrameTime = currentTimeNs
                startTimeNs = currentTimeNs
                lastStatsTime = currentTimeNs
                lastThreadTimeMs = SystemClock.currentThreadTimeMillis()
                return
            }

            // A frame later than one and a half display frame periods counts as a glitch.
            if (currentTimeNs - lastFrameTime > 1_500_000_000f / displayRefreshRate) glitchCount++

            // --- LOGIKA BLIKÁNÍ POMOCÍ PLYNULÉ SEKVENCE ---
            val isColorA: Boolean

            // Ověříme, zda je cílová frekvence přesně 40Hz a zda displej běží nad 110Hz
            if (targetFrequency == 40.0 && displayRefreshRate > 110f) {
                // Speciální logika pro 40Hz: barva snímku se bere z pevné sekvence
                isColorA = sequence40Hz[(frameCount % sequence40Hz.size).toInt()]
            } else {
                // Standardní blikání pro ostatní frekvence nebo 60Hz mobily.
                val framesPerCycle = (displayRefreshRate / (targetFrequency * 2.0)).toLong().coerceAtLeast(1L)
                // Modulo zajistí, že cyklus proběhne přesně v daném počtu snímků
                val currentPhase = frameCount % (framesPerCycle * 2)
                // For example, a 120 Hz display with a 10 Hz target gives 120 / 20 = 6, so 6
                // frames of colorA are followed by 6 of colorB. A 60 Hz display at 40 Hz gives
                // 0.75, which is coerced to 1, so the colours alternate every frame and produce 30
                // Hz. Because of truncation, 90 Hz at 40 Hz also gives 1.
                isColorA = currentPhase < framesPerCycle
            }

            if (useSplitScreen) {
                renderSplitScreen(isColorA)
            } else {
                clearWithColor(if (isColorA) colorA else colorB)
            }

            // frameCount drives the pattern and advances only on frames that are drawn while
            // running.
            statsFrameCount++
            frameCount++

            // --- AKTUALIZACE STATISTIK (CPU a FPS) ---
            val deltaStatsNs = currentTimeNs - lastStatsTime
            if (deltaStatsNs > 500_000_000) { // každých 0.5 sekundy
                // For example, 60 frames over 0.5 s give 60 × 1e9 / 5e8 = 120 fps.
                val avgFps = statsFrameCount * 1_000_000_000f / deltaStatsNs
                actualFps = avgFps

                val currentThreadTimeMs = SystemClock.currentThreadTimeMillis()
                val threadTimeDelta = currentThreadTimeMs - lastThreadTimeMs
                // This is the share of wall time the GL thread spent on the CPU: 100 ms of thread
                // time in a 500 ms window gives 20 percent.
                val cpuUsage = (threadTimeDelta.toFloat() / (deltaStatsNs.toFloat() / 1_000_000f)) * 100f

                onStatsUpdate?.let { callback ->
                    mainHandler.post { callback(avgFps, cpuUsage) }
                }

                // Kontrola vzorkovací frekvence (změna po 5 sekundách)
                if (avgFps < REFRESH_RATE_THRESHOLD) {
                    // Each half-second window under 115 fps is counted, and the first such window
                    // starts the low-refresh timer.
                    fpsDropCount++
                    if (lowRefreshStartTime == 0L) lowRefreshStartTime = SystemClock.elapsedRealtime()
                    else if (SystemClock.elapsedRealtime() - lowRefreshStartTime > LOW_REFRESH_DURATION_LIMIT) {
                        mainHandler.post { onLowRefreshRate?.invoke() }
                        // Clearing the timer means a further callback needs another low-FPS run
                        // lasting more than 5 seconds.
                        lowRefreshStartTime = 0L
                    }
                } else {
                    // Any window at or above the threshold restarts the measurement of continuous
                    // low FPS.
                    lowRefreshStartTime = 0L
                }

                // Baselines move only after a window has been measured, so each window spans just
                // over 0.5 s.
                lastStatsTime = currentTimeNs
                statsFrameCount = 0
                lastThreadTimeMs = currentThreadTimeMs
            }

            // This is set after the glitch check, so the next frame measures its gap from this
            // one.
            lastFrameTime = currentTimeNs
        }

        private fun clearWithColor(color: Int) {
            // Alpha is ignored, so the clear is always opaque.
            GLES20.glClearColor(Color.red(color)/255f, Color.green(color)/255f, Color.blue(color)/255f, 1f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        }

        private fun renderSplitScreen(isColorA: Boolean) {
            // Scissoring limits glClear to one half at a time; it is switched off afterwards so
            // that later full-screen clears cover the whole surface.
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST)

            // With an odd width the right half gets the extra pixel: 961 gives 480 on the left and
            // 481 on the right.
            val halfWidth = surfaceWidth / 2

            // Levá polovina
            GLES20.glScissor(0, 0, halfWidth, surfaceHeight)
            clearWithColor(if (isColorA) colorA else colorB)

            // Pravá polovina (opačná barva)
            GLES20.glScissor(halfWidth, 0, surfaceWidth - halfWidth, surfaceHeight)
            clearWithColor(if (isColorA) colorB else colorA)

            GLES20.glDisable(GLES20.GL_SCISSOR_TEST)
        }
    }
}

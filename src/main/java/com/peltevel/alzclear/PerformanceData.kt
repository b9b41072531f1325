/*
 * Holds glitch and FPS-drop counts, average frame rate and duration in milliseconds.
 */
package com.peltevel.alzclear

data class PerformanceData(
    val glitches: Int,
    val fpsDrops: Int,
    val averageFps: Float,
    val durationMs: Long
)

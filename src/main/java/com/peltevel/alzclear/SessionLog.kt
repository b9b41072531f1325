/*
 * Describes one row of the Room table session_logs, recording a session's start time, duration,
 * target frequency and type along with the flicker, audio, colour, performance and scientific
 * settings that applied.
 */
package com.peltevel.alzclear

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room generates the id when it is 0 on insert, so new logs leave it out; defaulted and nullable
 * columns let callers set only what applies to a session.
 */
@Entity(tableName = "session_logs")
data class SessionLog(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val timestamp: Long,
    val durationMs: Long,
    val targetFrequency: Double,
    val sessionType: String,
    val comment: String? = null,

    // Flicker Settings
    val flickerMode: String? = "ISF",
    val isFullBrightness: Boolean = false,
    val isExpertMode: Boolean = false,
    val useSplitScreen: Boolean = false,

    // Audio Settings
    val audioSource: String? = "BROWN",
    val stimulationMode: String? = "AM_MODULATION",
    val natureSoundsActive: Boolean = false,

    // Custom Colors
    val colorHexA: String? = null,
    val colorHexB: String? = null,

    // Performance / Hardware Stats
    val glitches: Int = 0,
    val averageFps: Float = 0f,

    // Scientific Parameters
    val modulationDepth: Float? = null,
    val baseFrequency: Double? = null,
    val isSymmetricFlicker: Boolean = true,
    val thetaStartDelay: Int? = null,
    val thetaStopAfter: Int? = null
)
